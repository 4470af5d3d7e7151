/*
 * Creates the installer's main window and the stacked area that holds all wizard pages. The
 * constructor only creates the display and a fixed-size shell with an icon. run then builds the
 * contents and adds the close handler. createContents centres the window on the first monitor,
 * hands a StackLayout composite to WizardMaster, and chooses the first page from the
 * automatic-install option and whether the install directory is usable.
 */
package org.ixvanix.installer.ui.wizard;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.installer.cli.CLIOptions;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.ui.custom.UIResource;
import org.ixvanix.installer.ui.custom.UIResource.UIImages;
import org.ixvanix.installer.ui.custom.UIResource.UISizes;
import org.ixvanix.installer.util.Log;

/**
 * Installer main wizard UI class (window, shell)
 */
public class WizardDefaultWindow {
    private static final String WINDOW_LOG_TITLE = "WizardDefaultWindow";

    /**
     * installer wizard pages
     */
    public enum WIZARD_PAGES {
        /**
         * Every page the wizard can show. WizardMaster.enablePages is given one of these to choose
         * the starting page.
         */
        LICENSE_PAGE, READY_PAGE, INSTALLING_PAGE, COMPLETED_PAGE, FAIL_PAGE,
    }

    private static Logger logger = Log.getLogger(WizardDefaultWindow.class);

    /**
     * Shared with WizardMaster, which switches the visible page by changing this layout's top
     * control.
     */
    private StackLayout stackLayout = new StackLayout();

    private UIResource uiResource;
    private InstallController installController;

    /**
     * Stays null until createContents runs. The close listener depends on it being set first.
     */
    private WizardMaster wizardMaster = null;

    private Shell shell;
    private Display display;

    public WizardDefaultWindow(InstallController installController, UIResource uiResource) {
        logger.trace(WizardDefaultWindow.class.getName() + " class is created.");
        logger.trace(WizardDefaultWindow.class.getName() + " initializing start.");

        display = Display.getDefault();

        // Only title, close and minimise decorations are requested, so the user cannot resize or
        // maximise the window.
        shell = new Shell(display, SWT.TITLE | SWT.CLOSE | SWT.MIN);
        shell.setImage(new Image(display, uiResource.getImageStream(UIImages.IMAGE_SDK_ICON)));

        this.uiResource = uiResource;
        this.installController = installController;
        logger.trace(WizardDefaultWindow.class.getName() + " initializing end.");
    }

    /**
     * dialog start method
     * @throws IMFatalException
     */
    public void run() throws IMFatalException {
        logger.trace(WINDOW_LOG_TITLE + " run() start");

        // Must come first, because the close listener calls wizardMaster, which createContents creates.
        createContents();

        // forward user close request to the wizard pages
        shell.addListener(SWT.Close, new Listener() {
            @Override
            public void handleEvent(Event event) {
                // Setting doit to false cancels the close. Whether the window may close is decided
                // by the wizard pages through WizardMaster.
                event.doit = wizardMaster.sendCloseEvent();
            }
        });

        logger.trace(WINDOW_LOG_TITLE + " run() end");
    }

    /**
     * draw contents
     *
     * @throws IMFatalException
     */
    protected void createContents() throws IMFatalException {
        logger.trace(WINDOW_LOG_TITLE + " createContents() start");

        // The window title is the custom title followed by " Installer".
        String title = installController.getCustomTitle() + " " + "Installer";
        Rectangle windowSize = uiResource.getBounds(UISizes.WIZARD_SIZE_BASIC);

        Rectangle displayBounds = display.getBounds();
        Monitor[] monitors = display.getMonitors();
        // Centres on the first monitor when one is reported, otherwise on the whole display. For
        // example, a 1920x1080 monitor and an 800x600 window give x = 560 and y = 240.
        if (monitors != null && monitors.length >= 1) {
            Monitor monitor = monitors[0];
            Rectangle bounds = monitor.getBounds();

            shell.setBounds(((bounds.width / 2) - (windowSize.width / 2)), ((bounds.height / 2) - (windowSize.height / 2)),
                    windowSize.width, windowSize.height);
        } else {
            shell.setBounds(((displayBounds.width / 2) - (windowSize.width / 2)),
                    ((displayBounds.height / 2) - (windowSize.height / 2)), windowSize.width, windowSize.height);
        }

        // Reapplies the size from WIZARD_SIZE_BASIC after positioning, so the window is exactly
        // that size.
        shell.setSize(windowSize.width, windowSize.height);
        shell.setText(title);

        FormLayout formLayout = new FormLayout();
        formLayout.marginBottom = 0;
        formLayout.marginTop = 0;
        formLayout.marginHeight = 0;
        formLayout.marginWidth = 0;
        formLayout.marginLeft = 0;
        formLayout.marginRight = 0;
        formLayout.spacing = 0;
        shell.setLayout(formLayout);

        Composite pageComposite = new Composite(shell, SWT.DOUBLE_BUFFERED);
        // Gives the page composite the shell's full size, so every stacked page fills the window.
        pageComposite.setBounds(shell.getBounds());
        pageComposite.setSize((shell.getBounds().width), (shell.getBounds().height));

        stackLayout.marginHeight = 0;
        stackLayout.marginWidth = 0;

        pageComposite.setLayout(stackLayout);

        wizardMaster = new WizardMaster(pageComposite, stackLayout, uiResource, installController);

        // In automatic mode the license and ready pages are skipped. An unusable install directory
        // goes straight to the fail page, otherwise installing starts at once.
        if (installController.getOption().getOptionsBoolean(CLIOptions.OPTIONS_BOOLEAN.AUTOMATIC_INSTALLATION)) {
            if (!installController.getConfig().isAvaliableInstallDirectory()) {
                wizardMaster.enablePages(WIZARD_PAGES.FAIL_PAGE);
            } else {
                wizardMaster.enablePages(WIZARD_PAGES.INSTALLING_PAGE);
            }
        } else {
            wizardMaster.enablePages(WIZARD_PAGES.LICENSE_PAGE);
        }

        logger.trace(WINDOW_LOG_TITLE + " createContents() end");
    }

    public Shell getShell() {
        return shell;
    }
}
