/*
 * Supplies the wizard's look: image streams, layout rectangles, colours, fonts, a ring graph
 * builder and the frames of a loading strip. Colours and fonts are made on first request and
 * cached per UIResource instance under their enum or a family-size-style key. The two bundled TTF
 * files are registered with the default Display once per JVM, before the first wizard font is
 * built. copyDefaultFont separately copies those files into a per-user font folder.
 */
package org.ixvanix.installer.ui.custom;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.ixvanix.installer.util.FileUtil;
import org.ixvanix.installer.util.Log;
import org.ixvanix.installer.util.PathUtil;
import org.ixvanix.installer.util.PlatformUtil;

/**
 * Images, sizes, colours and fonts of the wizard and its dialogs. Images and the two wizard fonts
 * are read from the jar; colours and fonts are made once and kept.
 */
public class UIResource {
	/**
	 * Log.getLogger runs while the class initializes, so the log should already be open when
	 * UIResource is first used.
	 */
	private static final Logger logger = Log.getLogger(UIResource.class);

	private static final String IMAGE_RESOURCE_PATH = "/images/";
	private static final String FONT_RESOURCE_PATH = "/fonts/";
	/**
	 * Sets both the number of frames in getLoadingImage and the divisor of the strip width.
	 */
	private static final int LOADING_FRAME_COUNT = 10;

	public enum UIImages {
		IMAGE_SDK_ICON("sdk_icon.png"),
		IMAGE_INFO_DIALOG_BG_TOP("info_dialog_bg_top.png"),
		WIZARD_IMAGE_TOP_BACKGROUND("top_background.png"),
		WIZARD_IMAGE_TOOLTIP_ICON_NORMAL("tooltip_icon_normal.png"),
		WIZARD_IMAGE_TOOLTIP_ICON_FOCUS("tooltip_icon_focus.png"),
		WIZARD_IMAGE_TOOLTIP_BG_LEFT("tooltip_bg_left.png"),
		WIZARD_IMAGE_TOOLTIP_BG_CENTER("tooltip_bg_center.png"),
		WIZARD_IMAGE_TOOLTIP_BG_RIGHT("tooltip_bg_right.png"),
		WIZARD_IMAGE_INSTALL_IC_CAUTION("install_ic_caution.png"),
		WIZARD_IMAGE_INSTALL_IC_CANCELED("install_ic_canceled.png"),
		WIZARD_IMAGE_PATH_ICON_NOR("path_icon_nor.png"),
		WIZARD_IMAGE_PATH_ICON_OVER("path_icon_over.png"),
		WIZARD_IMAGE_PATH_ICON_SEL("path_icon_sel.png"),
		WIZARD_IMAGE_CHECK_NORMAL("check_normal.png"),
		WIZARD_IMAGE_CHECK_SEL("check_sel.png"),
		WIZARD_IMAGE_INFO_ICON("info_icon.png"),
		WIZARD_IMAGE_WARNING_ICON("warning_icon.png"),
		WIZARD_IMAGE_QEUSTION_ICON("question_icon.png"),
		WIZARD_IMAGE_INFO_BACKGROUND("info_background.png");

		/**
		 * Resolved under IMAGE_RESOURCE_PATH by getImageStream.
		 */
		private final String fileName;

		private UIImages(String fileName) {
			this.fileName = fileName;
		}
	}

	/**
	 * x and y are offsets inside the parent area, width and height the size. Some entries use
	 * the fields as margins, as their callers read them.
	 */
	public enum UISizes {
		WIZARD_SIZE_BASIC(0, 0, 800, 600),
		WIZARD_SIZE_TOP(0, 0, 720, 100),
		WIZARD_SIZE_CENTER(0, 0, 720, 340),
		WIZARD_SIZE_SPLITTER(0, 0, 720, 1),
		WIZARD_SIZE_BOTTOM(0, 0, 720, 56),
		WIZARD_SIZE_TITLE_MAIN(0, 0, 600, 0),
		WIZARD_SIZE_TITLE_INFO(0, 0, 600, 0),
		WIZARD_SIZE_BOTTOM_BUTTON(0, 0, 100, 30),
		WIZARD_SIZE_BOTTOM_BUTTON_MARGIN(8, 0, 20, 0),
		WIZARD_SIZE_INFO_BUTTON(20, 0, 30, 56),
		WIZARD_SIZE_INFO_TOOLTIP(6, 16, 0, 0),
		WIZARD_SIZE_LICENSE_NOTICE(30, 14, 660, 0),
		WIZARD_SIZE_LICENSE_COMPONENT(30, 42, 660, 282),
		WIZARD_SIZE_LICENSE_COMPONENT_MARGIN(0, 0, 10, 8),
		WIZARD_SIZE_INSTALL_IC_SDK(60, 85, 150, 150),
		WIZARD_SIZE_INSTALL_IC_STROKE(0, 0, 10, 10),
		WIZARD_SIZE_INSTALL_IC_CANCEL(50, 50, 50, 50),
		WIZARD_SIZE_INSTALLING_LOCATION(260, 0, 420, 0),
		WIZARD_SIZE_COMPLETED_MESSAGE_LOCATION(260, 60, 420, 220),
		SIZE_READYPAGE_INSTALL_BASE(0, 0, 420, 28),
		WIZARD_SIZE_INSTALL_LOCATION_LABEL(0, 0, 200, 20),
		WIZARD_SIZE_SDK_LOCATION_TOP(260, 40, 420, 22),
		WIZARD_SIZE_SDK_LOCATION_MIDDLE(260, 64, 420, 28),
		WIZARD_SIZE_SDK_LOCATION_BOTTOM(260, 96, 420, 18),
		WIZARD_SIZE_SDK_LOCATION_ERROR(260, 118, 420, 24),
		WIZARD_SIZE_DATA_LOCATION_TOP(260, 170, 420, 22),
		WIZARD_SIZE_DATA_LOCATION_MIDDLE(260, 194, 420, 28),
		WIZARD_SIZE_DATA_LOCATION_BOTTOM(260, 226, 420, 18),
		WIZARD_SIZE_DATA_LOCATION_ERROR(260, 248, 420, 24),
		WIZARD_SIZE_MESSAGEBOX_DIALOG(0, 0, 460, 330),
		WIZARD_SIZE_MESSAGEBOX_DIALOG_CONTENT(20, 14, 420, 230),
		WIZARD_SIZE_MESSAGEBOX_DIALOG_CONTENT_TEXT(10, 6, 340, 0),
		WIZARD_SIZE_MESSAGEBOX_DIALOG_LINE(0, 254, 460, 1),
		WIZARD_SIZE_MESSAGEBOX_DIALOG_OK_BUTTON(252, 264, 90, 30),
		WIZARD_SIZE_MESSAGEBOX_DIALOG_CANCEL_BUTTON(350, 264, 90, 30),
		WIZARD_SIZE_INFORMATION_DIALOG(200, 200, 420, 270),
		WIZARD_SIZE_INFORMATION_DIALOG_TITLE(24, 30, 380, 70),
		WIZARD_SIZE_INFORMATION_DIALOG_VERSION(24, 110, 380, 30),
		WIZARD_SIZE_INFORMATION_DIALOG_BUTTON(310, 190, 90, 30);

		/**
		 * Built once per constant and never handed out directly; getBounds returns a copy.
		 */
		private final Rectangle bounds;

		private UISizes(int x, int y, int width, int height) {
			this.bounds = new Rectangle(x, y, width, height);
		}
	}

	/**
	 * The hex digits of a name are its RGB value: GRAY_80 is 0x808080.
	 */
	public enum UIColors {
		WIZARD_COLOR_WHITE(0xFFFFFF),
		WIZARD_COLOR_GRAY_80(0x808080),
		WIZARD_COLOR_GRAY_B0(0xB0B0B0),
		WIZARD_COLOR_VERY_DARK_GRAY_33(0x333333),
		WIZARD_COLOR_VERY_DARK_GRAY_58(0x585858),
		WIZARD_COLOR_VERY_DARK_GRAY_72(0x727272),
		WIZARD_COLOR_PURE_BLUE(0x0000FF),
		WIZARD_COLOR_LICENSE_TEXT(0x585858),
		WIZARD_COLOR_LINE_SPLITTER(0xD0D0D0),
		WIZARD_COLOR_READYPAGE_DIRECTORY_ERROR(0xD03030),
		WIZARD_COLOR_READYPAGE_WARN_MESSAGE(0xD03030),
		WIZARD_COLOR_READYPAGE_WARN_LINK(0x1E64C8);

		private final RGB rgb;

		private UIColors(int value) {
			// Splits the packed value into bytes; for example 0xD03030 gives red 208, green 48 and
			// blue 48.
			this.rgb = new RGB((value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF);
		}
	}

	public enum UIFontSize {
		FONT_SIZE_11PX(11),
		FONT_SIZE_13PX(13),
		FONT_SIZE_18PX(18),
		FONT_SIZE_20PX(20),
		FONT_SIZE_25PX(25),
		FONT_SIZE_36PX(36),
		FONT_SIZE_46PX(46);

		/**
		 * Pixel size that getFont turns into points using the display DPI.
		 */
		private final int pixels;

		private UIFontSize(int pixels) {
			this.pixels = pixels;
		}
	}

	/**
	 * The wizard's own fonts, shipped in the jar.
	 */
	public enum FontType {
		WIZARD_FONT_TYPE_REGULAR("OpenSans-Regular.ttf"),
		WIZARD_FONT_TYPE_BOLD("OpenSans-Bold.ttf");

		/**
		 * Both files share this family name, so getFont tells regular and bold apart only by the
		 * style flag.
		 */
		private static final String FAMILY = "Open Sans";
		private final String fileName;

		private FontType(String fileName) {
			this.fileName = fileName;
		}
	}

	/**
	 * System font sizes of the dialogs.
	 */
	public enum UIFont {
		FONT_SIZE_SMALL(UIFontSize.FONT_SIZE_11PX),
		FONT_SIZE_MIDDLE(UIFontSize.FONT_SIZE_13PX);

		private final UIFontSize size;

		private UIFont(UIFontSize size) {
			this.size = size;
		}
	}

	/**
	 * One Color per entry for each UIResource.
	 */
	private Map<UIColors, Color> colors = new HashMap<UIColors, Color>();
	/**
	 * Keyed by family, pixel size and style, for example "Open Sans-36-1" for the bold value font.
	 */
	private Map<String, Font> fonts = new HashMap<String, Font>();
	/**
	 * The fonts are registered with the display once, whichever UIResource asks first.
	 */
	private static boolean isFontLoaded = false;

	public InputStream getImageStream(UIImages image) {
		// Class.getResourceAsStream returns null when the file is missing from the jar. The caller
		// owns the returned stream.
		return UIResource.class.getResourceAsStream(IMAGE_RESOURCE_PATH + image.fileName);
	}

	public Rectangle getBounds(UISizes size) {
		// A fresh Rectangle each time, so a caller can change it without touching the shared enum
		// value.
		return new Rectangle(size.bounds.x, size.bounds.y, size.bounds.width, size.bounds.height);
	}

	public Color getColors(UIColors color) {
		Color result = colors.get(color);
		if (result == null) {
			// Uses Display.getDefault, so the first call for a colour must come from a thread
			// where that display can be used.
			result = new Color(Display.getDefault(), color.rgb);
			colors.put(color, result);
		}
		return result;
	}

	/**
	 * isWizardFont picks the wizard's regular or bold font by style; otherwise the system font.
	 */
	public Font getFontBySize(UIFontSize size, boolean isWizardFont, int style) {
		if (isWizardFont) {
			return getFontBySize(size, FontType.WIZARD_FONT_TYPE_REGULAR, style);
		}
		// Takes the name of the first FontData of the system font and keeps only the size and
		// style from the request.
		return getFont(Display.getDefault().getSystemFont().getFontData()[0].getName(), size, style);
	}

	public Font getFontBySize(UIFontSize size, FontType fontType, int style) {
		// Registers the bundled files first; otherwise the "Open Sans" family might not resolve to
		// them.
		loadWizardFonts();
		return getFont(FontType.FAMILY, size, style);
	}

	/**
	 * Dialogs use the system font at normal style.
	 */
	public Font getFont(UIFont font) {
		return getFontBySize(font.size, false, SWT.NORMAL);
	}

	private Font getFont(String family, UIFontSize size, int style) {
		String key = family + "-" + size.pixels + "-" + style;
		Font font = fonts.get(key);
		if (font == null) {
			Display display = Display.getDefault();
			// Pixels become points at 72 points per inch. For example, 18 px at 96 DPI gives 13.5,
			// which rounds to 14; the floor of 1 keeps a tiny size on a high-DPI screen from
			// becoming 0.
			int points = Math.max(1, Math.round(size.pixels * 72f / display.getDPI().y));
			font = new Font(display, new FontData(family, points, style));
			fonts.put(key, font);
		}
		return font;
	}

	private void loadWizardFonts() {
		// Static flag shared by every instance; once a load has been tried it is never retried,
		// even if it failed.
		if (isFontLoaded) {
			return;
		}
		// Set before the loop, so a failing font file is logged once and not retried on every
		// request.
		isFontLoaded = true;
		for (FontType fontType : FontType.values()) {
			try {
				// Display.loadFont needs a file path, not a classpath resource, so each font is
				// first copied to a temporary file.
				File fontFile = PathUtil.getTempFileFromResource(FONT_RESOURCE_PATH + fontType.fileName, "font", ".ttf");
				if (!Display.getDefault().loadFont(fontFile.getAbsolutePath())) {
					logger.error("Cannot load font ==> " + fontType.fileName);
				}
			} catch (IOException e) {
				// A failure is logged and skipped, so the wizard carries on with whatever font
				// "Open Sans" then resolves to.
				logger.throwing(e);
			}
		}
	}

	/**
	 * Copies the wizard's fonts into the user's font folder when they are not there yet. It only
	 * copies files, so it may run off the UI thread.
	 */
	public void copyDefaultFont() throws IOException {
		String fontDirectory;
		// The target folder depends on the platform: Windows, macOS, and otherwise a folder under
		// the home directory.
		if (PlatformUtil.isWindows()) {
			fontDirectory = PathUtil.getFromAppData("Microsoft", "Windows", "Fonts");
		} else if (PlatformUtil.isMacOS()) {
			fontDirectory = PathUtil.getFromHome("Library", "Fonts");
		} else {
			fontDirectory = PathUtil.getFromHome(".local", "share", "fonts");
		}

		File directory = new File(fontDirectory);
		// The result of mkdirs is not checked; a folder that cannot be made shows up as an
		// IOException from the write.
		directory.mkdirs();
		for (FontType fontType : FontType.values()) {
			File target = new File(directory, fontType.fileName);
			// An existing file of that name is left untouched, so each font is copied at most once
			// per folder.
			if (!target.exists()) {
				logger.trace("Copy font => " + target);
				FileUtil.writeFileFromInputStream(PathUtil.getResourceAsStream(FONT_RESOURCE_PATH + fontType.fileName), target);
			}
		}
	}

	public IMCircularGraph2 handleInstallingForWizardProgress(Composite parent, UIResource uiResource, long value,
			int width, int height, int centerSize, int type) {
		// Same as the full version with no centre image or position.
		return handleInstallingForWizardProgress(parent, uiResource, value, width, height, centerSize, type, null, null);
	}

	/**
	 * Builds the ring graph at the given value. A custom graph (type 1) draws centerImage, or the
	 * SDK image when none is given, at centerLeftTop.
	 */
	public IMCircularGraph2 handleInstallingForWizardProgress(Composite parent, UIResource uiResource, long value,
			int width, int height, int centerSize, int type, Image centerImage, Point centerLeftTop) {
		// The graph is sized from 0,0 with the given width and height; centerSize is passed
		// through to it unchanged.
		IMCircularGraph2 graph = new IMCircularGraph2(parent, SWT.NONE, type, new Rectangle(0, 0, width, height), centerSize);
		// Colours and fonts come from the uiResource argument, not from this instance, so they
		// land in that instance's caches.
		graph.setCanvasColor(uiResource.getColors(UIColors.WIZARD_COLOR_WHITE));
		graph.setValueFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_36PX, FontType.WIZARD_FONT_TYPE_BOLD, SWT.BOLD));
		graph.setMeasureFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_18PX, FontType.WIZARD_FONT_TYPE_REGULAR, SWT.NORMAL));
		if (type == IMCircularGraph2.TYPE_CUSTOM) {
			if (centerImage == null) {
				// The SDK icon is loaded as a new Image from the jar when no centre image was
				// passed.
				centerImage = new Image(parent.getDisplay(), uiResource.getImageStream(UIImages.IMAGE_SDK_ICON));
			}
			graph.setCenterImage(centerImage);
			graph.setCenterPoint(centerLeftTop);
		}
		// The starting value is applied only after the fonts and the centre image are set.
		graph.update(value);
		return graph;
	}

	/**
	 * Shows text as a link: link colour, underlined when underline is true.
	 */
	public void setTextStyle(StyledText styledText, String text, boolean underline) {
		// The text is set before the style so that the range from 0 to the text length fits the
		// current content.
		styledText.setText(text);
		StyleRange style = new StyleRange();
		style.start = 0;
		style.length = text.length();
		style.underline = underline;
		style.foreground = getColors(UIColors.WIZARD_COLOR_READYPAGE_WARN_LINK);
		styledText.setStyleRange(style);
	}

	public void setMouseCurosr(Control control) {
		// The hand cursor belongs to the display, so this control does not create or own it.
		control.setCursor(control.getDisplay().getSystemCursor(SWT.CURSOR_HAND));
	}

	/**
	 * Frames of the progress strip: a bar with a block that moves along it.
	 */
	public ArrayList<Image> getLoadingImage(Display display) {
		ArrayList<Image> images = new ArrayList<Image>();
		int width = 276;
		int height = 22;
		// Integer division: 276 / 10 gives 27, so frame i fills x from i * 27 to i * 27 + 27 and
		// the last frame starts at 243.
		int blockWidth = width / LOADING_FRAME_COUNT;
		for (int i = 0; i < LOADING_FRAME_COUNT; i++) {
			Image image = new Image(display, width, height);
			GC gc = new GC(image);
			gc.setBackground(getColors(UIColors.WIZARD_COLOR_WHITE));
			gc.fillRectangle(0, 0, width, height);
			gc.setBackground(getColors(UIColors.WIZARD_COLOR_GRAY_B0));
			// The grey bar is 6 pixels high at y 8, leaving 8 pixels above and below in the
			// 22-pixel frame.
			gc.fillRectangle(0, 8, width, 6);
			gc.setBackground(getColors(UIColors.WIZARD_COLOR_READYPAGE_WARN_LINK));
			gc.fillRectangle(i * blockWidth, 8, blockWidth, 6);
			// Only the GC is disposed here; the returned images belong to the caller, who must
			// dispose them.
			gc.dispose();
			images.add(image);
		}
		return images;
	}
}
