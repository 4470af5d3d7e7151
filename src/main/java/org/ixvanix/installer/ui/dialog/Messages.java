/*
 * Fixed English dialog strings; INSTALLER_INFO_TOOLTIP takes the version through %s.
 */
package org.ixvanix.installer.ui.dialog;

public class Messages {
	public static final String INITIALIZING = "Initializing..."; //$NON-NLS-1$
	public static final String INSTALLER_INFO_TOOLTIP = "Installer Version : %s";
	public static final String INFORMATION_DIALOG_TITLE = "Installation Information";
}
