/*
 * Implements the installer wizard's ready page, where the user picks an SDK directory and a data
 * directory before installing. The constructor loads the icons, builds every widget and only then
 * wires the listeners, so each listener can refer to fields that already exist. A typed path is
 * validated when its text field loses focus, and a picked path when the directory dialog returns.
 * Both routes run the PathUtil checks and a same-directory check, write the path and an
 * availability flag into the install controller's config, and then call updateLocationWarnings.
 * The Install button reads those two flags and errorMessage, checks Linux prerequisites, and only
 * then switches to the installing page.
 */
package org.ixvanix.installer.ui.wizard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.model.PrerequisitesInfo;
import org.ixvanix.installer.ui.IMButton;
import org.ixvanix.installer.ui.custom.CustomImageButton;
import org.ixvanix.installer.ui.custom.UIResource;
import org.ixvanix.installer.ui.dialog.CustomMessageBoxDialog;
import org.ixvanix.installer.util.FileUtil;
import org.ixvanix.installer.util.Log;
import org.ixvanix.installer.util.PathUtil;
import org.ixvanix.installer.util.PlatformUtil;
import org.ixvanix.installer.util.PrerequisiteUtil;

public class WizardReadyPage extends WizardCommonPage {
	private final static Logger logger = Log.getLogger(WizardReadyPage.class);

	private Label installSize;
	private Label spaceSize;
	private Label dataSpaceSize;
	private Text sdkLocationText;
	private Label sdkLocationLabel;

	private CustomImageButton btnSdkLocation;
	/**
	 * Trimmed SDK path that was last validated or accepted. Focus loss revalidates only when the
	 * trimmed text differs from it, so "/opt/sdk" followed by "/opt/sdk " is not checked again.
	 */
	private String prevSdkLocationText = "";

	private String prevDataLocationText = "";
	private Text dataLocationText;
	private Label dataLocationLabel;
	private CustomImageButton btnDataLocation;

	private Image warningIconImage;
	private Image pathIconImageOver;
	private Image pathIconImageNormal;
	private Image pathIconImageSel;

	/**
	 * Latest reason a location was rejected, set by the path checks, the same-directory checks and
	 * setInitStatus. It is shown when Install is pressed while either location is unavailable.
	 */
	private String errorMessage = "";

	/**
	 * Cleared by setInitStatus, so the one-time sync with the config runs only on the first paint
	 * of centerContainer.
	 */
	private boolean isFirstRun = true;

	/**
	 * Linux prerequisite list, parsed on the first Install click that reaches the check and reused
	 * on later clicks. It is null until then.
	 */
	ArrayList<PrerequisitesInfo> prerequisitesInfoList = null;

	/**
	 * Warning rows for the data and SDK fields; updateLocationWarnings toggles their visibility.
	 */
	private Composite dataWarningContainer;
	private Composite installWarningContainer;

	public WizardReadyPage(Composite parent,
			final UIResource uiResource,
			final InstallController installController,
			final int swtOption,
			final WizardMaster wizardMaster) throws IMFatalException {
		super(parent, swtOption, uiResource, installController, wizardMaster);
		// Order matters here: the icons must exist before the browse buttons and warning rows use
		// them, and the widgets must exist before handleCompositeEvent attaches listeners to
		// sdkLocationText and dataLocationText. Any exception is logged with logger.throwing and
		// not rethrown.
		try {
			loadImages(uiResource);
			createCenterContainer();
			handleCompositeEvent();
			handleBottomEvent();
		} catch (Exception e) {
			logger.throwing(e);
		}
	}

	private void loadImages(UIResource uiResource) throws IMFatalException {
		// Each image is built from a stream supplied by uiResource, and any failure is turned into
		// IMFatalException naming this class.
		try {
			warningIconImage = new Image(this.getDisplay(), uiResource.
					getImageStream(UIResource.UIImages.WIZARD_IMAGE_INSTALL_IC_CAUTION));
			pathIconImageOver = new Image(this.getDisplay(), uiResource.
					getImageStream(UIResource.UIImages.WIZARD_IMAGE_PATH_ICON_OVER));
			pathIconImageNormal = new Image(this.getDisplay(), uiResource.
					getImageStream(UIResource.UIImages.WIZARD_IMAGE_PATH_ICON_NOR));
			pathIconImageSel = new Image(this.getDisplay(), uiResource.
					getImageStream(UIResource.UIImages.WIZARD_IMAGE_PATH_ICON_SEL));
			// SWT images hold native resources, so this listener releases all four when the page
			// is disposed.
			addDisposeListener(e -> {
				warningIconImage.dispose();
				pathIconImageOver.dispose();
				pathIconImageNormal.dispose();
				pathIconImageSel.dispose();
			});
		} catch (Exception e) {
			throw new IMFatalException("Can not load image files ==> " + this.getClass().getName());
		}
	}

	private void handleCompositeEvent() {
		// Deferred to the first paint so that the initial status uses the config as it stands when
		// the page is first shown, not when it was built.
		centerContainer.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent e) {
				if (isFirstRun) {
					logger.trace("ReadyPage is called. addPaintListener => " + e);
					setInitStatus();
				}
			}
		});

		sdkLocationText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				logger.trace(e);
				// Trimmed text is compared, so surrounding spaces alone never trigger validation.
				// The previous value and the tooltip are updated even when the path turns out
				// invalid, so leaving the field again without an edit skips the check.
				if (!prevSdkLocationText.equals(sdkLocationText.getText().trim())) {
					validateSdkLocation(sdkLocationText.getText().trim());
					prevSdkLocationText = sdkLocationText.getText().trim();
					sdkLocationText.setToolTipText(sdkLocationText.getText().trim());
				}
				// Focus then moves to the data field, which gives a fixed order of SDK field, data
				// field, back button.
				dataLocationText.setFocus();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		dataLocationText.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				logger.trace(e);
				// Same change test as the SDK field, applied to the data path.
				if (!prevDataLocationText.equals(dataLocationText.getText().trim())) {
					validateDataLocation(dataLocationText.getText().trim());
					prevDataLocationText = dataLocationText.getText().trim();
					dataLocationText.setToolTipText(dataLocationText.getText().trim());
				}
				// Leaving the data field passes focus on to the back button.
				backButton.setFocus();
			}

			@Override
			public void focusGained(FocusEvent e) {
			}
		});

		sdkLocationText.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Enter, keypad Enter and Tab all move focus to the data field, which fires
				// focusLost above and so validates the typed path.
				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR || e.keyCode == SWT.TAB) {
					dataLocationText.setFocus();
				}
			}
		});

		dataLocationText.addKeyListener(new KeyListener() {
			@Override
			public void keyReleased(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Enter or Tab here moves focus to the back button, which triggers the data
				// field's focusLost validation.
				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR || e.keyCode == SWT.TAB) {
					backButton.setFocus();
				}
			}
		});
	}

	/**
	 * A path that does not exist yet is created just for the checks and then deleted with the
	 * parents made for it, so the checks see a real directory. If it cannot be created, the checks still run on the missing
	 * path and report it as invalid.
	 */
	private void validateSdkLocation(String dir) {
		File file = new File(dir);
		// The first missing ancestor must be found before mkdirs, because afterwards every
		// directory on the path exists. For example, with "/a/b/c" where only "/a" exists, it is
		// "/a/b", and that directory is what gets deleted after the check.
		File createdDirectory = FileUtil.getFirstMissingDirectory(file);
		if (file.exists() && file.isDirectory()) {
			checkSdkLocation(dir, file);
		} else {
			if (file.mkdirs()) {
				checkSdkLocation(dir, file);
				FileUtil.deleteDirectory(WizardReadyPage.class, null, createdDirectory);
			} else {
				//Permission error
				checkSdkLocation(dir, file);
			}
		}

	}

	/**
	 * Runs the same create, check and delete sequence as validateSdkLocation, but feeds
	 * checkDataLocation.
	 */
	private void validateDataLocation(String dir) {
		File file = new File(dir);
		File createdDirectory = FileUtil.getFirstMissingDirectory(file);
		if (file.exists() && file.isDirectory()) {
			checkDataLocation(dir, file);
		} else {
			if (file.mkdirs()) {
				checkDataLocation(dir, file);
				FileUtil.deleteDirectory(WizardReadyPage.class, null, createdDirectory);
			} else {
				//Permission error
				checkDataLocation(dir, file);
			}
		}
	}

	private void checkSdkLocation(String dir, File file) {
		// checkIsAvaliableDirectory returns dir unchanged when PathUtil reports NO_ERROR;
		// otherwise it returns null after storing the UI message in errorMessage.
		String installDir = checkIsAvaliableDirectory(dir, file);

		if (installDir != null) {
			// A path equal to the data location is still stored as the install directory but
			// flagged unavailable. The early return leaves the text field and the free-space label
			// untouched.
			if (checkInstallAndDataDirectoryIsSame(installController.getConfig().getDataLocation(), installDir)) {
				logger.error("Can not set the same directory ==> " + installDir);
				this.errorMessage = "The installation and data directory should be different.\nChange to another directory.";
				installController.getConfig().setInstallDirectory(installDir);
				installController.getConfig().setAvaliableInstallDirectory(false);
				updateLocationWarnings();
				return;
			}

			installController.getConfig().setInstallDirectory(installDir);
			installController.getConfig().setAvaliableInstallDirectory(true);
			// The text and tooltip are rewritten from the config, and the free-space label is
			// recomputed for the new directory.
			sdkLocationText.setToolTipText(installController.getConfig().getInstallDirectory());
			sdkLocationText.setText(installController.getConfig().getInstallDirectory());
			long avaliableSize = PathUtil.getAvailableSpaceSize(installController.getConfig().getInstallDirectory());
			spaceSize.setText("Space available  " + PathUtil.getSizeToString(avaliableSize));
		} else {
			// Here installDir is null, so the config's install directory is cleared;
			// checkInstallAndDataDirectoryIsSame treats that null as matching nothing.
			installController.getConfig().setInstallDirectory(installDir);
			installController.getConfig().setAvaliableInstallDirectory(false);
		}

		updateLocationWarnings();
	}

	/**
	 * Mirror of checkSdkLocation for the data directory, checked against the install directory
	 * instead of the data location.
	 */
	private void checkDataLocation(String dir, File file) {
		String installDir = checkIsAvaliableDirectory(dir, file);

		if (installDir != null) {
			if (checkInstallAndDataDirectoryIsSame(installController.getConfig().getInstallDirectory(), installDir)) {
				logger.error("Can not set the same directory ==> " + installDir);
				this.errorMessage = "The installation and data directory should be different.\nChange to another directory.";
				installController.getConfig().setDataLocation(installDir);
				installController.getConfig().setAvaliableDataDirectory(false);
				updateLocationWarnings();
				return;
			}

			installController.getConfig().setDataLocation(installDir);
			installController.getConfig().setAvaliableDataDirectory(true);
			dataLocationText.setToolTipText(installController.getConfig().getDataLocation());
			dataLocationText.setText(installController.getConfig().getDataLocation());
			long avaliableSize = PathUtil.getAvailableSpaceSize(installController.getConfig().getDataLocation());
			dataSpaceSize.setText("Space available  " + PathUtil.getSizeToString(avaliableSize));
		} else {
			installController.getConfig().setDataLocation(installDir);
			installController.getConfig().setAvaliableDataDirectory(false);
		}

		updateLocationWarnings();
	}

	/**
	 * Runs once, from the first paint. It applies the config's flags to the warning rows, fills
	 * the SDK field, and seeds errorMessage when the stored install directory is already
	 * unavailable.
	 */
	private void setInitStatus() {
		isFirstRun = false;
		this.infoLabel.setText("Installation Settings");

		// The warning rows reflect the availability flags already in the config before this page
		// appeared.
		updateLocationWarnings();

		this.sdkLocationText.setText(this.installController.getConfig().getInstallDirectory());

		// The data field's previous value is seeded earlier, in createDataLocationTopComposites;
		// only the SDK one is seeded here.
		prevSdkLocationText = this.installController.getConfig().getInstallDirectory();
		if (!this.installController.getConfig().isAvaliableInstallDirectory()) {
			errorMessage = "Target directory is not valid.";
		}
	}

	private void createCenterContainer() {
		// Fixed-size left panel whose content comes from
		// uiResource.handleInstallingForWizardProgress. That call receives the bounds and a width
		// reduced by both stroke dimensions; for example, width 300 with a 10×2 stroke gives 288.
		Composite leftContainer = new Composite(centerContainer, SWT.DOUBLE_BUFFERED);
		Rectangle bounds = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_INSTALL_IC_SDK);

		Rectangle strokeSize = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_INSTALL_IC_STROKE);

		FormData formData = new FormData();
		// Every container on this page is attached to the centre of centerContainer with offsets
		// taken from uiResource bounds, so positions do not depend on creation order.
		formData.left = new FormAttachment(centerContainer, bounds.x, SWT.CENTER);
		formData.top = new FormAttachment(centerContainer, bounds.y, SWT.CENTER);
		formData.width = bounds.width;
		formData.height = bounds.height;
		leftContainer.setLayoutData(formData);
		leftContainer.setLayout(new FillLayout(SWT.HORIZONTAL));
		uiResource.handleInstallingForWizardProgress(leftContainer, uiResource, 0, bounds.width, bounds.height,
				bounds.width - (strokeSize.width + strokeSize.height), 1);

		final int SWT_OPTION = SWT.DOUBLE_BUFFERED;

		// All six builders must have run before any listener fires, since updateLocationWarnings
		// touches both labels and both warning containers.
		createSdkLocationTopComposites(SWT_OPTION);
		createSdkLocationBottomComposites(SWT_OPTION);
		createSdkLocationErrorContainerComposites(SWT_OPTION);

		createDataLocationTopComposites(SWT_OPTION);
		createDataLocationBottomComposites(SWT_OPTION);
		createDataLocationErrorContainerComposites(SWT_OPTION);
	}

	private void createSdkLocationTopComposites(final int SWT_OPTION) {
		final Rectangle sdkLocationTop = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_SDK_LOCATION_TOP);
		final Composite sdkLocationTopContainer = new Composite(centerContainer, SWT_OPTION);
		FormData sdkLocationTopContainerFormData = new FormData();
		sdkLocationTopContainerFormData.left = new FormAttachment(centerContainer, sdkLocationTop.x, SWT.CENTER);
		sdkLocationTopContainerFormData.top = new FormAttachment(centerContainer, sdkLocationTop.y, SWT.CENTER);
		sdkLocationTopContainerFormData.width = sdkLocationTop.width;
		sdkLocationTopContainerFormData.height = sdkLocationTop.height;
		sdkLocationTopContainer.setLayoutData(sdkLocationTopContainerFormData);
		sdkLocationTopContainer.setLayout(new FillLayout(SWT.HORIZONTAL));

		// Children of this row do not inherit its background.
		Composite mainContainer = createRightCompositeLayout(sdkLocationTopContainer);
		mainContainer.setBackgroundMode(SWT.INHERIT_NONE);

		// Builds the label row for the SDK path; the text field, the browse button and the
		// listener follow below.
		createInstallationLocationLabelComposites(mainContainer);

		final Rectangle sdkLocationMiddle = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_SDK_LOCATION_MIDDLE);
		final Composite sdkLocationMiddleContainer = new Composite(centerContainer, SWT_OPTION);
		FormData sdkLocationMiddleContainerFormData = new FormData();
		sdkLocationMiddleContainerFormData.left = new FormAttachment(centerContainer, sdkLocationMiddle.x, SWT.CENTER);
		sdkLocationMiddleContainerFormData.top = new FormAttachment(centerContainer, sdkLocationMiddle.y, SWT.CENTER);
		sdkLocationMiddleContainerFormData.width = sdkLocationMiddle.width;
		sdkLocationMiddleContainerFormData.height = sdkLocationMiddle.height;
		sdkLocationMiddleContainer.setLayoutData(sdkLocationMiddleContainerFormData);
		sdkLocationMiddleContainer.setLayout(new FillLayout(SWT.HORIZONTAL));

		Composite textContainer = createRightCompositeLayout(sdkLocationMiddleContainer);

		// Creates sdkLocationText and btnSdkLocation, which the lines below style and wire.
		installLocationTextBox(textContainer);

		sdkLocationText.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_PURE_BLUE));
		sdkLocationLabel.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_33));

		// The tooltip holds the full path and is also the starting point for the directory dialog.
		sdkLocationText.setToolTipText(installController.getConfig().getInstallDirectory());
		sdkLocationText.setText(installController.getConfig().getInstallDirectory());

		btnSdkLocation.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				logger.trace("installationLocation is mouseUp event. => " + event);
				String dir = null;

				// The tooltip carries the last accepted or typed path. If that path no longer
				// exists, the dialog opens at its parent, which is null for a path with no parent.
				File lastLocation = new File(sdkLocationText.getToolTipText().trim());
				String filter = "";

				if (lastLocation.exists()) {
					filter = lastLocation.getAbsolutePath();
				} else {
					filter = lastLocation.getParent();
				}

				File file = null;

				final DirectoryDialog directoryDialog = new DirectoryDialog(getShell(), SWT.APPLICATION_MODAL);
				directoryDialog.setFilterPath(filter);
				directoryDialog.setMessage("Select a directory.");
				// The shell is disabled while the modal dialog is open, and re-enabled in finally
				// unless the shell was disposed meanwhile.
				getShell().setEnabled(false);
				try {
					dir = directoryDialog.open();
				} catch (Exception e) {
					logger.throwing(e);
				} finally {

					if (!getShell().isDisposed()) {
						getShell().setEnabled(true);
					}

				}

				// dir is null when the user cancels or the dialog threw, and in that case nothing
				// changes.
				if (dir != null) {
					logger.trace("Install location is changed. ==> " + dir);
					if (file == null) {
						file = new File(dir);
					}

					if (file.exists() && file.isDirectory()) {
						checkIsAvaliableDirectoryInEvent(event, dir, file);
					} else {
						// A chosen path that does not exist is created for the check and removed
						// with File.delete afterwards. If it cannot be created, the dialog is
						// reopened by calling mouseUp again.
						if (file.mkdirs()) {
							checkIsAvaliableDirectoryInEvent(event, dir, file);
							file.delete();
						} else {
							this.mouseUp(event);
						}
					}
				}
			}

			private void checkIsAvaliableDirectoryInEvent(MouseEvent event, String dir, File file) {
				// On an invalid path, the overload shows the error, reopens the chooser through
				// this listener and returns null. The nested selection has therefore already
				// finished by the time control comes back here.
				String installDir = checkIsAvaliableDirectory(event, dir, file, this);

				if (installDir != null) {
					// A same-directory rejection also reopens the chooser by recursion, so the
					// user keeps picking until a usable path is chosen or the dialog is cancelled.
					if (checkInstallAndDataDirectoryIsSame(installController.getConfig().getDataLocation(), installDir)) {
						logger.error("Can not set the same directory ==> " + installDir);
						String msg = "The installation and data directory should be different.\nChange to another directory.";
						logger.trace("Display message box start.");

						CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(
								getShell(), uiResource, "Installer", msg,
								CustomMessageBoxDialog.DialogType.ERROR,
								false);
						dialog.open();

						logger.trace("Display message box finished.");
						logger.trace("Transfer event to directory Dialog again.");

						this.mouseUp(event);
						return;
					}

					installController.getConfig().setInstallDirectory(installDir);
					installController.getConfig().setAvaliableInstallDirectory(true);
					// Recording the accepted path here stops the next focus loss on the text field
					// from validating it a second time.
					prevSdkLocationText = installDir;
					sdkLocationText.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_PURE_BLUE));
					sdkLocationLabel.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_33));
					sdkLocationText.setToolTipText(installController.getConfig().getInstallDirectory());
					sdkLocationText.setText(installController.getConfig().getInstallDirectory());
					long avaliableSize = PathUtil.getAvailableSpaceSize(installController.getConfig().getInstallDirectory());
					spaceSize.setText("Space available  " + PathUtil.getSizeToString(avaliableSize));

					// Clears the SDK warning row and restores the label colour now that the flag
					// is true.
					updateLocationWarnings();
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
				logger.trace(e);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				logger.trace(e);
			}
		});

		uiResource.setMouseCurosr(btnSdkLocation);
	}

	/**
	 * The label plus two spacers fill the three columns of the grid from
	 * createRightCompositeLayout, so this row holds just the label.
	 */
	private void createInstallationLocationLabelComposites(Composite parent) {
		sdkLocationLabel = new Label(parent, SWT.NONE);
		sdkLocationLabel.setText("SDK location");
		sdkLocationLabel.setFont(uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
		sdkLocationLabel.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_33));
		Rectangle labelBounds = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_INSTALL_LOCATION_LABEL);
		GridData gd = new GridData(labelBounds.width, labelBounds.height);
		gd.verticalAlignment = SWT.TOP;
		sdkLocationLabel.setLayoutData(gd);

		Composite dummy = null;
		for (int i = 0; i < 2; i++) {
			dummy = new Composite(parent, SWT.NONE);
			gd = new GridData(10, labelBounds.height);
			gd.verticalAlignment = SWT.TOP;
			dummy.setLayoutData(gd);
		}
	}

	private void installLocationTextBox(Composite parent) {
		// The text field, the 24×24 browse button and a 1-pixel spacer make up the three grid
		// columns.
		sdkLocationText = new Text(parent, SWT.BORDER);
		GridData gd = new GridData(256, 18);
		gd.verticalAlignment = SWT.CENTER;
		sdkLocationText.setFont(
				uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		sdkLocationText.setLayoutData(gd);

		btnSdkLocation = new CustomImageButton(parent, SWT.NONE);
		btnSdkLocation.setImage(pathIconImageNormal, pathIconImageOver, pathIconImageSel, pathIconImageNormal);
		gd = new GridData(24, 24);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalIndent = 2;
		btnSdkLocation.setSize(24, 24);
		btnSdkLocation.setLayoutData(gd);

		Composite dummy = new Composite(parent, SWT.NONE);
		gd = new GridData(1, 24);
		gd.verticalAlignment = SWT.CENTER;
		dummy.setLayoutData(gd);
	}

	private void createSdkLocationBottomComposites(final int SWT_OPTION) {
		Rectangle sdkLocationBottom = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_SDK_LOCATION_BOTTOM);
		final Composite sdkLocationBottomContainer = new Composite(centerContainer, SWT_OPTION);
		FormData sdkLocationBottomContainerFormData = new FormData();
		sdkLocationBottomContainerFormData.left = new FormAttachment(centerContainer, sdkLocationBottom.x, SWT.CENTER);
		sdkLocationBottomContainerFormData.top = new FormAttachment(centerContainer, sdkLocationBottom.y, SWT.CENTER);
		sdkLocationBottomContainerFormData.width = sdkLocationBottom.width;
		sdkLocationBottomContainerFormData.height = sdkLocationBottom.height;
		sdkLocationBottomContainer.setLayoutData(sdkLocationBottomContainerFormData);

		sdkLocationBottomContainer.setLayout(new FillLayout(SWT.HORIZONTAL));
		Composite mainContainer = createRightCompositeLayout(sdkLocationBottomContainer);

		createInstallSizeComposites(mainContainer);
	}

	/**
	 * Fills one three-column row: the installation size, a 1×10 gray separator, and the free space
	 * for the current install directory.
	 */
	private void createInstallSizeComposites(Composite parent) {
		int marginTop = 0;

		installSize = new Label(parent, SWT.NONE);
		// The installation size is taken as a ready-made string from the SDK image info.
		installSize.setText("Installation size  " + installController.getSdkImageInfo().getInstallSize());
		installSize.setFont(uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_11PX, false, SWT.NORMAL));
		installSize.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_58));

		// Each label is sized to its measured text extent. The GC holds native resources, so it is
		// disposed right after measuring.
		GC gc = new GC(installSize);
		Point textExtent = gc.textExtent(installSize.getText());
		gc.dispose();

		GridData gd = new GridData(textExtent.x, textExtent.y);
		gd.verticalIndent = marginTop;
		gd.horizontalIndent = 0;
		installSize.setLayoutData(gd);

		Composite separator = new Composite(parent, SWT.NONE);
		gd = new GridData(1, 10);
		gd.verticalIndent = marginTop;
		gd.horizontalIndent = 15;
		separator.setLayoutData(gd);
		separator.setBackground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_GRAY_80));

		spaceSize = new Label(parent, SWT.LEFT);
		// Free space is computed for the install directory as it stands in the config at build
		// time; checkSdkLocation and the browse listener refresh it later.
		long avaliableSize = PathUtil.getAvailableSpaceSize(installController.getConfig().getInstallDirectory());
		spaceSize.setText("Space available  " + PathUtil.getSizeToString(avaliableSize));
		spaceSize.setFont(
				uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_11PX, false, SWT.NORMAL));
		spaceSize.setForeground(
				uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_58));
		gc = new GC(spaceSize);
		Point textExtentSpaceSize = gc.textExtent(spaceSize.getText());
		gc.dispose();

		gd = new GridData(textExtentSpaceSize.x, textExtentSpaceSize.y);
		gd.verticalIndent = marginTop;
		gd.horizontalIndent = 15;
		spaceSize.setLayoutData(gd);

	}

	private void createDataLocationTopComposites(final int SWT_OPTION) {
		Rectangle dataBounds = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_DATA_LOCATION_TOP);
		Composite dataLocationContainer = new Composite(centerContainer, SWT_OPTION);
		FormData dataLocationContainerFormData = new FormData();
		dataLocationContainerFormData.left = new FormAttachment(centerContainer, dataBounds.x, SWT.CENTER);
		dataLocationContainerFormData.top = new FormAttachment(centerContainer, dataBounds.y, SWT.CENTER);
		dataLocationContainerFormData.width = dataBounds.width;
		dataLocationContainerFormData.height = dataBounds.height;
		dataLocationContainer.setLayoutData(dataLocationContainerFormData);

		dataLocationContainer.setLayout(new FillLayout(SWT.HORIZONTAL));
		Composite mainContainer = createRightCompositeLayout(dataLocationContainer);
		// Builds the data label row; the data text field and its browse button follow in the
		// middle container.
		createDataLocationLabelComposites(mainContainer);

		//data
		Rectangle dataMiddleBounds = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_DATA_LOCATION_MIDDLE);
		Composite dataMiddleBoundsContainer = new Composite(centerContainer, SWT_OPTION);
		FormData dataMiddleBoundsContainerFormData = new FormData();
		dataMiddleBoundsContainerFormData.left = new FormAttachment(centerContainer, dataMiddleBounds.x, SWT.CENTER);
		dataMiddleBoundsContainerFormData.top = new FormAttachment(centerContainer, dataMiddleBounds.y, SWT.CENTER);
		dataMiddleBoundsContainerFormData.width = dataMiddleBounds.width;
		dataMiddleBoundsContainerFormData.height = dataMiddleBounds.height;
		dataMiddleBoundsContainer.setLayoutData(dataMiddleBoundsContainerFormData);
		dataMiddleBoundsContainer.setLayout(new FillLayout(SWT.HORIZONTAL));
		Composite textContainer = createRightCompositeLayout(dataMiddleBoundsContainer);

		createDataLocationComposite(textContainer);

		dataLocationText.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_PURE_BLUE));
		dataLocationLabel.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_33));

		dataLocationText.setToolTipText(installController.getConfig().getDataLocation());
		dataLocationText.setText(installController.getConfig().getDataLocation());
		// prevDataLocationText is seeded here, whereas its SDK counterpart is seeded in
		// setInitStatus.
		prevDataLocationText = installController.getConfig().getDataLocation();

		// Same flow as the SDK browse listener, with the data location and the install directory
		// swapped.
		btnDataLocation.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				logger.trace("dataLocation is mouseUp event. => " + event);
				String dir = null;

				File lastLocation = new File(dataLocationText.getToolTipText().trim());
				String filter = "";

				if (lastLocation.exists()) {
					filter = lastLocation.getAbsolutePath();
				} else {
					filter = lastLocation.getParent();
				}

				File file = null;

				final DirectoryDialog directoryDialog = new DirectoryDialog(getShell(), SWT.APPLICATION_MODAL);
				directoryDialog.setFilterPath(filter);
				directoryDialog.setMessage("Select a directory.");
				getShell().setEnabled(false);
				try {
					dir = directoryDialog.open();
				} catch (Exception e) {
					logger.throwing(e);
				} finally {

					if (!getShell().isDisposed()) {
						getShell().setEnabled(true);
					}

				}

				if (dir != null) {
					logger.trace("Data location is changed. ==> " + dir);
					if (file == null) {
						file = new File(dir);
					}

					if (file.exists() && file.isDirectory()) {
						checkIsAvaliableDirectoryInEvent(event, dir, file);
					} else {
						if (file.mkdirs()) {
							checkIsAvaliableDirectoryInEvent(event, dir, file);
							file.delete();
						} else {
							this.mouseUp(event);
						}
					}
				}
			}

			private void checkIsAvaliableDirectoryInEvent(MouseEvent event, String dir, File file) {
				String dataDir = checkIsAvaliableDirectory(event, dir, file, this);

				if (dataDir != null) {
					if (checkInstallAndDataDirectoryIsSame(installController.getConfig().getInstallDirectory(), dataDir)) {
						logger.error("Can not set the same directory ==> " + dataDir);
						String msg = "The installation and data directory should be different.\nChange to another directory.";
						logger.trace("Display message box start.");

						CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(
								getShell(), uiResource, "Installer", msg,
								CustomMessageBoxDialog.DialogType.ERROR,
								false);
						dialog.open();

						logger.trace("Display message box finished.");
						logger.trace("Transfer event to directory Dialog again.");

						this.mouseUp(event);
						return;
					}

					// The config is updated before the text field, so the field shows the path as
					// stored.
					installController.getConfig().setDataLocation(dataDir);
					installController.getConfig().setAvaliableDataDirectory(true);
					prevDataLocationText = dataDir;

					dataLocationText.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_PURE_BLUE));
					dataLocationLabel.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_33));
					dataLocationText.setToolTipText(installController.getConfig().getDataLocation());
					dataLocationText.setText(installController.getConfig().getDataLocation());
					long avaliableSize = PathUtil.getAvailableSpaceSize(installController.getConfig().getDataLocation());
					dataSpaceSize.setText("Space available  " + PathUtil.getSizeToString(avaliableSize));

					updateLocationWarnings();
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
			}
		});

		uiResource.setMouseCurosr(btnDataLocation);
	}

	/**
	 * Unlike the SDK label row, the two spacers here are 1×1 and no top alignment is set.
	 */
	private void createDataLocationLabelComposites(Composite parent) {
		dataLocationLabel = new Label(parent, SWT.NONE);
		dataLocationLabel.setText("Data location");
		dataLocationLabel.setFont(
				uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
		dataLocationLabel.setForeground(
				uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_33));
		Rectangle labelBounds = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_INSTALL_LOCATION_LABEL);
		GridData gd = new GridData(labelBounds.width, labelBounds.height);
		dataLocationLabel.setLayoutData(gd);

		Composite dummy = null;
		for (int i = 0; i < 2; i++) {
			dummy = new Composite(parent, SWT.NONE);
			gd = new GridData(1, 1);
			dummy.setLayoutData(gd);
		}
	}

	private void createDataLocationComposite(Composite parent) {
		dataLocationText = new Text(parent, SWT.BORDER);
		GridData gd = new GridData(256, 18);
		gd.verticalAlignment = SWT.CENTER;
		dataLocationText.setLayoutData(gd);

		dataLocationText.setFont(
				uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));

		btnDataLocation = new CustomImageButton(parent, SWT.NONE);
		btnDataLocation.setImage(pathIconImageNormal, pathIconImageOver, pathIconImageSel, pathIconImageNormal);
		gd = new GridData(24, 24);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalIndent = 2;
		btnDataLocation.setSize(24, 24);
		btnDataLocation.setLayoutData(gd);

		Composite dummy = new Composite(parent, SWT.NONE);
		gd = new GridData(1, 24);
		gd.verticalAlignment = SWT.CENTER;
		dummy.setLayoutData(gd);
	}

	private void createDataLocationBottomComposites(final int SWT_OPTION) {
		Rectangle dataLocationBottom = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_DATA_LOCATION_BOTTOM);
		final Composite dataLocationBottomContainer = new Composite(centerContainer, SWT_OPTION);
		FormData dataLocationBottomContainerFormData = new FormData();
		dataLocationBottomContainerFormData.left = new FormAttachment(centerContainer, dataLocationBottom.x, SWT.CENTER);
		dataLocationBottomContainerFormData.top = new FormAttachment(centerContainer, dataLocationBottom.y, SWT.CENTER);
		dataLocationBottomContainerFormData.width = dataLocationBottom.width;
		dataLocationBottomContainerFormData.height = dataLocationBottom.height;
		dataLocationBottomContainer.setLayoutData(dataLocationBottomContainerFormData);

		dataLocationBottomContainer.setLayout(new FillLayout(SWT.HORIZONTAL));
		Composite mainContainer = createRightCompositeLayout(dataLocationBottomContainer);

		GC gc;
		int marginTop = 0;

		Point textExtentSpaceSize;
		GridData gd = null;
		// Only the free-space label is shown for the data directory, and it is sized to its
		// measured text in the same way as the SDK row.
		dataSpaceSize = new Label(mainContainer, SWT.LEFT);
		long avaliableSize = PathUtil.getAvailableSpaceSize(installController.getConfig().getDataLocation());
		dataSpaceSize.setText("Space available  " + PathUtil.getSizeToString(avaliableSize));
		dataSpaceSize.setFont(
				uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_11PX, false, SWT.NORMAL));
		dataSpaceSize.setForeground(
				uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_58));
		gc = new GC(dataSpaceSize);
		textExtentSpaceSize = gc.textExtent(dataSpaceSize.getText());
		gc.dispose();

		gd = new GridData(textExtentSpaceSize.x, textExtentSpaceSize.y);
		gd.verticalIndent = marginTop;
		dataSpaceSize.setLayoutData(gd);

		Composite separator = new Composite(parent, SWT.NONE);
		gd = new GridData(1, 10);
		gd.verticalIndent = marginTop;
		gd.horizontalIndent = 15;
		separator.setLayoutData(gd);
	}

	/**
	 * Both error containers reuse the same warning-row builder and are kept in fields for
	 * updateLocationWarnings.
	 */
	private void createDataLocationErrorContainerComposites(final int SWT_OPTION) {
		Rectangle dataErrorBounds = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_DATA_LOCATION_ERROR);
		final Composite dataLocationErrorContainer = new Composite(centerContainer, SWT_OPTION);
		FormData dataLocationErrorContainerFormData = new FormData();
		dataLocationErrorContainerFormData.left = new FormAttachment(centerContainer, dataErrorBounds.x, SWT.CENTER);
		dataLocationErrorContainerFormData.top = new FormAttachment(centerContainer, dataErrorBounds.y, SWT.CENTER);
		dataLocationErrorContainerFormData.width = dataErrorBounds.width;
		dataLocationErrorContainerFormData.height = dataErrorBounds.height;
		dataLocationErrorContainer.setLayoutData(dataLocationErrorContainerFormData);

		dataLocationErrorContainer.setLayout(new FillLayout(SWT.HORIZONTAL));
		dataWarningContainer = createRightCompositeLayout(dataLocationErrorContainer);

		createErrorMsgCompositeForInstallationLocation(dataWarningContainer);
	}

	private void createSdkLocationErrorContainerComposites(final int SWT_OPTION) {
		Rectangle errorBounds = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_SDK_LOCATION_ERROR);
		final Composite installationLocationErrorContainer = new Composite(centerContainer, SWT_OPTION);
		FormData installationLocationErrorContainerFromData = new FormData();
		installationLocationErrorContainerFromData.left = new FormAttachment(centerContainer, errorBounds.x, SWT.CENTER);
		installationLocationErrorContainerFromData.top = new FormAttachment(centerContainer, errorBounds.y, SWT.CENTER);
		installationLocationErrorContainerFromData.width = errorBounds.width;
		installationLocationErrorContainerFromData.height = errorBounds.height;
		installationLocationErrorContainer.setLayoutData(installationLocationErrorContainerFromData);

		installationLocationErrorContainer.setLayout(new FillLayout(SWT.HORIZONTAL));
		installWarningContainer = createRightCompositeLayout(installationLocationErrorContainer);

		createErrorMsgCompositeForInstallationLocation(installWarningContainer);
	}

	/**
	 * Returns a three-column grid with zero spacing and zero margins, centred in the given
	 * container and sized by SIZE_READYPAGE_INSTALL_BASE; each row builder fills its three cells.
	 */
	private Composite createRightCompositeLayout(Composite rightContainer) {
		Composite mainContainer = new Composite(rightContainer, SWT.NONE);

		Rectangle bounds = uiResource.getBounds(UIResource.UISizes.SIZE_READYPAGE_INSTALL_BASE);

		FormData formData = new FormData();
		formData.left = new FormAttachment(rightContainer, 0, SWT.CENTER);
		formData.top = new FormAttachment(rightContainer, 0, SWT.CENTER);
		formData.width = bounds.width;
		formData.height = bounds.height;
		mainContainer.setLayoutData(formData);

		GridLayout layout = new GridLayout(3, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		mainContainer.setLayout(layout);

		return mainContainer;
	}

	/**
	 * Builds the hidden warning row: icon, fixed text and a "View more" link. It is used for both
	 * the SDK and the data field. updateLocationWarnings shows or hides it.
	 */
	private void createErrorMsgCompositeForInstallationLocation(Composite parent) {
		IMButton warningIcon = new IMButton(parent, SWT.DOUBLE_BUFFERED);
		// The icon cell is sized to the caution image, so the grid column fits it exactly.
		GridData gd = new GridData(warningIconImage.getBounds().width, warningIconImage.getBounds().height);
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.CENTER;
		warningIcon.setLayoutData(gd);
		warningIcon.setImage(warningIconImage);

		Label errorText = new Label(parent, SWT.NONE);
		gd = new GridData();
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalIndent = 3;
		gd.horizontalAlignment = SWT.LEFT;
		errorText.setLayoutData(gd);
		// The text is fixed; the specific reason lives in errorMessage and is shown only by the
		// Install button.
		errorText.setText("Target directory is not valid.");
		errorText.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_READYPAGE_WARN_MESSAGE));
		errorText.setFont(uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));

		StyledText viewMore = new StyledText(parent, SWT.LEFT | SWT.WRAP | SWT.SINGLE);
		viewMore.setFont(uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
		viewMore.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_READYPAGE_WARN_LINK));
		// A read-only StyledText with no caret acts as a link, and uiResource applies the link
		// style and the hand cursor.
		viewMore.setEditable(false);
		viewMore.setCaret(null);
		gd = new GridData();
		gd.verticalAlignment = SWT.CENTER;
		gd.horizontalAlignment = SWT.LEFT;
		gd.horizontalIndent = 8;

		viewMore.setLayoutData(gd);
		uiResource.setTextStyle(viewMore, "View more", true);
		uiResource.setMouseCurosr(viewMore);

		viewMore.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				// The list is built on each click, so it uses the current installation size from
				// the SDK image info.
				String warningMsg = String.format(
						"- The target directory must be empty." +
								"\n- There must be at least %s of free disk space in the target directory.\n- You need \"Write\" permissions to the target directory.\n- The installation and data directory should be different.\n- Specify different directory with proper access rights.",
						installController.getSdkImageInfo().getInstallSize());
				logger.trace("Display message box start.");
				CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(
						getShell(), uiResource, "Installer",
						"The target directory is not valid. Check the following and try again:",
						warningMsg, CustomMessageBoxDialog.DialogType.ERROR, false);
				dialog.open();

			}

			@Override
			public void mouseDown(MouseEvent e) {

			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {

			}
		});

		viewMore.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
			}

			@Override
			public void focusGained(FocusEvent e) {
				// Whichever warning row holds the link, gaining focus passes focus straight to the
				// data field, so focus does not stay on the link.
				dataLocationText.setFocus();
			}
		});
	}

	/**
	 * Compares absolute paths as strings. getAbsolutePath resolves relative paths against the
	 * working directory, so with working directory "/home/u" both "sdk" and "/home/u/sdk" count as
	 * the same.
	 */
	private boolean checkInstallAndDataDirectoryIsSame(String installDir, String dataDir) {
		// A location cleared as invalid is the same as no other.
		if (installDir == null || dataDir == null) {
			return false;
		}
		File installDirFile = new File(installDir);
		File dataDirFile = new File(dataDir);

		if (installDirFile.getAbsolutePath().equals(dataDirFile.getAbsolutePath())) {
			return true;
		}

		return false;
	}

	/**
	 * Check used after typing; the result is reported through errorMessage and the warning rows,
	 * not through a dialog.
	 */
	private String checkIsAvaliableDirectory(String dir, File file) {
		PathUtil.AvaliableDirectory avaliableInstallDirectory = PathUtil.isAvaliableInstallDirectory(file, dir, installController);
		if (avaliableInstallDirectory != PathUtil.AvaliableDirectory.NO_ERROR) {
			logger.error(avaliableInstallDirectory.getUIMessage() + " ==> " + dir);
			errorMessage = avaliableInstallDirectory.getUIMessage();
			return null;
		} else {
			logger.trace("Target directory is avaliable to install");
		}

		return dir;
	}

	/**
	 * Check used by the browse buttons. On failure it shows errorMessage in a dialog and calls the
	 * listener's mouseUp to reopen the directory chooser before returning null.
	 */
	private String checkIsAvaliableDirectory(MouseEvent event, String dir, File file, MouseListener mouseListener) {
		PathUtil.AvaliableDirectory avaliableInstallDirectory = PathUtil.isAvaliableInstallDirectory(file, dir, installController);
		if (avaliableInstallDirectory != PathUtil.AvaliableDirectory.NO_ERROR) {
			logger.error(avaliableInstallDirectory.getUIMessage() + " ==> " + dir);
			errorMessage = avaliableInstallDirectory.getUIMessage();

			CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(
					getShell(), uiResource, "Installer", errorMessage,
					CustomMessageBoxDialog.DialogType.ERROR, false);
			dialog.open();

			logger.trace("Display message box finished.");
			logger.trace("Transfer event to directory Dialog again.");

			mouseListener.mouseUp(event);

			return null;
		} else {
			logger.trace("Target directory is avaliable to install");
		}

		return dir;
	}

	/**
	 * Shows or hides each warning row and colours each label from the two availability flags in
	 * the config.
	 */
	private void updateLocationWarnings() {
		if (!installController.getConfig().isAvaliableInstallDirectory()) {
			installWarningContainer.setVisible(true);
			sdkLocationLabel.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_READYPAGE_DIRECTORY_ERROR));
		} else {
			installWarningContainer.setVisible(false);
			sdkLocationLabel.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_33));
		}

		if (!installController.getConfig().isAvaliableDataDirectory()) {
			dataWarningContainer.setVisible(true);
			dataLocationLabel.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_READYPAGE_DIRECTORY_ERROR));
		} else {
			dataWarningContainer.setVisible(false);
			dataLocationLabel.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_33));
		}
	}

	private void handleBottomEvent() {
		// Back returns to the license page.
		backButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				wizardMaster.enablePages(WizardDefaultWindow.WIZARD_PAGES.LICENSE_PAGE);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});

		// firstButton is relabelled Install and gets initial focus; its action is wired by
		// handleEventFirstButton.
		firstButton.setText("Install");
		firstButton.setFocus();

		secondButton.setText("Cancel");

		handleEventFirstButton(firstButton);

		secondButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				logger.trace("User click quit button widgetSelected => " + e);
				// Cancel quits from this page by closing the shell.
				getShell().close();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				logger.trace(e);
			}
		});
	}

	private void handleEventFirstButton(Button installButton) {
		installButton.addMouseListener(new MouseListener() {
			@Override
			public void mouseUp(MouseEvent event) {
				logger.trace("User click install button mouseUp event => " + event);

				// Both the install and data directory must be available
				if (installController.getConfig().isAvaliableDataDirectory() &&
						installController.getConfig().isAvaliableInstallDirectory()) {

					// check list of linux prerequisties packages which is needed to install SDK on Linux
					if (PlatformUtil.isLinux() && installController.getInstalledFile() != null) {
						if (prerequisitesInfoList == null) { // check once
							prerequisitesInfoList = PrerequisiteUtil.parsePrerequisties(installController.getInstalledFile());
						}

						// Re-checked on every click, so packages installed in the meantime stop
						// being reported. A null or empty map means nothing is missing.
						Map<String, List<String>> notInstalledPrerequisites = PrerequisiteUtil.checkPrerequisities(prerequisitesInfoList);
						if (notInstalledPrerequisites != null && notInstalledPrerequisites.size() > 0) {
							String msg = "Required prerequisite packages are not installed.\nPlease install the packages using following command(s).\n";
							logger.trace("\tUnder libraries are not installed");
							logger.trace("\t##############################################");
							Set<String> keySet = notInstalledPrerequisites.keySet();
							for (String key : keySet) {
								String pkgName = key;
								// A key ending in "*" loses its last "*" before going into the
								// command; for example, "libfoo*" becomes "sudo apt-get install
								// libfoo".
								if (key.endsWith("*")) {
									pkgName = key.substring(0, key.lastIndexOf("*"));
								}
								String msgValue = "sudo apt-get install " + pkgName;
								msg += msgValue + "\n";
								logger.trace("\t" + msgValue);
							}

							logger.trace("\t##############################################");
							CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(
									getShell(), uiResource, "Installer", msg,
									CustomMessageBoxDialog.DialogType.INFO, false);
							dialog.open();
							// The wizard stays on this page until the listed packages are present.
							return;
						}
					}

					// Both locations are available and no prerequisite is missing, so the wizard
					// moves to the installing page.
					wizardMaster.enablePages(WizardDefaultWindow.WIZARD_PAGES.INSTALLING_PAGE);
				} else {
					// At least one location is unavailable. The dialog shows the last stored
					// reason, which may belong to either field.
					CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(
							getShell(), uiResource, "Installer", errorMessage,
							CustomMessageBoxDialog.DialogType.ERROR, false);
					dialog.open();
				}
			}

			@Override
			public void mouseDown(MouseEvent e) {
				logger.trace(e);
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				logger.trace(e);
			}
		});
	}

	@Override
	public boolean workEventClose() {
		CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(
				this.getShell(), this.uiResource, "Installer",
				"Are you sure you want to exit the Installer?",
				CustomMessageBoxDialog.DialogType.QESTION, false);

		int ret = dialog.open();

		// A return of 1 from the question dialog keeps the installer open. Any other value stops
		// the extraction thread through installController and lets the close proceed.
		if (ret == 1) {
			logger.trace("User select not to quit.");
			return false;
		}

		this.installController.shutdownExtractThread();
		logger.trace("User select quit.");
		return true;
	}
}
