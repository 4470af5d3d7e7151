/*
 * Shows a modal information dialog with no button bar: a background image, a fixed title label, a
 * line with the installer version from InstallController, and an OK button that closes it.
 * createDialogArea prepares the container and then calls createTitle, createVersion and
 * createButton, each of which pins one widget at an absolute offset and size read from a
 * UIResource bounds entry through FormData. configureShell sets the window text and bounds from
 * the same resource. createButtonBar returns nothing, so the custom OK button, which calls
 * okPressed, is the only button.
 */
package org.ixvanix.installer.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.ui.custom.UIResource;
import org.ixvanix.installer.ui.custom.UIResource.UIColors;
import org.ixvanix.installer.ui.custom.UIResource.UIFontSize;
import org.ixvanix.installer.ui.custom.UIResource.UIImages;
import org.ixvanix.installer.ui.custom.UIResource.UISizes;

public class CustomInformationDialog extends Dialog {
	private UIResource uiResource;
	private InstallController installController;
	public CustomInformationDialog(Shell parentShell, UIResource uiResource,InstallController installController) {
		super(parentShell);
		// Unlike the message box dialog, SWT.CLOSE is not in this style, so no close control is
		// requested for the title bar.
		this.setShellStyle(SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		this.uiResource = uiResource;
		this.installController = installController;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite)super.createDialogArea(parent);
		// The image is a native resource built from a stream; the dispose listener below frees it
		// with the container, so each opening of the dialog does not keep one more image alive.
		Image backgroundImage = new Image(container.getDisplay(),uiResource.getImageStream(UIImages.WIZARD_IMAGE_INFO_BACKGROUND));
		container.setBackgroundImage(backgroundImage);
		container.addDisposeListener(e -> backgroundImage.dispose());
		container.setLayout(new FormLayout());
		// INHERIT_FORCE makes the labels and the button take the container's background image
		// instead of painting their own background.
		container.setBackgroundMode(SWT.INHERIT_FORCE);
		
		createTitle(container);
		createVersion(container);
		createButton(container);
			
		return container;
	}
	
	private void createTitle(Composite composite){
		Label titleLabel = new Label(composite,SWT.NONE);
		titleLabel.setText("Tizen Studio");
		titleLabel.setForeground(uiResource.getColors(UIColors.WIZARD_COLOR_WHITE));
		titleLabel.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_46PX,true, SWT.NONE));
		
		// The rectangle is read as offsets plus size: x and y place the label from the container's
		// left and top edges, and width and height fix its size.
		Rectangle bounds = uiResource.getBounds(UISizes.WIZARD_SIZE_INFORMATION_DIALOG_TITLE);
		
		FormData titleFormData = new FormData();
		titleFormData.left = new FormAttachment(composite,bounds.x,SWT.LEFT);
		titleFormData.top = new FormAttachment(composite,bounds.y,SWT.LEFT);
		titleFormData.width = bounds.width;
		titleFormData.height = bounds.height;
		titleLabel.setLayoutData(titleFormData);
	}
	
	private void createVersion(Composite composite){
		Label versionLabel = new Label(composite,SWT.NONE);
		// The version is inserted as given, so a version "2.5" shows as "Installer Version : 2.5".
		versionLabel.setText(String.format("Installer Version : %s",installController.getVersion()));
		versionLabel.setForeground(uiResource.getColors(UIColors.WIZARD_COLOR_WHITE));
		versionLabel.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_18PX,true, SWT.NONE));
		
		Rectangle bounds = uiResource.getBounds(UISizes.WIZARD_SIZE_INFORMATION_DIALOG_VERSION);
		
		FormData versionFormData = new FormData();
		versionFormData.left = new FormAttachment(composite,bounds.x,SWT.LEFT);
		versionFormData.top = new FormAttachment(composite,bounds.y,SWT.LEFT);
		versionFormData.width = bounds.width;
		versionFormData.height = bounds.height;
		versionLabel.setLayoutData(versionFormData);
	}
	
	private void createButton(Composite composite){
		Button okButton = new Button(composite,SWT.PUSH);
		okButton.setText("OK");
		okButton.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_13PX,false, SWT.NONE));
		
		Rectangle bounds = uiResource.getBounds(UISizes.WIZARD_SIZE_INFORMATION_DIALOG_BUTTON);
		
		FormData okFormData = new FormData();
		okFormData.left = new FormAttachment(composite,bounds.x,SWT.LEFT);
		okFormData.top = new FormAttachment(composite,bounds.y,SWT.LEFT);
		okFormData.width = bounds.width;
		okFormData.height = bounds.height;
		okButton.setLayoutData(okFormData);
		
		// Both a click and default selection end the dialog through okPressed, so open() returns
		// the OK code either way.
		okButton.addSelectionListener(new SelectionListener(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				okPressed();
			}
			
		});
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Installation Information");
		// Position and size both come from the information dialog entry of the resource.
		newShell.setBounds(uiResource.getBounds(UISizes.WIZARD_SIZE_INFORMATION_DIALOG));
	}

	/**
	 * Returning null means no standard button row is built, so the dialog has no JFace-managed
	 * buttons and the OK button in the dialog area takes their place.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		/* nothing */
		return null;
	}
}
