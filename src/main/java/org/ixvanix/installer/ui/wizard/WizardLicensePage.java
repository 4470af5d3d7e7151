/*
 * Shows the license page: a one-line notice above a read-only text area filled from a file named
 * COPYING in the working directory. The first button moves to the ready page. The second closes
 * the shell. workEventClose asks the user to confirm exit; after confirmation it shuts down the
 * extract thread and returns true so the page may close. The paint listener only logs the first
 * paint.
 */
package org.ixvanix.installer.ui.wizard;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.ui.custom.UIResource;
import org.ixvanix.installer.ui.dialog.CustomMessageBoxDialog;
import org.ixvanix.installer.util.Log;

public class WizardLicensePage extends WizardCommonPage {
	private static final Logger logger = Log.getLogger(WizardLicensePage.class);
	/**
	 * Used only so the first paint is logged once.
	 */
	private boolean isFirstRun = true;

	/**
	 * Create a constructor of License page for wizard
	 * 
	 * @param parent
	 *            the parent composite in {@link WizardDefaultWindow}
	 * @param style
	 *            the style of SWT
	 * @param uiResource
	 *            the reference of UI Resource in {@link WizardDefaultWindow}
	 * @param installController
	 *            the reference of install controller in {@link WizardDefaultWindow}
	 * @throws IMFatalException
	 */
	public WizardLicensePage(Composite parent, UIResource uiResource, InstallController installController, int style,
			WizardMaster master) throws IMFatalException {
		super(parent, style, uiResource, installController, master);

		createCenterContainer();
		handleCompositeEvent();
		handleBottomEvent();
	}

	/**
	 * Button event handling in bottom area.
	 */
	private void handleBottomEvent() {
		// The license is the first step here, so back is hidden as well as disabled.
		backButton.setVisible(false);
		backButton.setEnabled(false);
		firstButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Accepting the license opens the ready page; there is no separate accept check.
				wizardMaster.enablePages(WizardDefaultWindow.WIZARD_PAGES.READY_PAGE);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {

			}
		});

		secondButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				logger.trace("User click quit button widgetSelected => " + event);
				// Only closes the shell; the exit confirmation is done in workEventClose.
				getShell().close();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				logger.trace(event);
			}
		});
	}

	/**
	 * Wizard default event handling in main area.
	 */
	private void handleCompositeEvent() {
		centerContainer.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				if (isFirstRun == true) {
					logger.trace("LicensePage is called. addPaintListener => " + event);
					isFirstRun = false;
				}
			}
		});
	}

	/**
	 * Create the license notice and the license text components.
	 */
	private void createCenterContainer() {
		// The notice is built before the main text area.
		CreateLicenseAgreementNotice();
		CreateLicenseAgreementMain();
	}

	/**
	 * Create EULA notice
	 */
	private void CreateLicenseAgreementNotice() {
		// Create Composite
		Composite licenseNoticeContainer = new Composite(centerContainer, SWT.DOUBLE_BUFFERED);

		// Create Label
		Label lbl = new Label(licenseNoticeContainer, SWT.NONE);
		lbl.setText("Please review and accept the license terms before installing the Tizen Studio");
		lbl.setFont(uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_13PX, false, SWT.NONE));
		lbl.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_33));

		// Calculate Label Height size
		GC gc = new GC(lbl);
		Point size = gc.textExtent(lbl.getText());
		// Disposed at once because a GC holds a native resource and is only needed for this
		// measurement.
		gc.dispose();

		// Create FormData for Composite
		Rectangle bounds = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_LICENSE_NOTICE);
		FormData shellData = new FormData();
		shellData.left = new FormAttachment(centerContainer, bounds.x, SWT.CENTER);
		shellData.top = new FormAttachment(centerContainer, bounds.y, SWT.CENTER);
		shellData.width = bounds.width;
		// Use Label's calculated height size
		shellData.height = size.y;
		licenseNoticeContainer.setLayoutData(shellData);
		licenseNoticeContainer.setLayout(new FillLayout(SWT.VERTICAL));
	}

	/**
	 * Create EULA main component
	 */
	private void CreateLicenseAgreementMain() {
		// Create Composite
		Composite licenseAgreementContainer = new Composite(centerContainer, SWT.DOUBLE_BUFFERED);
		// Requires centerContainer to carry FormData layout data; any other type fails the cast,
		// and none causes a NullPointerException when its width is read.
		FormData shellData = (FormData) centerContainer.getLayoutData();

		// Create FormData for Composite
		Rectangle bounds = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_LICENSE_COMPONENT);
		FormData licenseComponentData = new FormData();
		licenseComponentData.left = new FormAttachment(centerContainer, bounds.x, SWT.CENTER);
		licenseComponentData.top = new FormAttachment(centerContainer, bounds.y, SWT.CENTER);
		licenseComponentData.width = bounds.width;
		licenseComponentData.height = bounds.height;
		licenseAgreementContainer.setLayoutData(licenseComponentData);
		licenseAgreementContainer.setLayout(new FillLayout(SWT.VERTICAL));

		// Create Scroll & Text view
		createLicenseAgreementComponent(licenseAgreementContainer, shellData.width);
	}

	private void createLicenseAgreementComponent(final Composite licenseContainer, int centerWidth) {
		final StyledText textArea = new StyledText(licenseContainer,
				SWT.DOUBLE_BUFFERED | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);

		// Set property
		Rectangle margin =  uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_LICENSE_COMPONENT_MARGIN);
		// The margin rectangle's height sets the top and bottom margins, and its width sets the
		// left and right margins.
		textArea.setTopMargin(margin.height);
		textArea.setBottomMargin(margin.height);
		textArea.setLeftMargin(margin.width);
		textArea.setRightMargin(margin.width);
		textArea.setFont(uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
		textArea.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_LICENSE_TEXT));
		textArea.setBackground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_WHITE));
		// The relative path is resolved against the process working directory; if the file is
		// absent, the text area stays empty.
		File readFile = new File("COPYING");
		if (readFile != null && readFile.exists() == true) {
			StringBuilder sb = makeViewString(readFile);
			textArea.setText(sb.toString());
		}
		textArea.setEditable(false);
		// Removing the caret, together with setEditable(false), keeps the view read-only with no
		// cursor shown.
		textArea.setCaret(null);

		// Redraws both the text and its container on each wheel scroll.
		textArea.addMouseWheelListener(new MouseWheelListener() {
			@Override
			public void mouseScrolled(MouseEvent event) {
				textArea.redraw();
				licenseContainer.redraw();
			}
		});
	}

	/**
	 * Reads the whole file line by line. Each line gets "\n", so CRLF line ends become LF and a
	 * final newline is always added. On a read error it returns the text read so far, and the
	 * error is only logged.
	 */
	private StringBuilder makeViewString(File license) {
		StringBuilder sb = new StringBuilder();

		BufferedReader reader = null;
		String read = "";
		try {
			// Decoded as UTF-8 whatever the platform's default charset is.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(license), "UTF-8"));
			while ((read = reader.readLine()) != null) {
				sb.append(read + "\n");
			}
		} catch (FileNotFoundException fnfe) {
			logger.throwing(fnfe);
		} catch (IOException io) {
			logger.throwing(io);
		} finally {
			// Closing happens in finally, so the stream is released even when reading fails.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException io) {
					logger.throwing(io);
				}
			}
		}
		return sb;
	}

	/**
	 * Returning true lets the page close; returning false keeps it open.
	 */
	@Override
	public boolean workEventClose() {
		CustomMessageBoxDialog confirm = new CustomMessageBoxDialog(getShell(), uiResource,
				"Installer", "Are you sure you want to exit the Installer?",
				CustomMessageBoxDialog.DialogType.QESTION, false);

		final int returnCode = confirm.open();

		// user confirmed the quit
		if (returnCode != 1) {
			// The extract thread is shut down before true is returned and the page closes.
			installController.shutdownExtractThread();
			logger.trace("User select quit.");
			return true;
		}

		logger.trace("User select not to quit.");
		return false;
	}
}
