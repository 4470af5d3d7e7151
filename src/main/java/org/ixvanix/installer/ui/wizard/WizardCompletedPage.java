/*
 * Shows the final wizard page after a successful install, with a full progress graphic, a
 * thank-you or next-steps message, and a checkbox for launching the package manager. The
 * constructor loads the checkbox images, builds the centre widgets and wires the paint and Finish
 * handlers, in that order, because the checkbox needs the images. The first paint of the centre
 * area acts as the page's init. It writes the post-install package list and, if packages are
 * pending, shows a countdown dialog and starts the package manager. Pressing Finish starts the
 * manager if the box is checked and then closes the shell.
 */
package org.ixvanix.installer.ui.wizard;

import java.io.File;
import java.util.ArrayList;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.ixvanix.installer.cli.CLIOptions;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.ui.custom.CustomCheckBoxButton;
import org.ixvanix.installer.ui.custom.UIResource;
import org.ixvanix.installer.ui.custom.UIResource.UIColors;
import org.ixvanix.installer.ui.custom.UIResource.UIFontSize;
import org.ixvanix.installer.ui.custom.UIResource.UIImages;
import org.ixvanix.installer.ui.custom.UIResource.UISizes;
import org.ixvanix.installer.ui.dialog.CustomMessageBoxDialog;
import org.ixvanix.installer.util.Log;
import org.ixvanix.installer.util.PathUtil;
import org.ixvanix.installer.util.PlatformUtil;

/*
 * Installation completed page in the installation wizard
 * [Install Completed]
 */
public class WizardCompletedPage extends WizardCommonPage {
    /**
     * Shared by every instance. The anonymous listeners below also log through it.
     */
    private final static Logger logger = Log.getLogger(WizardCompletedPage.class);

    /**
     * Folder under the install directory that holds the manager binary. The three names that
     * follow are the per-platform binary names inside it.
     */
    private final static String MANAGER_PACKAGE = "package-manager";
    private final static String MANAGER_EXE = "package-manager.exe";
    private final static String MANAGER_BIN = "package-manager.bin";
    private final static String MANAGER_APP = "package-manager.app";

    /**
     * Created in createInfoComposites and read by the Finish handler to decide between launching
     * the manager and just closing.
     */
    private CustomCheckBoxButton checkBox;

    /**
     * Guards handleInit, because the paint listener fires on every repaint but the init work must
     * run once.
     */
    private boolean isFirstRun = true;

    /**
     * Both images are created in loadImages and disposed together when this page is disposed.
     */
    private Image checkNormal;
    private Image checkSel;

    public WizardCompletedPage(Composite parentComposite, UIResource uiResource, InstallController installController,
            int swtOption, WizardMaster wizardMaster) throws IMFatalException {
        super(parentComposite, swtOption, uiResource, installController, wizardMaster);

        // Must precede createCenterContainer, since the checkbox built there is handed checkSel
        // and checkNormal.
        loadImages(uiResource);

        createCenterContainer();

        handleCompositeEvent();
        handleBottomEvent();
    }

    /**
     * Hides and disables the back and first buttons so that the relabelled second button is the
     * only way forward from this page.
     */
    private void handleBottomEvent() {
        backButton.setEnabled(false);
        backButton.setVisible(false);
        firstButton.setEnabled(false);
        firstButton.setVisible(false);
        secondButton.setText("Finish"); //$NON-NLS-1$

        secondButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                logger.trace("User click quit button widgetSelected => " + event);

                // When checked, runPackageManager closes the shell itself in its finally block, so
                // each branch ends with the window closed.
                if (checkBox.isChecked()) {
                    runPackageManager();
                } else {
                    getShell().close();
                }
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                logger.trace(event);
            }
        });
    }

    /*
     * if user have check "run the Package Manager"
     */
    private void runPackageManager() {
        try {
            // The platform checks run in order. Any platform not recognised falls through to the
            // .bin name, the same as Linux.
            String binaryName = ""; //$NON-NLS-1$
            if (PlatformUtil.isWindows()) {
                binaryName = MANAGER_EXE;
            } else if (PlatformUtil.isLinux()) {
                binaryName = MANAGER_BIN;
            } else if (PlatformUtil.isMacOS()) {
                binaryName = MANAGER_APP;
            } else { // -- For default
                binaryName = MANAGER_BIN;
            }

            // The resulting path is installDirectory/package-manager/<binaryName>, for example
            // package-manager/package-manager.exe on Windows.
            File managerFile = new File(
					PathUtil.get(installController.getConfig().getInstallDirectory(), MANAGER_PACKAGE, binaryName));

            // A missing binary is skipped silently, with no log entry. The shell is still closed
            // by the finally block.
            if (managerFile.exists()) {
                logger.trace("User select run Package Manager");
                runManagerInItsDirectory(managerFile);
            }
        } catch (Exception e) {
            // Any failure while resolving or launching is only logged. The finally block still
            // closes the shell, so the user never sees an error here.
            logger.throwing(e);
        } finally {
            getShell().close();
        }
    }

    private void handleCompositeEvent() {
        // SWT has no separate "shown" event for a stacked page, so the first paint of the centre
        // area triggers the one-time setup.
        centerContainer.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent event) {
                logger.trace(event);
                handleInit();
            }
        });
    }

    private void handleInit() {
        // this event is a kind of init event...
        if (isFirstRun) {
            infoLabel.setText("Installation Complete"); //$NON-NLS-1$
            // Cleared before the slow work below, so a repaint during the sleep or the dialog
            // cannot start the setup a second time.
            isFirstRun = false;

            if (installController.getOption().getOptionsBoolean(CLIOptions.OPTIONS_BOOLEAN.AUTOMATIC_INSTALLATION)) {
                try {
                    // In automatic mode this blocks the painting thread for 3000 ms, which keeps
                    // the completed page on screen briefly before anything else happens.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            // Must run before isExistPostinstallPackage, whose answer depends on the list this
            // call loads and saves.
            installController.loadAndSavePostInstallPackages();

            if (installController.isExistPostinstallPackage()) {
                // Deferred with asyncExec so the modal dialog opens after the current paint event
                // has returned, not inside it.
                getDisplay().asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        CustomMessageBoxDialog countdownDialog = new CustomMessageBoxDialog(getShell(), uiResource, "Installer", //$NON-NLS-1$
                                "5",
                                "Some packages will be automatically installed after this process.\n" //$NON-NLS-1$
                                        + "please wait for a seconds", //$NON-NLS-1$
                                CustomMessageBoxDialog.DialogType.INFO, true, true);
                        // Once the dialog returns, the manager is launched without reading the
                        // checkbox, so pending packages are handled even if the user unticked it.
                        countdownDialog.open();

                        runPackageManager();
                    }
                });
            } else if (installController.getOption().getOptionsBoolean(CLIOptions.OPTIONS_BOOLEAN.AUTOMATIC_INSTALLATION)) {
                // runPackageManager closes the shell in the branch above; here the page closes
                // itself once the post-install list is written, out of the paint handler too.
                getDisplay().asyncExec(() -> getShell().close());
            }
        }
    }

    /**
     * Any failure to read or decode either image stream is turned into an IMFatalException, which
     * aborts construction of the page.
     */
    private void loadImages(UIResource uiResource) throws IMFatalException {
        try {
            checkNormal = new Image(getDisplay(), uiResource.getImageStream(UIImages.WIZARD_IMAGE_CHECK_NORMAL));
            checkSel = new Image(getDisplay(), uiResource.getImageStream(UIImages.WIZARD_IMAGE_CHECK_SEL));
            addDisposeListener(e -> {
                checkNormal.dispose();
                checkSel.dispose();
            });
        } catch (Exception e) {
            throw new IMFatalException("Can not load image files ==> " + getClass().getName()); //$NON-NLS-1$
        }
    }

    private void createCenterContainer() {
        Composite leftContainer = new Composite(centerContainer, SWT.DOUBLE_BUFFERED);
        // Both sizes come from UIResource. The icon bounds give the offset from the centre and the
        // size of the progress area. The stroke bounds' width and height are subtracted from that
        // width and passed as the inner size.
        Rectangle bounds = uiResource.getBounds(UISizes.WIZARD_SIZE_INSTALL_IC_SDK);
        Rectangle strokeSize = uiResource.getBounds(UISizes.WIZARD_SIZE_INSTALL_IC_STROKE);

        FormData formData = new FormData();
        formData.left = new FormAttachment(centerContainer, bounds.x, SWT.CENTER);
        formData.top = new FormAttachment(centerContainer, bounds.y, SWT.CENTER);
        formData.width = bounds.width;
        formData.height = bounds.height;

        leftContainer.setLayoutData(formData);
        leftContainer.setLayout(new FillLayout(SWT.HORIZONTAL));

        // Draws the progress graphic with a value of 100, so the completed page shows a full ring.
        uiResource.handleInstallingForWizardProgress(leftContainer, uiResource, 100, bounds.width, bounds.height,
                bounds.width - (strokeSize.width + strokeSize.height), 0);

        Rectangle messageBounds = uiResource.getBounds(UISizes.WIZARD_SIZE_COMPLETED_MESSAGE_LOCATION);
        Composite messageContainer = new Composite(centerContainer, SWT.DOUBLE_BUFFERED);

        FormData rightContainerFormData = new FormData();
        // Positioned by offsets from the centre of centerContainer, taken from the
        // completed-message bounds, so it sits beside the progress graphic.
        rightContainerFormData.left = new FormAttachment(centerContainer, messageBounds.x, SWT.CENTER);
        rightContainerFormData.top = new FormAttachment(centerContainer, messageBounds.y, SWT.CENTER);
        rightContainerFormData.width = messageBounds.width;
        rightContainerFormData.height = messageBounds.height;

        messageContainer.setLayoutData(rightContainerFormData);
        messageContainer.setLayout(new FormLayout());

        createInfoComposites(messageContainer);
    }

    private void createInfoComposites(Composite topContainer) {
        Rectangle bounds = uiResource.getBounds(UISizes.WIZARD_SIZE_COMPLETED_MESSAGE_LOCATION);
        // Pixel height reserved for the checkbox row at the bottom of the message area. It also
        // shifts the message up by the same amount.
        int imageSize = 18;

        String infoMessage = null;
        Label infoMessageLabel = new Label(topContainer, SWT.WRAP);

        infoMessageLabel.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.NORMAL));
        infoMessageLabel.setForeground(uiResource.getColors(UIColors.WIZARD_COLOR_VERY_DARK_GRAY_58));

        int topPosition = 0;
        int infoLabelHeight = 0;
        if (installController.isCustomTitle()) {
            // Uses the same custom title three times. The label is then measured so it can be
            // centred vertically.
            infoMessage = String.format(
                    "Thank you for using \"%s\".\n" //$NON-NLS-1$
                            + "Some \"%s\" packages may not work yet.\n" //$NON-NLS-1$
                            + "Please restart your computer before using \"%s\".", //$NON-NLS-1$
                    installController.getCustomTitle(), installController.getCustomTitle(),
                    installController.getCustomTitle());

            GC gc = new GC(infoMessageLabel);
            int height = gc.textExtent(infoMessage).y;
            gc.dispose();

            // Centres the measured text in the message area, then lifts it by the checkbox height.
            // For example, with an area height of 200 and text height of 60, the offset is 100 -
            // 30 - 18 = 52.
            topPosition = (bounds.height / 2) - (height / 2) - imageSize;
            infoLabelHeight = height;
        } else {
            infoMessage = "The Tizen Studio requires additional packages to be installed to support, for example, native application development.\n" //$NON-NLS-1$
                    + "\n" //$NON-NLS-1$
                    + "To install additional packages, launch the Package Manager by checking the following checkbox.\n" //$NON-NLS-1$
                    + "\n" //$NON-NLS-1$
                    + "After the package installation, reboot your computer."; //$NON-NLS-1$
            // topPosition stays 0 here, and the label fills the whole area except the 18 px
            // checkbox row.
            infoLabelHeight = bounds.height - imageSize;
        }

        infoMessageLabel.setText(infoMessage);

        FormData infoFormData = new FormData();
        infoFormData.left = new FormAttachment(topContainer, 0, SWT.CENTER);
        infoFormData.top = new FormAttachment(topContainer, topPosition, SWT.CENTER);
        infoFormData.height = infoLabelHeight;
        infoFormData.width = bounds.width;

        infoMessageLabel.setLayoutData(infoFormData);

        checkBox = new CustomCheckBoxButton(topContainer, SWT.DOUBLE_BUFFERED, true, checkSel, checkNormal,
                "Launch the Package Manager", 7, //$NON-NLS-1$
                uiResource.getFontBySize(UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD),
                uiResource.getColors(UIColors.WIZARD_COLOR_VERY_DARK_GRAY_33));

        FormData checkFormData = new FormData();
        checkFormData.left = new FormAttachment(topContainer, 0, SWT.CENTER);
        // Places the 18 px row at offset bounds.height - 18 from the container's centre, using the
        // same reference point as the message label.
        checkFormData.top = new FormAttachment(topContainer, bounds.height - imageSize, SWT.CENTER);
        checkFormData.height = imageSize;
        checkFormData.width = bounds.width;
        checkBox.setLayoutData(checkFormData);
    }

    /*
     * Starts the Package Manager with its own directory as working directory.
     */
    @SuppressWarnings("nls")
    private void runManagerInItsDirectory(File managerFile) {
        logger.info("Package Manager will start. => " + managerFile.getAbsolutePath());
        if (managerFile.exists()) {
            try {
                ArrayList<String> commands = new ArrayList<>();
                if (PlatformUtil.isWindows()) {
                    commands.add("cmd.exe");
                    commands.add("/c");
                } else if (PlatformUtil.isMacOS()) {
                    commands.add("open");
                    commands.add("-a");
                } else if (PlatformUtil.isLinux()) {
                }

                commands.add(managerFile.getAbsolutePath());
                logger.trace("Package Manager commands => " + commands);

                ProcessBuilder pb = new ProcessBuilder(commands);
                // Sets the working directory to the folder that holds the binary, so relative
                // paths resolved by the manager start from there.
                pb.directory(managerFile.getParentFile());
                pb.start();
            } catch (Exception e) {
                logger.throwing(e);
            }
        }
    }

    /**
     * Called when the user asks to close the window. It stops the extraction thread and always
     * returns true, which lets the close go ahead.
     */
    public boolean workEventClose() {
        installController.shutdownExtractThread();
        return true;
    }
}
