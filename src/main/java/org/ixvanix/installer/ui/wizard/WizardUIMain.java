/*
 * Runs the installer in graphical mode. main loads Config, opens the log, reads command-line
 * options and optionally checks Java, and then startUp builds the InstallController under a
 * progress dialog. After that it opens the wizard window and runs the SWT event loop until the
 * window's shell is disposed. The static installController and uiResource are shared by main,
 * startUp and showErrorMessage. Early failures exit with -1, while after the wizard runs the
 * finally block closes the window, disposes the display and exits with ErrorController's exit
 * code.
 */
package org.ixvanix.installer.ui.wizard;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.installer.cli.CLIOptions;
import org.ixvanix.installer.cli.Initializer;
import org.ixvanix.installer.core.Config;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.exception.ErrorController;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.ui.custom.CallableWithMonitor;
import org.ixvanix.installer.ui.custom.UIResource;
import org.ixvanix.installer.ui.dialog.CustomMessageBoxDialog;
import org.ixvanix.installer.ui.dialog.CustomProgressDialog;
import org.ixvanix.installer.util.CocoaUtil;
import org.ixvanix.installer.util.Log;
import org.ixvanix.installer.util.PathUtil;
import org.ixvanix.installer.util.PlatformUtil;

public class WizardUIMain {
	/**
	 * Null until main fetches it after Log.open, so startUp must run after that point.
	 */
	private static Logger logger = null;
	/**
	 * Set by startUp only when construction succeeds; otherwise it stays null.
	 */
	private static InstallController installController = null;
	/**
	 * Still null when a Config error is shown, because it is created later in main.
	 */
	private static UIResource uiResource;

	public static void main(String[] args) {
		// initDisplay runs only on Windows, before any other display work.
		if (PlatformUtil.isWindows()) {
			initDisplay();
		}
		Config config = null;
		try {
			config = new Config();
		} catch (IMFatalException e) {
			showMessageBoxWithError(e);
			// The exit is required here, because Log.open below dereferences config.
			System.exit(-1);
		}

		Log.open(config);
		Log.LogTitle("Installer UI mode start");

		Log.LogInfo("\n" + PlatformUtil.getPlatformInfo());
		Log.LogInfo("Directory of running Installer : " + PathUtil.getCurrentDir());

		logger = Log.getLogger(WizardUIMain.class);
		logger.trace("Initializing start.");

		CLIOptions options = new CLIOptions();
		// options has to be loaded from args before NO_JAVA_CHECK is read below.
		Initializer.loadCmdArgs(args, options);

		uiResource = new UIResource();
		// Mac setup runs after uiResource exists and before any window is built.
		if (PlatformUtil.isMacOS()) {
			logger.trace("Initializing MAC Application...");
			initializeAppForMacOS();
		}

		// NO_JAVA_CHECK skips the check. Leaving here or at the success check below bypasses the
		// finally block, so the display is disposed and the error exit code set here.
		if (!options.getOptionsBoolean(CLIOptions.OPTIONS_BOOLEAN.NO_JAVA_CHECK) && !UiInitializeUtil.checkingJava(logger)) {
			// Java check failed
			disposeDisplay();
			System.exit(-1);
		}
		// startUp does not throw for controller errors; it records them in ErrorController, which
		// the next check reads.
		startUp(config, options, uiResource);
		logger.trace("Initializing finished.");
		logger.trace("Start installation.");

		// A failed startUp leaves installController null, so the wizard is never built without
		// one.
		if (ErrorController.checkInstallationSuccess() == false) {
			disposeDisplay();
			System.exit(-1);
		}

		WizardDefaultWindow wizardWindow = null;
		try {
			wizardWindow = new WizardDefaultWindow(installController, uiResource);

			logger.trace("before wizardWindow.run()");
			wizardWindow.run();

			Shell shell = wizardWindow.getShell();
			shell.pack();
			shell.open();

			// readAndDispatch returns false when no event is waiting, and the thread then sleeps
			// until one arrives. A Throwable from a handler is logged and the loop keeps running,
			// so one failing event does not end the installer.
			while (!shell.isDisposed()) {
				try {
					if (!shell.getDisplay().readAndDispatch()) {
						shell.getDisplay().sleep();
					}
				} catch (Throwable e) {
					logger.throwing(e);
				}
			}
			logger.trace("after wizardWindow.run()");
		} catch (Exception e) {
			logger.error(WizardUIMain.class.getName() + " => " + e.getMessage());
			logger.throwing(e);
			showErrorMessage(e.getMessage());
		} finally {
			logger.trace("Finish installation.");
			logger.trace("Installation result : " + ErrorController.checkInstallationSuccess());

			if (installController != null) {
				logger.trace("************************** Performance result **************************");
				logger.trace("Installer initializing time : " + installController.getInitializeTime());
				logger.trace("Installer total unzip time : " + installController.getTotalUnzipTime());
				logger.trace("************************** Performance result **************************");
			}

			Log.LogTitle("Installer is finished.");

			// UIMain will close quitely
			closeQuitely(wizardWindow);
			disposeDisplay();
			// Because it exits from inside finally, the process also ends this way when an Error
			// escapes the try.
			System.exit(ErrorController.getExitCode());
		}
	}

	/**
	 * Display.getDefault creates a display if none exists, so calling this with no display creates
	 * one and then disposes it.
	 */
	public static void disposeDisplay() {
		Display display = Display.getDefault();
		if (display != null && !display.isDisposed()) {
			display.dispose();
		}
	}

	private static void initializeAppForMacOS() {
		// These properties are set before the menu items are hidden. syncExec runs the Runnable on
		// the display's thread and waits for it to finish.
		System.setProperty("apple.laf.useScreenMenuBar", "true");
		System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Installer");

		// Hide Preference Menu item and About Menu item
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				new CocoaUtil().hidePreferencesAndAboutMenuItems();
			}
		});
	}

	private static void closeQuitely(WizardDefaultWindow wizardWindow) {
		// After a normal close the shell is already disposed, so nothing happens here and
		// disposeDisplay does the cleanup.
		if (wizardWindow != null && wizardWindow.getShell() != null && wizardWindow.getShell().isDisposed() == false) {
			// Taken before the shell is disposed, since a disposed shell no longer gives it.
			Display display = wizardWindow.getShell().getDisplay();
			if (wizardWindow.getShell().isDisposed() == false) {
				wizardWindow.getShell().dispose();
			}
			if (display.isDisposed() == false) {
				display.dispose();
			}
		}
	}

	private static void initDisplay() {
		// The display is created and then closed again, so a later Display.getDefault makes a new
		// one.
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.dispose();
		display.close();
	}

	private static void showMessageBoxWithError(Exception e) {
		String defaultMsg = "Installer will not work.\n";
		// An exception message of missing file gives: Installer will not work.\n"missing file".
		String msg = defaultMsg + "\"" + e.getLocalizedMessage() + "\"";

		showErrorMessage(msg);
	}

	private static void showErrorMessage(final String msg) {
		final Display display = Display.getDefault();
		// This blocks until the dialog is closed. The temporary shell parents the dialog and is
		// disposed afterwards.
		display.syncExec(new Runnable() {
			@Override
			public void run() {
				Shell shell = new Shell(display);
				CustomMessageBoxDialog dialog = new CustomMessageBoxDialog(shell, uiResource, "Installer", msg, CustomMessageBoxDialog.DialogType.ERROR, false);
				dialog.open();
				shell.dispose();
			}
		});
	}

	/**
	 * Creates the InstallController under a progress dialog. Errors do not propagate; they set the
	 * failure flag, show a dialog and leave installController null.
	 */
	private static void startUp(final Config config, final CLIOptions options, final UIResource uiResource) {
		logger.info("Installer init start");
		// initShell parents the progress dialog and is closed in finally, whether run returns or
		// throws.
		final Shell initShell = new Shell(Display.getDefault());

		try {
			CustomProgressDialog progressBar = new CustomProgressDialog(initShell, null, uiResource);
			progressBar.run(new CallableWithMonitor<Boolean>() {

				@Override
				public Boolean call(IProgressMonitor monitor) throws Exception {
					// Returns true on every path, so the outcome is read from ErrorController, not
					// from this value.
					try {
						monitor.beginTask("Initializing...", IProgressMonitor.UNKNOWN);
						installController = new InstallController(false, config, options);
						// The flag becomes true only after the controller has been built.
						ErrorController.setInstallationSuccess(true);
					} catch (IMFatalException e) {
						logger.error(WizardUIMain.class.getName() + " => " + e.getMessage());
						ErrorController.setInstallationSuccess(false);
						showMessageBoxWithError(e);
					} catch (Exception e) {
						logger.error(WizardUIMain.class.getName() + " => " + e.getMessage());
						ErrorController.setInstallationSuccess(false);
						showMessageBoxWithError(e);
					} finally {
						monitor.done();
					}
					return true;
				}
			});
		} catch (IMFatalException e) {
			// An IMFatalException from the dialog itself is passed on after finally has closed
			// initShell.
			throw e;
		} finally {
			initShell.close();
		}
		logger.info("Installer init end");
	}

}
