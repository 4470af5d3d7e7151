/*
 * Shows blocking SWT message boxes that check the Java runtime before installing, and opens a JDK
 * download page in the system browser when the user picks a button other than the one returning 1.
 * checkingJava chains the checks: an installed OpenJDK that PlatformUtil reports unusable brings
 * up the first dialog, and the version check runs only if the result is still true. Each dialog
 * runs on the UI thread through syncExec and stores its answer in a static field, which the
 * calling method reads once syncExec returns.
 */
package org.ixvanix.installer.ui.wizard;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.logging.log4j.Logger;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.installer.ui.custom.UIResource;
import org.ixvanix.installer.ui.dialog.CustomMessageBoxDialog;
import org.ixvanix.installer.util.PlatformUtil;

public class UiInitializeUtil {
	/**
	 * Static because the anonymous Runnable cannot assign a local of the enclosing method; every
	 * call overwrites it.
	 */
	private static boolean openJdkResult = false;
	private static UIResource uiResource = new UIResource();

	public static boolean displayOpenJDKWarningMsgBox(Logger logger) {
		final Display display = Display.getDefault();
		// syncExec blocks the calling thread until run() finishes on the UI thread, so the field
		// is already set when the return below reads it.
		display.syncExec(new Runnable() {
			public void run() {
				// A temporary shell parents the dialog and is disposed once the dialog closes, so
				// each call leaves no window behind.
				Shell shell = new Shell(display);
				CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(shell, uiResource, "Installer",
						"OpenJDK is installed.\nThe Installer and Tizen Studio do not support the OpenJDK on current OS version.\n\n" +
						"You must install the Oracle JDK 8 or later.\nPlease go to 'http://www.oracle.com/technetwork/java/javase/downloads' and download a JDK.\nDo you want to visit?",
						CustomMessageBoxDialog.DialogType.WARNING, false);
				int ret = dialog.open();
				// Any return value other than 1 takes the browse path; only 1 takes the stop path.
				if (ret != 1) {
					logger.trace("OpenJDK is installed. - User select continue to install.");
					// Without Desktop support no browser opens and nothing reports it; the result
					// is set the same way either way.
					if (Desktop.isDesktopSupported()) {
						try {
							Desktop.getDesktop().browse(new URI("http://www.oracle.com/technetwork/java/javase/downloads"));
						} catch (IOException e) {
							e.printStackTrace();
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
					// Both branches assign false, so this method returns false whichever button is
					// chosen.
					openJdkResult = false;
				} else {
					logger.trace("OpenJDK is installed. - User select stop to install.");
					openJdkResult = false;
				}
				shell.dispose();
			}
		});

		return openJdkResult;
	}

	private static boolean javaVersionResult = false;

	public static boolean displayJavaVersionWarningMsgBox(Logger logger) {
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				Shell shell = new Shell(display);
				CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(shell, uiResource, "Installer",
						"Java Development Kit (JDK) is not installed on your computer, or the environment variables related to it are incorrect.\n\n" +
						"To use the Tizen Studio, you need to install the JDK 8 or later.\n" +
						"Please go to 'http://www.oracle.com/technetwork/java/javase/downloads' and download a JDK.\n\nDo you want to visit?",
						CustomMessageBoxDialog.DialogType.NOTIFY_YES, false);
				int ret = dialog.open();
				if (ret != 1) {
					logger.trace("Installed java version is under 1.8. - User move download url.");
					if (Desktop.isDesktopSupported()) {
						try {
							Desktop.getDesktop().browse(new URI("http://www.oracle.com/technetwork/java/javase/downloads"));
						} catch (IOException e) {
							e.printStackTrace();
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
					javaVersionResult = false;
				} else {
					logger.trace("Installed java version is under 1.8. - User select stop to install.");
					javaVersionResult = false;
				}
				shell.dispose();
			}
		});
		return javaVersionResult;
	}

	/**
	 * Starts from false; each branch either sets true or takes a dialog's answer. Example: OpenJDK
	 * installed but not available gives false from the first dialog, so the method returns before
	 * the version check.
	 */
	public static boolean checkingJava(Logger logger) {
		logger.trace("Checking java");
		boolean result = false;

		if (PlatformUtil.isInstalledOpenJDK()) {
			logger.trace("OpenJDK is installed.");
			if (PlatformUtil.isAvailOpenJDK()) {
				logger.trace("OpenJDK available.");
				result = true;
			} else {
				logger.trace("Do not using OpenJDK.");
				result = UiInitializeUtil.displayOpenJDKWarningMsgBox(logger);
			}
		} else {
			logger.trace("Current java is working java - not open jdk");
			result = true;
		}

		if (!result) {
			return result;
		}

		// Reached only when the OpenJDK step left result true.
		if (PlatformUtil.isUnderJava8(logger)) {
			logger.trace("Installed java version is under 1.8.");
			result = UiInitializeUtil.displayJavaVersionWarningMsgBox(logger);
		} else {
			logger.trace("Current java is working java version - not java 1.8");
			result = true;
		}

		return result;
	}

	/**
	 * Starts true, but each call to the method below overwrites it before returning it.
	 */
	private static boolean isCorrectJavaPath = true;

	/**
	 * The passed string is shown as the whole dialog message; returns false when the dialog
	 * returns 1, true otherwise.
	 */
	public static boolean displayJavaPathIncorrectWarningMsgBox(final String correctJavaSystemPath, Logger logger) {
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			public void run() {
				Shell shell = new Shell(display);
				CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(shell, uiResource, "Installer",
						correctJavaSystemPath, CustomMessageBoxDialog.DialogType.NOTIFY_YES, false);
				int ret = dialog.open();
				if (ret == 1) {
					isCorrectJavaPath = false;
				} else {
					isCorrectJavaPath = true;
				}
				shell.dispose();
			}
		});
		return isCorrectJavaPath;
	}
}
