/*
 * Shows the final wizard page after a failed or cancelled install, with an empty progress graphic
 * and a cancel icon, a headline, and an error text. The constructor builds the centre widgets,
 * including the text label, before adding the paint listener that fills them in. The first paint
 * acts as the page's init. It chooses between the cancel message and the recorded error message,
 * sets the exit code on a real failure, and in automatic mode closes the window after a delay. The
 * OK button only closes the shell.
 */
package org.ixvanix.installer.ui.wizard;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.ixvanix.installer.cli.CLIOptions;
import org.ixvanix.installer.common.CommonMessages;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.exception.ErrorController;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.ui.custom.UIResource;
import org.ixvanix.installer.ui.custom.UIResource.UIColors;
import org.ixvanix.installer.ui.custom.UIResource.UIFontSize;
import org.ixvanix.installer.ui.custom.UIResource.UIImages;
import org.ixvanix.installer.ui.custom.UIResource.UISizes;
import org.ixvanix.installer.util.Log;
import org.ixvanix.installer.util.PlatformUtil;

/*
 * Installation failed page in the installation wizard
 */
public class WizardFailPage extends WizardCommonPage {

    private final static Logger logger = Log.getLogger(WizardFailPage.class);

    /**
     * Created in createInfoComposites and filled in handleInit, so construction must come first,
     * as the constructor's order ensures.
     */
    private Label textArea;

    /**
     * Makes handleInit run once even though the paint listener fires on every repaint.
     */
    private boolean isFirstRun = true;

    public WizardFailPage(Composite parentComposite, UIResource uiResource, InstallController installController,
            int swtOption, WizardMaster wizardMaster) throws IMFatalException {
        super(parentComposite, swtOption, uiResource, installController, wizardMaster);

        createCenterContainer();

        handleCompositeEvent();
        handleBottomEvent();
    }


    private void handleBottomEvent() {
        backButton.setEnabled(false);
        backButton.setVisible(false);
        firstButton.setEnabled(false);
        firstButton.setVisible(false);
        // With back and first hidden and disabled, OK is the only button left. It only closes the
        // window.
        secondButton.setText("OK"); //$NON-NLS-1$

        secondButton.addSelectionListener(new SelectionListener() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                logger.trace("User click quit button widgetSelected => " + event);

                getShell().close();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent event) {
                logger.trace(event);
            }
        });
    }

    private void handleCompositeEvent() {
        centerContainer.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(PaintEvent event) {
                logger.trace(event);
                handleInit();
            }
        });
    }

    boolean isSecond = true;

    private void handleInit() {
        if (isFirstRun) {
            isFirstRun = false;

            // Default headline. It is overwritten just below when the recorded error code is a
            // cancellation.
            infoLabel.setText("Installation has been failed!"); //$NON-NLS-1$

            // The null check comes first, so a missing error code takes the failure branch instead
            // of throwing.
            if (ErrorController.getErrorCode() != null && ErrorController.getErrorCode().equals(ErrorController.ErrorCode.INSTALLATION_CANCEL)){
                infoLabel.setText("Installation Canceled"); //$NON-NLS-1$
                textArea.setText(CommonMessages.TEXT_FAILPAGE_TEXT_CANCELED);
            } else {
                textArea.setText(ErrorController.getErrorMessage());
                // An exit code of -1 is set only for real failures. A user cancel leaves the exit
                // code as it was.
                ErrorController.setExitCode(-1);
            }

            // Deferred to after the current paint. In automatic mode the page stays up for 3000
            // ms, blocking the UI thread, and then the shell closes itself. In interactive mode
            // the runnable does nothing.
            getDisplay().asyncExec(new Runnable() {
                @Override
                public void run() {
                    if (installController.getOption().getOptionsBoolean(CLIOptions.OPTIONS_BOOLEAN.AUTOMATIC_INSTALLATION)) {
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }

                        getShell().close();
                    }
                }
            });
        }
    }

    private void createCenterContainer() {
        Composite leftContainer = new Composite(centerContainer, SWT.DOUBLE_BUFFERED);
        Rectangle bounds = uiResource.getBounds(UISizes.WIZARD_SIZE_INSTALL_IC_SDK);
        Rectangle strokeSize = uiResource.getBounds(UISizes.WIZARD_SIZE_INSTALL_IC_STROKE);

        FormData formData = new FormData();
        formData.left = new FormAttachment(centerContainer, bounds.x, SWT.CENTER);
        formData.top = new FormAttachment(centerContainer, bounds.y, SWT.CENTER);
        formData.width = bounds.width;
        formData.height = bounds.height;

        leftContainer.setLayoutData(formData);
        leftContainer.setLayout(new FillLayout(SWT.HORIZONTAL));

        // The cancel icon is created on the default display because the device is null. It is
        // drawn at the offset given by the cancel bounds inside the progress graphic.
        Image image = new Image(null, uiResource.getImageStream(UIImages.WIZARD_IMAGE_INSTALL_IC_CANCELED));
        Rectangle cancelBounds = uiResource.getBounds(UISizes.WIZARD_SIZE_INSTALL_IC_CANCEL);
        Point centerLeftTop = new Point(cancelBounds.x, cancelBounds.y);

        // Draws the progress graphic with a value of 0 and the cancel icon overlaid, in contrast
        // to the full ring on the completed page.
        uiResource.handleInstallingForWizardProgress(leftContainer, uiResource, 0, bounds.width, bounds.height,
                bounds.width - (strokeSize.width + strokeSize.height), 1, image, centerLeftTop);

        Rectangle messageBounds = uiResource.getBounds(UISizes.WIZARD_SIZE_COMPLETED_MESSAGE_LOCATION);
        Composite messageContainer = new Composite(centerContainer, SWT.DOUBLE_BUFFERED);

        FormData rightContainerFormData = new FormData();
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
        // Five newlines, measured below, reserve the height of six lines of 18 px bold text before
        // the real message is known.
        String infoMessage = "\n\n\n\n\n"; //$NON-NLS-1$

        textArea = new Label(topContainer, SWT.LEFT | SWT.WRAP);
        textArea.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_18PX, false, SWT.BOLD));
        textArea.setForeground(uiResource.getColors(UIColors.WIZARD_COLOR_VERY_DARK_GRAY_33));

        textArea.setText(infoMessage);

        GC gc = new GC(textArea);
        int height = 0;

        if (PlatformUtil.isMacOS()) {
            // 15 extra pixels are added to the measured height on macOS only.
            height = gc.textExtent(infoMessage).y + 15;
        } else{
            height = gc.textExtent(infoMessage).y;
        }
        gc.dispose();

        FormData infoFormData = new FormData();
        infoFormData.left = new FormAttachment(topContainer, 0, SWT.CENTER);
        // Centres the reserved block in the message area. For example, an area height of 200 and a
        // text height of 120 give an offset of 100 - 60 = 40.
        infoFormData.top = new FormAttachment(topContainer, (bounds.height / 2) - (height / 2), SWT.CENTER);
        infoFormData.height = height;
        infoFormData.width = bounds.width;

        textArea.setLayoutData(infoFormData);
    }

    /**
     * Stops the extraction thread on a close request and always returns true, so the window is
     * allowed to close.
     */
    public boolean workEventClose() {
        installController.shutdownExtractThread();
        return true;
    }
}
