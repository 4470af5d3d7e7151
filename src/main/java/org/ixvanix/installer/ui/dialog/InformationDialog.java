/*
 * Dialog that shows the installer version: a 60-pixel header band with a background image, over a
 * white scrollable text area and one OK button. createDialogArea stacks the two bands in a
 * one-column grid with no margins. The middle band holds the text, filled in from
 * installController.getVersion() through Messages.INSTALLER_INFO_TOOLTIP, and the OK button, which
 * calls okPressed. The default button bar is suppressed, and the shell style has no close box, so
 * OK is the way to dismiss the dialog.
 */
package org.ixvanix.installer.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.ui.custom.UIResource;

public class InformationDialog extends Dialog{

	private UIResource uiResource = null;
	private InstallController installController;

	public InformationDialog(Shell parentShell, UIResource uiResource, InstallController installController ){
		super(parentShell);
		// SWT.CLOSE is left out, so the title bar has no close button.
		setShellStyle(SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		this.uiResource = uiResource;
		this.installController = installController;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);

		// With every margin at zero, the header image reaches the dialog's edges.
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = 0;

		container.setLayout(gridLayout);

		createTopComposites(container);
		createMiddleComposites(container);

		return container;
	}

	private void createTopComposites(Composite parent){
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		// Both bands use a width hint of 378, so they line up.
		gd.widthHint = 378;
		gd.heightHint = 60;
		container.setLayoutData(gd);

		Image infoDialogTopImage = new Image(parent.getDisplay(), uiResource.getImageStream(UIResource.UIImages.IMAGE_INFO_DIALOG_BG_TOP));
		container.setBackgroundImage(infoDialogTopImage);
		// The image belongs to this composite and is freed when the composite is disposed.
		container.addDisposeListener(e -> infoDialogTopImage.dispose());
	}

	private void createMiddleComposites(Composite parent){
		Composite container = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = 378;
		gd.heightHint = 74;
		container.setLayoutData(gd);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.verticalSpacing = 8;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		// Margins of 8 on each side leave 378 - 16 = 362 pixels inside, about the 360 hinted for
		// the text area.
		gridLayout.marginTop = 8;
		gridLayout.marginLeft = 8;
		gridLayout.marginRight = 8;
		gridLayout.marginBottom = 8;
		container.setLayout(gridLayout);

		createInformationContentComposites(container);

		Button btnOK = new Button(container, SWT.PUSH);
		gd = new GridData(SWT.CENTER, SWT.FILL, false, false);
		gd.widthHint = 90;
		gd.heightHint = 23;
		btnOK.setLayoutData(gd);
		btnOK.setText("OK");
		btnOK.setFont(uiResource.getFont(UIResource.UIFont.FONT_SIZE_MIDDLE));
		btnOK.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				okPressed();
			}
		});

	}

	private void createInformationContentComposites(Composite parent){
		final ScrolledComposite scrolledComposite = new ScrolledComposite(parent, 528);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		gd.widthHint = 360;
		// Only 27 pixels tall, so longer text scrolls instead of growing the dialog.
		gd.heightHint = 27;
		scrolledComposite.setLayoutData(gd);
		scrolledComposite.setExpandHorizontal(true);
		scrolledComposite.setExpandVertical(true);

		Composite container = new Composite(scrolledComposite, SWT.NONE);
		container.setBackground(new Color(Display.getDefault(), 255, 255, 255));
		container.setLayout(new GridLayout(1, false));
		container.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		// Painting stays suspended while the children are built and is turned back on at the end
		// of this method.
		parent.setRedraw(false);

		StyledText versionText = new StyledText(container, SWT.LEFT | SWT.WRAP);
		gd = new GridData(SWT.FILL, SWT.FILL, true, false);
		versionText.setLayoutData(gd);
		versionText.setFont(uiResource.getFont(UIResource.UIFont.FONT_SIZE_MIDDLE));
		versionText.setEditable(false);
		versionText.setEnabled(true);
		// Removing the caret keeps the read-only text from showing a cursor.
		versionText.setCaret(null);
		versionText.setText(String.format(Messages.INSTALLER_INFO_TOOLTIP, installController.getVersion()));

		scrolledComposite.setContent(container);
		// The content is sized to its preferred size, and the same size becomes the minimum, so
		// scrollbars appear once the text is taller than the viewport.
		container.setSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		scrolledComposite.setMinSize(container.computeSize(SWT.DEFAULT, SWT.DEFAULT));

		parent.setRedraw(true);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.INFORMATION_DIALOG_TITLE);
	}

	/**
	 * Returning null means no OK/Cancel bar is built; the OK button in the middle band replaces
	 * it.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		// Not use default buttonbar
		return null;
	}

}
