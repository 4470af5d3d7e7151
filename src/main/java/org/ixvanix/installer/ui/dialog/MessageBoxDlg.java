/*
 * Shows an SWT MessageBox on the shell's display thread and returns the id of the button pressed,
 * to compare with YES, NO, OK or CANCEL. syncExec blocks the caller until the user answers, so the
 * helper can be called from a worker thread as well as the UI thread.
 */
package org.ixvanix.installer.ui.dialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class MessageBoxDlg {

	public static final int YES = SWT.YES;
	public static final int NO = SWT.NO;
	public static final int OK = SWT.OK;
	public static final int CANCEL = SWT.CANCEL;

	public enum DialogType {
		INFO, NOTIFY_OK, NOTIFY_YES, WARNING, ERROR
	}	

	public static int showDlg( final Shell shell, final String title, final String msg, final DialogType dlgType, final boolean onlyOk )
	{
		// Each call keeps its own answer, so callers on other threads do not overwrite it.
		final int[] result = { 0 };
		
		// With no shell, nothing is shown and 0 is returned.
		if( shell == null) return result[0];
		
		Runnable run = new Runnable()
		{
			@Override
			public void run() {
				int style = 0;
				// A null type leaves the result at 0, and no box is shown.
				if( dlgType == null ) return;
				
				if( dlgType == DialogType.INFO )
				{
					style = SWT.OK | SWT.ICON_INFORMATION;
				} 
				else if( dlgType == DialogType.NOTIFY_OK )
				{
					style = SWT.OK | SWT.ICON_INFORMATION; 
				}
				else if( dlgType == DialogType.NOTIFY_YES )
				{
					style = SWT.YES | SWT.NO  | SWT.ICON_INFORMATION;
				}
				else if( dlgType == DialogType.WARNING )
				{
					 style = SWT.YES | SWT.NO | SWT.ICON_WARNING;	
				}
				else if( dlgType == DialogType.ERROR)
				{
					style = SWT.OK | SWT.ICON_ERROR;
				}
				
				// Adds an OK button to the chosen style; for WARNING this gives YES | NO | OK.
				if( onlyOk ) style |= SWT.OK;
				
				MessageBox dialog =  new MessageBox(shell, style );
				
				dialog.setText(title);
				dialog.setMessage(msg);
				
				result[0] = dialog.open();
			}
		};
		
		shell.getDisplay().syncExec(run);
		return result[0];
	}
}
