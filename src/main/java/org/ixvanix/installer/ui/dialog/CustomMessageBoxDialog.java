/*
 * Shows a modal message box with an icon chosen by DialogType, the message text with an optional
 * heading above it, a separator line, and either OK, Yes/No, or in auto-close mode a countdown
 * that presses OK by itself. createDialogArea fills a FormLayout container by calling
 * createContent (icon plus drawTitleAndText or drawOnlyText), createLine, and then either
 * createButton or a paint listener that starts the countdown. OK and Yes end through okPressed and
 * No through cancelPressed, so open() returns the values mirrored by the YES/OK and NO/CANCEL
 * constants. The countdown thread and the layout code share textTitleArea and count.
 * configureShell sets the title and icon and centres the shell over its parent.
 */
package org.ixvanix.installer.ui.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.installer.ui.IMButton;
import org.ixvanix.installer.ui.custom.UIResource;
import org.ixvanix.installer.ui.custom.UIResource.UIColors;
import org.ixvanix.installer.ui.custom.UIResource.UIFontSize;
import org.ixvanix.installer.ui.custom.UIResource.UIImages;
import org.ixvanix.installer.ui.custom.UIResource.UISizes;

public class CustomMessageBoxDialog extends Dialog {
	/**
	 * These match JFace's Window.OK (0) and Window.CANCEL (1), so callers can compare the result
	 * of open() with them.
	 */
	public final static int YES = 0;
	public final static int NO = 1;
	public final static int OK = 0;
	public final static int CANCEL = 1;
	/**
	 * The type picks both the icon and the button labels: INFO, NOTIFY_OK and ERROR get a single
	 * OK, while NOTIFY_YES, WARNING and QESTION get Yes and No.
	 */
	public enum DialogType { 
		INFO,
		NOTIFY_OK,
		NOTIFY_YES,
		WARNING,
		ERROR,
		QESTION
	};
	private UIResource uiResource;
	private String title;
	private String msgTitle;
	private String msg;
	private DialogType dlgType;
	/**
	 * When true, the second button is dropped even for the Yes/No types.
	 */
	private boolean onlyOk;
	/**
	 * Read only by drawOnlyText; every constructor sets it to true.
	 */
	private boolean isBold;
	/**
	 * When true, no buttons are built and the heading turns into a countdown that closes the
	 * dialog.
	 */
	private boolean isAutoClose = false;
	
	
	/**
	 * Without a heading the message is drawn alone, in bold.
	 */
	public CustomMessageBoxDialog(Shell parentShell, UIResource uiResource, String title, String msg, DialogType dlgType, boolean onlyOk) {
		super(parentShell);
		
		this.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		this.uiResource = uiResource;
		this.title = title;
		this.msg = msg;
		this.msgTitle = null;
		this.dlgType = dlgType;
		this.onlyOk = onlyOk;
		this.isBold = true;
	}
	
	/**
	 * The heading is used only when msgTitle is non-null and non-empty; otherwise this behaves
	 * like the first constructor.
	 */
	public CustomMessageBoxDialog(Shell parentShell, UIResource uiResource, String title, String msgTitle, String msg, DialogType dlgType, boolean onlyOk) {
		super(parentShell);
		
		this.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		this.uiResource = uiResource;
		this.title = title;
		this.msg = msg;
		this.msgTitle = msgTitle;
		this.dlgType = dlgType;
		this.onlyOk = onlyOk;
		this.isBold = true;
	}
	
	/**
	 * Auto-close needs a non-empty msgTitle, because the countdown writes into textTitleArea and
	 * only drawTitleAndText creates it.
	 */
	public CustomMessageBoxDialog(Shell parentShell, UIResource uiResource, String title, String msgTitle, String msg, DialogType dlgType, boolean onlyOk,boolean isAutoClose) {
		super(parentShell);
		
		this.setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		this.uiResource = uiResource;
		this.title = title;
		this.msg = msg;
		this.msgTitle = msgTitle;
		this.dlgType = dlgType;
		this.onlyOk = onlyOk;
		this.isBold = true;
		this.isAutoClose = isAutoClose;
	}


	@Override
	protected Control createDialogArea(final Composite parent) {
		container = (Composite)super.createDialogArea(parent);
		container.setBackground(uiResource.getColors(UIColors.WIZARD_COLOR_WHITE));
		container.setLayout(new FormLayout());
		
		createContent(container);
		createLine(container);
		
		// The countdown waits for the first paint, so it does not start before the dialog is on
		// screen.
		if(isAutoClose){
			container.addPaintListener(new PaintListener() {
				
				@Override
				public void paintControl(PaintEvent event) {
					// Repaints happen many times; the flag makes sure only the first one starts a
					// countdown thread.
					if(isFirstRun){
						isFirstRun = false;
						parent.getDisplay().asyncExec(new Runnable(){

							@Override
							public void run() {
								// The waiting runs on a background thread so the UI stays
								// responsive, and each change to a widget is posted back with
								// asyncExec because SWT widgets may only be touched on the display
								// thread.
								Thread t = new Thread( new Runnable(){

									@Override
									public void run() {

										// The loop ends once the heading widget is disposed, which
										// happens when the dialog closes.
										while(!textTitleArea.isDisposed()){
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
												Thread.currentThread().interrupt();
												e.printStackTrace();
											}
											
											parent.getDisplay().asyncExec(new Runnable(){

												@Override
												public void run() {
													// The dialog can close between posting this runnable
													// and running it, so disposal is checked again
													// before touching the widget.
													if(!textTitleArea.isDisposed()){
														// count starts at 5, so the heading replaces
														// msgTitle with 4, 3, 2, 1 and then 0, and at 0
														// okPressed closes the dialog with OK roughly five
														// seconds after the first paint.
														count--;
														textTitleArea.setText(""+count);
														getShell().redraw();
														if(count == 0){
															okPressed();
														}
													}
												}
												
											});
										}
										
									}
								});
								t.start();
								
							}
						});
					}
				}
			});
		}else{
			createButton(container);
		}
		
		return container;
	}
	/**
	 * Cleared by the first paint so that the countdown thread starts once.
	 */
	boolean isFirstRun = true;
	private StyledText textTitleArea;
	private void createContent(Composite composite){
		contentArea = new Composite(composite,SWT.NONE);
		contentArea.setBackground(uiResource.getColors(UIColors.WIZARD_COLOR_WHITE));
		Rectangle contentAreaBounds = uiResource.getBounds(UISizes.WIZARD_SIZE_MESSAGEBOX_DIALOG_CONTENT);
		
		FormData contentAreaFormData = new FormData();
		contentAreaFormData.left = new FormAttachment(composite,contentAreaBounds.x,SWT.LEFT);
		contentAreaFormData.top = new FormAttachment(composite,contentAreaBounds.y,SWT.LEFT);
		contentAreaFormData.width = contentAreaBounds.width;
		contentAreaFormData.height = contentAreaBounds.height;

		contentArea.setLayoutData(contentAreaFormData);
		
		// INHERIT_DEFAULT lets children that set no background of their own show the area's white.
		contentArea.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		// Two columns: the icon in the first cell and the text in the second.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginLeft = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = 0;
		contentArea.setLayout(gridLayout);
		
		Image iconImage = null;
		// A null type falls back to the info icon, ERROR shares the warning icon, and the final
		// else covers any type added later.
		if (dlgType == null) {
			iconImage = new Image(contentArea.getDisplay(), uiResource.getImageStream(UIImages.WIZARD_IMAGE_INFO_ICON));
		} else if (dlgType == DialogType.INFO) {
			iconImage = new Image(contentArea.getDisplay(), uiResource.getImageStream(UIImages.WIZARD_IMAGE_INFO_ICON));
		} else if (dlgType == DialogType.NOTIFY_OK) {
			iconImage = new Image(contentArea.getDisplay(), uiResource.getImageStream(UIImages.WIZARD_IMAGE_INFO_ICON));
		} else  if (dlgType == DialogType.NOTIFY_YES) {
			iconImage = new Image(contentArea.getDisplay(), uiResource.getImageStream(UIImages.WIZARD_IMAGE_INFO_ICON));
		} else  if (dlgType == DialogType.WARNING) {
			iconImage = new Image(contentArea.getDisplay(), uiResource.getImageStream(UIImages.WIZARD_IMAGE_WARNING_ICON));
		} else  if (dlgType == DialogType.ERROR) {
			iconImage = new Image(contentArea.getDisplay(), uiResource.getImageStream(UIImages.WIZARD_IMAGE_WARNING_ICON));
		} else  if (dlgType == DialogType.QESTION) {
			iconImage = new Image(contentArea.getDisplay(), uiResource.getImageStream(UIImages.WIZARD_IMAGE_QEUSTION_ICON));
		} else {
			iconImage = new Image(contentArea.getDisplay(), uiResource.getImageStream(UIImages.WIZARD_IMAGE_INFO_ICON));
		}
		
		IMButton iconButton = new IMButton(contentArea, SWT.DOUBLE_BUFFERED); 
		// The icon cell is pushed toward the text and sized exactly to the image's bounds.
		GridData iconGriddata = new GridData(SWT.END, SWT.CENTER, true, true);
		iconGriddata.widthHint = iconImage.getBounds().width;
		iconGriddata.heightHint = iconImage.getBounds().height;
		iconButton.setLayoutData(iconGriddata);
		iconButton.setImage(iconImage);
		final Image icon = iconImage;
		// Both images go with the dialog: this icon and the shell's, set in configureShell.
		iconButton.addDisposeListener(e -> {
			icon.dispose();
			iconButton.getShell().getImage().dispose();
		});

		// An empty msgTitle counts as no heading, so the auto-close constructor needs a non-empty
		// one for its countdown.
		if(msgTitle != null && msgTitle.length() > 0){
			drawTitleAndText(contentArea);	
		}else{
			drawOnlyText(contentArea);
		}
	}
	/**
	 * Seconds left in the auto-close countdown; decremented only on the display thread.
	 */
	private int count = 5;
	private Composite contentArea;
	private Composite msgContent ;
	private void drawTitleAndText(Composite contentArea){
		Rectangle textBounds = uiResource.getBounds(UISizes.WIZARD_SIZE_MESSAGEBOX_DIALOG_CONTENT_TEXT);
		msgContent = new Composite(contentArea, SWT.NONE); 
		msgContent.setBackground(uiResource.getColors(UIColors.WIZARD_COLOR_WHITE));
		
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		gridData.widthHint = textBounds.width;
		msgContent.setLayoutData(gridData);
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginLeft = 0;
		gridLayout.marginTop = 0;
		gridLayout.marginRight = 0;
		gridLayout.marginBottom = 0;
		// textBounds.y serves as the vertical gap between heading and message, and textBounds.x
		// serves as each text's left margin.
		gridLayout.verticalSpacing = textBounds.y;
		gridLayout.horizontalSpacing = 0;
		msgContent.setLayout(gridLayout);
		
		textTitleArea = new StyledText(msgContent, SWT.WRAP | SWT.MULTI);
		textTitleArea.setText(msgTitle);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		gridData.widthHint = textBounds.width;
		textTitleArea.setLayoutData(gridData);
		
		// The larger font is used in auto-close mode because this widget later shows the countdown
		// digits.
		if(isAutoClose){
			textTitleArea.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_25PX,false, SWT.BOLD));
		}else{
			textTitleArea.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_13PX,false, SWT.BOLD));
		}
		textTitleArea.setAlignment(SWT.BEGINNING);
		textTitleArea.setEditable(false);
		// With editing off and no caret, the styled text acts as a wrapping, read-only label.
		textTitleArea.setCaret(null);
		textTitleArea.setMargins(textBounds.x, 0, 0, 0);
		
		StyledText textArea = new StyledText(msgContent, SWT.WRAP | SWT.MULTI);
		textArea.setText(msg);
		gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		gridData.widthHint = textBounds.width;
		textArea.setLayoutData(gridData);
		textArea.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_13PX,false, SWT.NONE));
		textArea.setAlignment(SWT.BEGINNING);
		textArea.setEditable(false);
		textArea.setCaret(null);
		textArea.setMargins(textBounds.x, 0, 0, 0);
	}
	
	private void drawOnlyText(Composite contentArea){
		Rectangle textBounds = uiResource.getBounds(UISizes.WIZARD_SIZE_MESSAGEBOX_DIALOG_CONTENT_TEXT);
		StyledText textArea = new StyledText(contentArea, SWT.WRAP | SWT.MULTI);
		textArea.setText(msg);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, true, true);
		gridData.widthHint = textBounds.width;
		textArea.setLayoutData(gridData);
		// The weight follows isBold, which is always true here, so a message without a heading is
		// drawn bold.
		textArea.setFont(uiResource.getFontBySize(UIFontSize.FONT_SIZE_13PX,false, isBold?SWT.BOLD: SWT.NONE));
		textArea.setAlignment(SWT.BEGINNING);
		textArea.setEditable(false);
		textArea.setCaret(null);
		textArea.setMargins(textBounds.x, 0, 0, 0);
	}
	
	private void createLine(Composite composite){
		// The separator is an empty composite; its bounds and background colour are what draw the
		// line.
		Composite splitterContainer = new Composite(composite,SWT.DOUBLE_BUFFERED);
		Rectangle lineBounds = uiResource.getBounds(UISizes.WIZARD_SIZE_MESSAGEBOX_DIALOG_LINE);
		FormData splitterFormData = new FormData();
		splitterFormData.left = new FormAttachment(composite,lineBounds.x,SWT.LEFT);
		splitterFormData.top = new FormAttachment(composite,lineBounds.y,SWT.LEFT);
		splitterFormData.width = lineBounds.width;
		splitterFormData.height = lineBounds.height;
		splitterContainer.setLayoutData(splitterFormData);
		splitterContainer.setLayout(new FormLayout());
		splitterContainer.setBackground(uiResource.getColors(UIColors.WIZARD_COLOR_LINE_SPLITTER));
	}
	
	private Composite container;
	
	private void createButton(Composite composite){
		String okString = null;
		String cancelString = null;
		
		// Only the label strings are chosen here; a null type gets OK alone, like INFO.
		if (dlgType == null) {
			okString = "OK";
		} else if (dlgType == DialogType.INFO) {
			okString = "OK";
		} else if (dlgType == DialogType.NOTIFY_OK) {
			okString = "OK";
		} else  if (dlgType == DialogType.NOTIFY_YES) {
			okString = "Yes";
			cancelString = "No";
		} else  if (dlgType == DialogType.WARNING) {
			okString = "Yes";
			cancelString = "No";
		} else  if (dlgType == DialogType.ERROR) {
			okString = "OK";
		} else  if (dlgType == DialogType.QESTION) {
			okString = "Yes";
			cancelString = "No";
		}
		
		// onlyOk wins over the type, so for example a QESTION box with onlyOk shows a single "Yes"
		// button.
		if(onlyOk){
			cancelString = null;
		}
		
		// The same font object is used for both buttons.
		Font buttonFont = uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_13PX,false, SWT.NONE);
		Button okButton = new Button(composite,SWT.PUSH);
		okButton.setText(okString);
		okButton.setFont(buttonFont);
		
		Rectangle okBounds = uiResource.getBounds(UISizes.WIZARD_SIZE_MESSAGEBOX_DIALOG_OK_BUTTON);
		
		FormData okFormData = new FormData();
		okFormData.left = new FormAttachment(composite,okBounds.x,SWT.LEFT);
		okFormData.top = new FormAttachment(composite,okBounds.y,SWT.LEFT);
		okFormData.width = okBounds.width;
		okFormData.height = okBounds.height;

		okButton.setLayoutData(okFormData);
		// OK and Yes both close with code 0, the OK/YES constant.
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
		
		// A second button appears only for the Yes/No types and only when onlyOk is false.
		if(cancelString != null){
			Button cancelButton = new Button(composite,SWT.PUSH);
			cancelButton.setText(cancelString);
			cancelButton.setFont(buttonFont);
		
			Rectangle cancelBounds = uiResource.getBounds(UISizes.WIZARD_SIZE_MESSAGEBOX_DIALOG_CANCEL_BUTTON);
			FormData cancelFormData = new FormData();
			cancelFormData.left = new FormAttachment(composite,cancelBounds.x,SWT.LEFT);
			cancelFormData.top = new FormAttachment(composite,cancelBounds.y,SWT.LEFT);
			cancelFormData.width = cancelBounds.width;
			cancelFormData.height = cancelBounds.height;
			cancelButton.setLayoutData(cancelFormData);
			
			// No closes through cancelPressed, giving code 1, the NO/CANCEL constant.
			cancelButton.addSelectionListener(new SelectionListener(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					cancelPressed();
				}
	
				@Override
				public void widgetDefaultSelected(SelectionEvent e) {
					cancelPressed();
				}
				
			});
		}
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);

		newShell.setImage(new Image(newShell.getParent().getDisplay(), uiResource.getImageStream(UIImages.IMAGE_SDK_ICON)));
		
		// If the parent or its shell cannot be read, parentShell stays null and the fixed bounds
		// below are used.
		Shell parentShell = null;
		try{
			parentShell = newShell.getParent().getShell();
		}catch(Exception e){
		
		}
		
		Rectangle bounds = uiResource.getBounds(UISizes.WIZARD_SIZE_MESSAGEBOX_DIALOG);

		if(parentShell != null){
			Rectangle pBounds = parentShell.getBounds();
			
			// Centres the dialog on the parent: a parent at (100,100) sized 800x600 and a dialog
			// of 400x200 give x = 100 + 400 - 200 = 300 and y = 100 + 300 - 100 = 300.
			newShell.setBounds(pBounds.x + (pBounds.width/2)-(bounds.width/2), pBounds.y + (pBounds.height/2)-(bounds.height/2), bounds.width, bounds.height);
		}else{
			newShell.setBounds(bounds);
		}
	}

	/**
	 * No standard button row is built; the buttons from createButton, or the countdown, take its
	 * place.
	 */
	@Override
	protected Control createButtonBar(Composite parent) {
		/* nothing */
		return null;
	}
	
}
