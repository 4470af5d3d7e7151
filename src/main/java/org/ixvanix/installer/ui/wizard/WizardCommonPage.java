package org.ixvanix.installer.ui.wizard;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.ui.IMButton;
import org.ixvanix.installer.ui.custom.UIResource;
import org.ixvanix.installer.ui.custom.UIResource.FontType;
import org.ixvanix.installer.ui.custom.UIResource.UIColors;
import org.ixvanix.installer.ui.custom.UIResource.UIFontSize;
import org.ixvanix.installer.ui.custom.UIResource.UIImages;
import org.ixvanix.installer.ui.custom.UIResource.UISizes;
import org.ixvanix.installer.util.Log;
import org.ixvanix.installer.util.PlatformUtil;

/**
 * Base page of the wizard. It stacks the top, center, splitter and bottom containers and builds
 * the title area and the info, Back, Accept and Cancel controls. Subclasses fill centerContainer
 * and reuse the protected labels and buttons.
 */
public class WizardCommonPage extends Composite {
	private final static Logger logger = Log.getLogger(WizardCommonPage.class);

	/**
	 * Composite for containing top layout components.
	 */
	protected Composite topContainer;
	
	/**
	 * Composite for containing center layout components.
	 */
	protected Composite centerContainer;
	
	/**
	 * Composite for containing split ui.
	 */
	protected Composite splitterContainer;
	
	/**
	 * Composite for containing bottom layout components.
	 */
	protected Composite bottomContainer;

	/**
	 * Manager object for UI resources.
	 */
	protected UIResource uiResource;

	/**
	 * The parent composite of the page.
	 */
	protected Composite parent;
	
	/**
	 * Information label of the top layout.
	 * Use to refresh different page ui.
	 */
	protected Label infoLabel;
	
	/**
	 * Custom tooltip label.
	 */
	private Label toolTiplabel;
	
	/**
	 * Custom information button on the bottom layout.
	 */
	protected IMButton infoButton;
	
	/**
	 * Back button on the bottom layout.
	 */
	protected Button backButton;
	
	/**
	 * First button on the bottom layout.
	 */
	protected Button firstButton;
	
	/**
	 * Second button on the bottom layout.
	 */
	protected Button secondButton;

	/**
	 * A normal state image of the information button.
	 */
	private Image infoButtonImageNormal;
	
	/**
	 * A mouse hover state image of the information button.
	 */
	private Image infoButtonImageHover;
	
	/**
	 * Background image of the top layout.
	 */
	private Image titleBG;

	/**
	 * Tooltip information text size.
	 */
	private int versionInfoTextSize = 0;
	
	/**
	 * Tooltip first image when the tooltip shows.
	 */
	private Image toolTipLeft;
	
	/**
	 * Tooltip second image when the tooltip shows.
	 */
	private Image toolTipMiddle;
	
	/**
	 * Tooltip third image when the tooltip shows.
	 */
	private Image toolTipRight;
	
	/**
	 * Formatted version information text.
	 */
	private String versionInfoText;
	
	/**
	 * The installController.
	 * Use to make a view from data.
	 */
	protected InstallController installController;
	
	/**
	 * The controller for page.
	 * Use to manage page based event handler.
	 */
	protected WizardMaster wizardMaster;
	
	/**
	 * Constructor based Layer.
	 * 
	 * @param parent
	 *            The parent composite.
	 * @param options
	 *            Style.
	 * @param uiResource
	 *            The UIResource for the page.
	 * @param installController
	 *            The InstallController for the page.
	 * @param wizardMaster
	 *            The WizardMaster for the page.
	 */
	public WizardCommonPage(Composite parent, int options, UIResource uiResource, InstallController installController, WizardMaster wizardMaster) {
		super(parent, options);
		logger.trace(WizardCommonPage.class.getName() + " constructor start.");

		// initialize variable.
		this.uiResource = uiResource;
		this.parent = parent;
		this.installController = installController;
		this.wizardMaster = wizardMaster;

		// set default setting.
		setBackgroundMode(SWT.INHERIT_FORCE);
		// Relies on this.parent being assigned above, since setDefaultSetting reads
		// parent.getBounds().
		setDefaultSetting(this);

		// initialize container.
		topContainer = new Composite(this, SWT.DOUBLE_BUFFERED);
		centerContainer = new Composite(this, SWT.DOUBLE_BUFFERED);
		splitterContainer = new Composite(this, SWT.DOUBLE_BUFFERED);
		bottomContainer = new Composite(this, SWT.NONE);

		// load image resources.
		loadImages(uiResource);

		// create ui.
		createBaseComponent(this, topContainer, centerContainer, bottomContainer, uiResource);
		// Order matters. Images are loaded first because createTopContainer uses titleBG and
		// createBottom reads the bounds of infoButtonImageNormal. handleBottomEvent must follow
		// createBottomContainer, which creates infoButton and toolTiplabel.
		createTopContainer();
		createBottomContainer();
		
		// mapping control listener.
		handleBottomEvent();

		logger.trace(WizardCommonPage.class.getName() + " constructor end.");
	}

	/**
	 * Set default setting.
	 * 
	 * @param page
	 *            The instance of page with itself.
	 */
	private void setDefaultSetting(Composite page) {
		// Sizes the page to the parent's current bounds, so the parent should already be sized
		// when the page is constructed. All FormLayout margins are zero so the containers can be
		// placed at exact pixel offsets.
		Rectangle bounds = parent.getBounds();
		FormData fd = new FormData(bounds.width, bounds.height);
		fd.left = new FormAttachment(bounds.x, SWT.CENTER);
		fd.top = new FormAttachment(bounds.y, SWT.CENTER);
		fd.width = bounds.width;
		fd.height = bounds.height;
		page.setLayoutData(fd);

		FormLayout formLayout = new FormLayout();
		formLayout.marginBottom = 0;
		formLayout.marginTop = 0;
		formLayout.marginHeight = 0;
		formLayout.marginWidth = 0;
		formLayout.marginLeft = 0;
		formLayout.marginRight = 0;

		page.setLayout(formLayout);
	}

	/**
	 * Load image with resource.
	 * 
	 * @param uiResource
	 *            The UIResource for image class.
	 */
	private void loadImages(UIResource uiResource) throws IMFatalException {
		// Any failure while loading these three images ends construction with IMFatalException
		// instead of leaving the page without them.
		try {
			titleBG = new Image(getDisplay(), uiResource.getImageStream(UIImages.WIZARD_IMAGE_TOP_BACKGROUND));
			infoButtonImageNormal = new Image(getDisplay(), uiResource.getImageStream(UIImages.WIZARD_IMAGE_TOOLTIP_ICON_NORMAL));
			infoButtonImageHover = new Image(getDisplay(), uiResource.getImageStream(UIImages.WIZARD_IMAGE_TOOLTIP_ICON_FOCUS));
			addDisposeListener(e -> {
				titleBG.dispose();
				infoButtonImageNormal.dispose();
				infoButtonImageHover.dispose();
			});
		} catch (Exception e) {
			throw new IMFatalException("Can not load image files ==> " + this.getClass().getName());
		}
	}

	/**
	 * Lay out the top, center, splitter and bottom containers of the page.
	 */
	private void createBaseComponent(Composite page, Composite topContainer, Composite centerContainer, Composite bottomContainer, UIResource uiResource) {
		// Containers are stacked by offset from the page top: center at the top height, splitter
		// at top + center, and bottom one pixel further. With a top of 100 and a center of 400,
		// the offsets are 100, 500 and 501.
		Rectangle boundsTop = uiResource.getBounds(UISizes.WIZARD_SIZE_TOP);
		Rectangle boundsCenter = uiResource.getBounds(UISizes.WIZARD_SIZE_CENTER);
		Rectangle boundsSplitter = uiResource.getBounds(UISizes.WIZARD_SIZE_SPLITTER);
		Rectangle boundsBottom = uiResource.getBounds(UISizes.WIZARD_SIZE_BOTTOM);

		FormData topFormData = new FormData();
		topFormData.left = new FormAttachment(page, 0, SWT.LEFT);
		topFormData.top = new FormAttachment(page, 0, SWT.LEFT);
		topFormData.width = boundsTop.width;
		topFormData.height = boundsTop.height;
		topContainer.setLayoutData(topFormData);
		topContainer.setLayout(new FormLayout());

		FormData centerFormData = new FormData();
		centerFormData.left = new FormAttachment(page, 0, SWT.LEFT);
		centerFormData.top = new FormAttachment(page, boundsTop.height, SWT.LEFT);
		centerFormData.width = boundsCenter.width;
		centerFormData.height = boundsCenter.height;
		centerContainer.setLayoutData(centerFormData);
		centerContainer.setLayout(new FormLayout());
		centerContainer.setBackground(uiResource.getColors(UIColors.WIZARD_COLOR_WHITE));

		FormData splitterFormData = new FormData();
		splitterFormData.left = new FormAttachment(page, 0, SWT.LEFT);
		splitterFormData.top = new FormAttachment(page, (boundsTop.height + boundsCenter.height), SWT.LEFT);
		splitterFormData.width = boundsSplitter.width;
		splitterFormData.height = boundsSplitter.height;
		splitterContainer.setLayoutData(splitterFormData);
		splitterContainer.setLayout(new FormLayout());
		splitterContainer.setBackground(uiResource.getColors(UIColors.WIZARD_COLOR_GRAY_B0));

		FormData bottomFormData = new FormData();
		bottomFormData.left = new FormAttachment(page, 0, SWT.LEFT);
		// The +1 leaves room for a one-pixel splitter, and a taller splitter would be partly
		// covered by the bottom container. The bottom height grows by the same pixel.
		bottomFormData.top = new FormAttachment(page, (boundsTop.height + boundsCenter.height + 1), SWT.LEFT);
		bottomFormData.width = boundsBottom.width;
		bottomFormData.height = boundsBottom.height + 1;
		bottomContainer.setLayoutData(bottomFormData);
		bottomContainer.setLayout(new FormLayout());
		bottomContainer.setBackground(uiResource.getColors(UIColors.WIZARD_COLOR_WHITE));
	}

	/**
	 * Create top container.
	 */
	private void createTopContainer() {

		// set background image of top container.
		topContainer.setBackgroundImage(titleBG);

		// create content composite.
		Composite mainContainer = new Composite(topContainer, SWT.NONE);

		// set layout data.
		Rectangle bounds = uiResource.getBounds(UISizes.WIZARD_SIZE_TOP);
		FormData formData = new FormData();
		formData.left = new FormAttachment(parent, 0, SWT.LEFT);
		formData.top = new FormAttachment(parent, 0, SWT.LEFT);
		formData.width = bounds.width;
		formData.height = bounds.height;
		mainContainer.setLayoutData(formData);

		// set layout.
		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = 0;
		layout.marginLeft = 28;
		mainContainer.setLayout(layout);

		// create ui.
		createTop(mainContainer, formData.width, bounds.height);
	}

	/**
	 * Create top ui.
	 * 
	 * @param mainContainer
	 *            Obtained container for creating ui.
	 * @param width
	 *            Parent width for super relationship.
	 * @param height
	 *            Parent height for super relationship.
	 */
	private void createTop(Composite mainContainer, int width, int height) {

		// get bounds information.
		Rectangle boundsTitle = uiResource.getBounds(UISizes.WIZARD_SIZE_TITLE_MAIN);
		Rectangle boundsInfo = uiResource.getBounds(UISizes.WIZARD_SIZE_TITLE_INFO);

		// variables.
		GridData gd = null;

		// You don't set custom title. default - CustomTitle
		Label title = new Label(mainContainer, SWT.NONE);
		// A custom title is shown as given. Otherwise the title is upper-cased.
		if (installController.isCustomTitle()) {
			title.setText(installController.getCustomTitle());
		} else {
			title.setText(installController.getCustomTitle().toUpperCase());
		}
		title.setForeground(uiResource.getColors(UIColors.WIZARD_COLOR_WHITE));
		title.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_20PX, FontType.WIZARD_FONT_TYPE_REGULAR, SWT.NORMAL));

		GC gc = new GC(title);
		int textHeight = 0;
		// On macOS the height comes from font metrics (height plus descent) rather than from the
		// measured text. Elsewhere it is the extent of the actual text.
		if (PlatformUtil.isMacOS()) {
			textHeight = gc.getFontMetrics().getHeight() + gc.getFontMetrics().getDescent();
		} else {
			textHeight = gc.textExtent(title.getText()).y;
		}
		gc.dispose();

		// The title sits at the bottom of its cell and the info label at the top of its own. Both
		// grab extra vertical space, so the two lines meet near the middle of the top area. The
		// title hint is trimmed by 2 pixels.
		gd = new GridData(SWT.LEFT, SWT.BOTTOM, true, true);
		gd.widthHint = boundsTitle.width;
		gd.heightHint = textHeight - 2;
		title.setLayoutData(gd);

		infoLabel = new Label(mainContainer, SWT.NONE);
		// Initial text only. Subclasses replace it through infoLabel for their own page.
		infoLabel.setText("Software License Agreement");
		infoLabel.setForeground(uiResource.getColors(UIColors.WIZARD_COLOR_WHITE));
		infoLabel.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_36PX, FontType.WIZARD_FONT_TYPE_BOLD, SWT.BOLD));

		gc = new GC(infoLabel);
		textHeight = 0;
		if (PlatformUtil.isMacOS()) {
			textHeight = gc.getFontMetrics().getHeight() + gc.getFontMetrics().getDescent();
		} else {
			textHeight = gc.textExtent(infoLabel.getText()).y;
		}
		gc.dispose();

		gd = new GridData(SWT.LEFT, SWT.TOP, true, true);
		gd.widthHint = boundsInfo.width;
		gd.heightHint = textHeight;
		infoLabel.setLayoutData(gd);
	}

	/**
	 * Create bottom container.
	 */
	private void createBottomContainer() {

		// create content composite.
		Composite mainContainer = new Composite(bottomContainer, SWT.NONE);

		// set layout data.
		Rectangle bounds = uiResource.getBounds(UISizes.WIZARD_SIZE_BOTTOM);
		FormData formData = new FormData();
		formData.left = new FormAttachment(parent, 0, SWT.LEFT);
		formData.top = new FormAttachment(parent, 0, SWT.LEFT);
		// The row is narrower than the bottom area by the button margin width, which leaves space
		// to the right of the last button.
		formData.width = bounds.width - uiResource.getBounds(UISizes.WIZARD_SIZE_BOTTOM_BUTTON_MARGIN).width;
		formData.height = bounds.height;
		mainContainer.setLayoutData(formData);

		// set layout.
		GridLayout layout = new GridLayout(6, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.marginTop = 0;
		layout.marginLeft = 0;
		mainContainer.setLayout(layout);

		// create ui.
		createBottom(mainContainer, formData.width, bounds.height);
	}

	/**
	 * Create bottom ui.
	 * 
	 * @param mainContainer
	 *            Obtained container for creating ui.
	 * @param width
	 *            Parent width for super relationship.
	 * @param height
	 *            Parent height for super relationship.
	 */
	private void createBottom(Composite mainContainer, int width, int height) {

		// get bounds information.
		Rectangle buttonBounds = uiResource.getBounds(UISizes.WIZARD_SIZE_BOTTOM_BUTTON);
		Rectangle infoButtonBound = uiResource.getBounds(UISizes.WIZARD_SIZE_INFO_BUTTON);
		Rectangle infoToolTipBound = uiResource.getBounds(UISizes.WIZARD_SIZE_INFO_TOOLTIP);
		Rectangle buttonMargin = uiResource.getBounds(UISizes.WIZARD_SIZE_BOTTOM_BUTTON_MARGIN);
		int buttonWidth = buttonBounds.width;
		int buttonHeight = buttonBounds.height;
		int verticalIndent = infoButtonBound.y;

		// variables.
		GridData gd = null;
		infoButton = new IMButton(mainContainer, SWT.PUSH);
		infoButton.setImage(infoButtonImageNormal, infoButtonImageHover);

		Rectangle infoImageBounds = infoButtonImageNormal.getBounds();
		infoButton.setSize(infoImageBounds.width, infoImageBounds.height);

		gd = new GridData(infoImageBounds.width, infoImageBounds.height);
		gd.verticalAlignment = SWT.BEGINNING;
		gd.horizontalIndent = infoButtonBound.x;
		// Centers the icon vertically in the info button area. With y 10, height 30 and an image
		// 20 high, the indent is 10 + 15 - 10 = 15. Integer division drops odd halves.
		gd.verticalIndent = verticalIndent + ((infoButtonBound.height / 2) - (infoImageBounds.height / 2));
		infoButton.setLayoutData(gd);

		infoButton.setBackgroundMode(SWT.INHERIT_FORCE);

		toolTipLeft = new Image(null, uiResource.getImageStream(UIImages.WIZARD_IMAGE_TOOLTIP_BG_LEFT));
		toolTipMiddle = new Image(null, uiResource.getImageStream(UIImages.WIZARD_IMAGE_TOOLTIP_BG_CENTER));
		toolTipRight = new Image(null, uiResource.getImageStream(UIImages.WIZARD_IMAGE_TOOLTIP_BG_RIGHT));
		addDisposeListener(e -> {
			toolTipLeft.dispose();
			toolTipMiddle.dispose();
			toolTipRight.dispose();
		});

		toolTiplabel = new Label(mainContainer, SWT.NONE);
		toolTiplabel.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));

		GC tempGC = new GC(toolTiplabel);
		versionInfoText = String.format("Installer Version %s", installController.getVersion());
		// Measured with the same 13px font the paint listener sets, so the painted background
		// matches the text width.
		versionInfoTextSize = tempGC.textExtent(versionInfoText).x;
		tempGC.dispose();

		toolTiplabel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				GC gc = event.gc;
				// set font.
				gc.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));

				// draw the start of the tool tip.
				gc.drawImage(toolTipLeft, 0, 0);

				// draw the end of the tool tip.
				gc.drawImage(toolTipRight, toolTipLeft.getBounds().width + versionInfoTextSize, 0);

				// draw the middle of the tool tip.
				for (int i = 0; i < versionInfoTextSize; i++) {
					// One middle image is drawn per pixel column across the text width. With a
					// left cap 6 wide and text 120 wide, middle images start at x 6 to 125 and the
					// right cap at 126.
					gc.drawImage(toolTipMiddle, toolTipLeft.getBounds().width + i, 0);
				}

				// draw information string.
				gc.setForeground(uiResource.getColors(UIColors.WIZARD_COLOR_VERY_DARK_GRAY_72));
				// The text starts after the left cap and is centered on the cap height, raised by
				// 2 pixels.
				gc.drawText(versionInfoText, toolTipLeft.getBounds().width, (toolTipLeft.getBounds().height / 2) - (gc.textExtent(versionInfoText).y / 2) - 2);
			}
		});

		// Same total as the painted extent: left cap + text width + right cap.
		int toolTipWidth = toolTipLeft.getBounds().width + toolTipRight.getBounds().width + versionInfoTextSize;
		gd = new GridData(toolTipWidth, toolTipLeft.getBounds().height);
		gd.verticalAlignment = SWT.BEGINNING;
		gd.horizontalIndent = infoToolTipBound.x;
		gd.verticalIndent = infoToolTipBound.y;
		toolTiplabel.setLayoutData(gd);
		// Hidden until the mouse is over the info button.
		toolTiplabel.setVisible(false);

		Composite dummy = new Composite(mainContainer, SWT.NONE);
		gd = new GridData();
		// Spacer that takes the leftover width so the buttons end at the right edge. Every width
		// and indent in this row is subtracted here, so changing a button size, an indent or the
		// tooltip requires matching this formula.
		gd.widthHint = width - (buttonWidth * 3) - infoButtonBound.width - infoButtonBound.x - (buttonMargin.x * 2) - (toolTipLeft.getBounds().width + toolTipRight.getBounds().width + versionInfoTextSize) - infoToolTipBound.x;
		gd.heightHint = height;
		dummy.setLayoutData(gd);

		backButton = new Button(mainContainer, SWT.PUSH);
		backButton.setText("<  Back");
		backButton.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		backButton.setSize(buttonWidth, buttonHeight);
		gd = new GridData(buttonWidth, buttonHeight);
		gd.verticalAlignment = SWT.CENTER;
		backButton.setLayoutData(gd);

		firstButton = new Button(mainContainer, SWT.PUSH);
		firstButton.setText("Accept");
		firstButton.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		firstButton.setSize(buttonWidth, buttonHeight);
		gd = new GridData(buttonWidth, buttonHeight);
		gd.verticalAlignment = SWT.CENTER;
		// Back has no indent, while Accept and Cancel each add buttonMargin.x. That is why the
		// spacer formula subtracts it twice.
		gd.horizontalIndent = buttonMargin.x;
		firstButton.setLayoutData(gd);

		secondButton = new Button(mainContainer, SWT.PUSH);
		secondButton.setText("Cancel");
		secondButton.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		gd = new GridData(buttonWidth, buttonHeight);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalIndent = buttonMargin.x;
		secondButton.setLayoutData(gd);
	}

	/**
	 * This api was implemented to handle controls is located in the bottom container.
	 */
	private void handleBottomEvent() {
		// Enter and hover both show the tooltip, and exit hides it.
		infoButton.addMouseTrackListener(new MouseTrackListener() {
			public void mouseHover(MouseEvent event) {
				toolTiplabel.setVisible(true);
			}

			public void mouseExit(MouseEvent event) {
				toolTiplabel.setVisible(false);
			}

			public void mouseEnter(MouseEvent event) {
				toolTiplabel.setVisible(true);
			}
		});
	}

	/**
	 * Called when the user asks to close the window. A page returns false to keep it open.
	 */
	public boolean workEventClose() {
		return true;
	}
}
