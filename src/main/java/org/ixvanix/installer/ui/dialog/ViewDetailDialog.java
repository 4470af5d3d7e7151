/*
 * Read-only, scrollable text dialog that shows either a UTF-8 file or a given message, with the
 * alignment the caller passes. The constructor picks the size: 800 by 600, or 480 by 320 when the
 * message has at most ten lines. getInitialSize returns that size. createDialogArea places a
 * wrapping StyledText inside a vertical ScrolledComposite and shows the file when it exists,
 * otherwise msg. The Cancel button is suppressed, so the default bar keeps only OK.
 */
package org.ixvanix.installer.ui.dialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.logging.log4j.Logger;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.installer.util.Log;

public class ViewDetailDialog extends Dialog {

	private static final int LICENSE_TEXT_MARGIN = 10;
	private String title;
	private File readFile;
	private String msg;
	private int swtAlign;
	private int width = 800;
	private int height = 600;

	private static final Logger logger = Log.getLogger(ViewDetailDialog.class);

	public ViewDetailDialog(Shell parentShell, String title, File readFile, String msg, int swtAlign) {
		super(parentShell);
		setShellStyle(SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
		this.title = title;
		this.readFile = readFile;
		this.msg = msg;
		this.swtAlign = swtAlign;
		// The size depends only on msg, even when a file is shown instead. For example, "a\nb\nc"
		// splits into 3 lines, giving 480 by 320, while 11 lines keep 800 by 600.
		if(msg != null && msg.length() > 0) {
			String[] split = msg.split("\n");
			if(split != null && split.length <= 10) {
				width = 480;
				height = 320;
			}
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new FillLayout());
		
		getShell().setText(title);
		ScrolledComposite sc = new ScrolledComposite(container, SWT.BORDER | SWT.V_SCROLL);
		Composite composite = new Composite(sc, SWT.NONE);
		composite.setLayout(new FillLayout(SWT.VERTICAL));
		
		// swtAlign is combined with the other style bits, for example SWT.LEFT or SWT.CENTER.
		StyledText textArea = new StyledText(composite, SWT.MULTI | swtAlign | SWT.WRAP);
		if(readFile != null && readFile.exists()) {
			StringBuilder sb = makeViewString(readFile);
			textArea.setText(sb.toString());
		} else {
			textArea.setText(msg);
		}
		// Left, top and bottom margins are 10, and the right margin is 10 + 20 = 30.
		textArea.setMargins(LICENSE_TEXT_MARGIN, LICENSE_TEXT_MARGIN, LICENSE_TEXT_MARGIN+20, LICENSE_TEXT_MARGIN);
		textArea.setEditable(false);
		textArea.setCaret(null);
		sc.setContent(composite);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);
		// Measures the content at the dialog's width, so the wrapped text's height sets the scroll
		// range.
		sc.setMinSize(composite.computeSize(width, SWT.DEFAULT));		
		return parent;
	}
	
	/**
	 * Reads line by line and appends "\n" after each line, so every line ends with "\n", the last
	 * one included. After a read error, whatever was read so far is returned, possibly empty. The
	 * reader is closed in the finally block.
	 */
	private StringBuilder makeViewString(File license) {
		BufferedReader bufferedReader = null;
		StringBuilder sb = new StringBuilder();
		String read = "";
		
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(license),"UTF-8"));
			while ((read = bufferedReader.readLine()) != null) {
				sb.append(read+"\n");
			}
		} catch (FileNotFoundException e) {
			logger.throwing(e);
		} catch (IOException e) {
			logger.throwing(e);
		}
		finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					logger.throwing(e);
				}
			}
		}
		return sb;
	}
	
	@Override
	protected Button createButton(Composite parent, int id, String label, boolean defaultButton) {
		// Returning null for CANCEL_ID leaves the default button bar with OK only.
		if (id == IDialogConstants.CANCEL_ID) return null;
		return super.createButton(parent, id, label, defaultButton);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(width, height);
	} 
}
