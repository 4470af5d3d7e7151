/*
 * Opens the installer's wizard window on real SWT widgets and moves through it by firing listener
 * events directly. pumpUntil runs the event loop until a page, label or file shows the expected
 * state. open parses arguments, builds the controller kept in the field and shows the window.
 * Tests reach the pages through the stack in the shell's first child, and shows tells which page
 * is on top. Dialogs the window opens are answered by pressLater, queued before the action that
 * opens them. Each test writes its own image first.
 */
package org.ixvanix.installer.ui.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.ixvanix.installer.TestImage;
import org.ixvanix.installer.cli.CLIOptions;
import org.ixvanix.installer.cli.Initializer;
import org.ixvanix.installer.core.Config;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.exception.ErrorController;
import org.ixvanix.installer.ui.custom.UIResource;
import org.junit.jupiter.api.Test;

/**
 * Runs the wizard window as WizardUIMain opens it, under Xvfb, and clicks through its pages.
 */
class WizardTest {
	/**
	 * All windows and timers share the default display, driven from the test's own thread.
	 */
	private final Display display = Display.getDefault();
	/**
	 * The default install and data folders that the controller derives from the test home.
	 */
	private final File sdk = new File(TestImage.home(), "sdk");
	private final File data = new File(TestImage.home(), "sdk-data");

	/**
	 * Set by open, so tests can check the Config behind the window.
	 */
	private InstallController controller;

	private WizardDefaultWindow open(String... args) {
		CLIOptions options = new CLIOptions();
		Initializer.loadCmdArgs(args, options);
		controller = new InstallController(false, new Config(), options);
		WizardDefaultWindow window = new WizardDefaultWindow(controller, new UIResource());
		// run builds the window, and the shell is packed and shown here; from then on events only
		// move when the test calls pumpUntil.
		window.run();
		window.getShell().pack();
		window.getShell().open();
		return window;
	}

	/**
	 * Runs the event loop until the condition holds; false after 60 s. As in WizardUIMain, an
	 * error from one event does not stop the loop.
	 */
	private boolean pumpUntil(BooleanSupplier condition) throws InterruptedException {
		// The deadline is only checked between events, so one long event can overrun it.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				// readAndDispatch returns false when no event was waiting, and the 10 ms sleep
				// keeps the loop from spinning.
				if (!display.readAndDispatch()) {
					Thread.sleep(10);
				}
			} catch (RuntimeException e) {
				// logged by WizardUIMain; nothing to do here
			}
		}
		return true;
	}

	private static Composite pages(WizardDefaultWindow window) {
		// The shell's first child holds every page in a StackLayout.
		return (Composite) window.getShell().getChildren()[0];
	}

	/**
	 * Returns the first page of that type among the stack's children, or null, whether or not it
	 * is the page shown.
	 */
	private static <T> T page(WizardDefaultWindow window, Class<T> type) {
		for (Control control : pages(window).getChildren()) {
			if (type.isInstance(control)) {
				return type.cast(control);
			}
		}
		return null;
	}

	private static boolean shows(WizardDefaultWindow window, Class<?> type) {
		// A page counts as shown only when it is the layout's top control.
		return type.isInstance(((StackLayout) pages(window).getLayout()).topControl);
	}

	/**
	 * Presses, half a second later, the button of that text in the dialog open by then.
	 */
	private void pressLater(final String buttonText) {
		// The timer walks all shells but skips those without a parent, so only a dialog's button
		// is pressed. If no such button is found by then, nothing happens.
		display.timerExec(500, () -> {
			for (Shell shell : display.getShells()) {
				Control button = shell.getParent() == null ? null
						: find(shell, control -> control instanceof Button && buttonText.equals(((Button) control).getText()));
				if (button != null) {
					button.notifyListeners(SWT.Selection, new Event());
					return;
				}
			}
		});
	}

	/**
	 * The first control under parent that matches, depth first.
	 */
	private static Control find(Composite parent, Predicate<Control> match) {
		for (Control control : parent.getChildren()) {
			// A child is tested before its own children, and its whole subtree before later
			// siblings.
			Control found = match.test(control) ? control
					: control instanceof Composite ? find((Composite) control, match) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private WizardDefaultWindow openAndClickInstall() throws InterruptedException {
		WizardDefaultWindow window = open();
		// A plain open starts on the licence page.
		assertTrue(shows(window, WizardLicensePage.class));
		// Sending Selection runs the button's listeners without a real click.
		page(window, WizardLicensePage.class).firstButton.notifyListeners(SWT.Selection, new Event());
		WizardReadyPage ready = page(window, WizardReadyPage.class);
		// Events are pumped until the ready page shows its heading.
		assertTrue(pumpUntil(() -> ready.infoLabel.getText().equals("Installation Settings")));
		// The ready page's install button reacts to MouseUp, not Selection, so that is the event
		// fired here.
		ready.firstButton.notifyListeners(SWT.MouseUp, new Event());
		// The switch to the installing page happens inside the listener, with no pumping needed.
		assertTrue(shows(window, WizardInstallingPage.class));
		return window;
	}

	@Test
	void installsFromTheLicensePageToTheCompletedPage() throws Exception {
		TestImage.writeStandardImage(0);
		WizardDefaultWindow window = openAndClickInstall();
		// The title comes from the TITLE file, Test SDK, followed by Installer.
		assertEquals("Test SDK Installer", window.getShell().getText());
		assertTrue(TestImage.texts(page(window, WizardLicensePage.class)).contains("TEST LICENSE TEXT"));

		assertTrue(pumpUntil(() -> shows(window, WizardCompletedPage.class)));
		// The completed page counts down, starts the package manager and closes the window.
		assertTrue(pumpUntil(() -> window.getShell().isDisposed()));

		assertTrue(ErrorController.checkInstallationSuccess());
		assertTrue(TestImage.read(new File(sdk, "sdk.info")).contains("SDK_DATA_PATH=" + data));
		assertTrue(new File(sdk, "bin/tool").canExecute());
		assertTrue(data.isDirectory());
		// extra-a is the (ui) package, so a window install keeps it.
		assertTrue(TestImage.read(new File(sdk, ".info/postinstallpkg.list")).contains("extra-a"));
		assertTrue(new File(TestImage.home(), ".local/share/applications/sdk-tool.desktop").exists());
		// The install also copies a font into the home's fonts folder.
		assertTrue(new File(TestImage.home(), ".local/share/fonts/OpenSans-Bold.ttf").exists());
		// The package manager script touches started in its working folder, so the file appears
		// under package-manager only if it ran there.
		assertTrue(pumpUntil(() -> new File(sdk, "package-manager/started").exists()));
	}

	@Test
	void finishWithTheBoxCheckedStartsThePackageManager() throws Exception {
		TestImage.writeStandardImage(0);
		// The image is replaced by one holding only the package-manager script, without the
		// standard image's .info files.
		TestImage.writeZip(new File(TestImage.workDir(), TestImage.IMAGE_NAME),
				"package-manager/package-manager.bin", 0100755, "#!/bin/sh\ntouch started\n");
		WizardDefaultWindow window = openAndClickInstall();
		WizardCompletedPage completed = page(window, WizardCompletedPage.class);
		assertTrue(pumpUntil(() -> completed.infoLabel.getText().equals("Installation Complete")));

		// The second button finishes, and the window is disposed inside the listener itself.
		completed.secondButton.notifyListeners(SWT.Selection, new Event());

		assertTrue(window.getShell().isDisposed());
		assertTrue(pumpUntil(() -> new File(sdk, "package-manager/started").exists()));
	}

	@Test
	void cancelWhileInstallingRemovesTheFiles() throws Exception {
		// 500 filler files of 200,000 bytes, about 100 MB, keep extraction running long enough to
		// cancel it midway.
		TestImage.writeStandardImage(500);
		WizardDefaultWindow window = openAndClickInstall();
		// The filler entries' data folder appearing shows that extraction is under way.
		assertTrue(pumpUntil(() -> new File(sdk, "data").exists()));

		// Yes is queued before close, because closing during the install asks for confirmation in
		// a dialog.
		pressLater("Yes");
		window.getShell().close();

		WizardFailPage fail = page(window, WizardFailPage.class);
		assertTrue(pumpUntil(() -> shows(window, WizardFailPage.class) && fail.infoLabel.getText().equals("Installation Canceled")));
		// Two more seconds of pumping let the cleanup after the cancel finish before the folders
		// are checked.
		long settled = System.currentTimeMillis() + 2000;
		pumpUntil(() -> System.currentTimeMillis() > settled);
		assertEquals(ErrorController.ErrorCode.INSTALLATION_CANCEL, ErrorController.getErrorCode());
		assertFalse(sdk.exists());
		assertFalse(data.exists());

		// On the fail page the second button closes the window.
		fail.secondButton.notifyListeners(SWT.Selection, new Event());
		assertTrue(window.getShell().isDisposed());
	}

	@Test
	void theReadyPageRefusesTheDataFolderAsSdkFolder() throws Exception {
		TestImage.writeStandardImage(0);
		WizardDefaultWindow window = open();
		page(window, WizardLicensePage.class).firstButton.notifyListeners(SWT.Selection, new Event());
		WizardReadyPage ready = page(window, WizardReadyPage.class);
		assertTrue(pumpUntil(() -> ready.infoLabel.getText().equals("Installation Settings")));
		// The SDK field is found by its content, the default sdk path.
		Text sdkText = (Text) find(ready, control -> control instanceof Text && sdk.getPath().equals(((Text) control).getText()));

		sdkText.setText(data.getPath());
		// setText does not fire FocusOut, so the event is sent by hand to make the page check the
		// new value.
		sdkText.notifyListeners(SWT.FocusOut, new Event());
		assertFalse(controller.getConfig().isAvaliableInstallDirectory());
		// Install is pressed with the data folder as SDK folder. The refusal dialog is answered
		// with OK, and the ready page stays shown.
		pressLater("OK");
		ready.firstButton.notifyListeners(SWT.MouseUp, new Event());
		assertTrue(shows(window, WizardReadyPage.class));

		sdkText.setText(sdk.getPath());
		sdkText.notifyListeners(SWT.FocusOut, new Event());
		assertTrue(controller.getConfig().isAvaliableInstallDirectory());

		// A refused SDK folder leaves no SDK location to compare the data folder with.
		Text dataText = (Text) find(ready, control -> control instanceof Text && data.getPath().equals(((Text) control).getText()));
		sdkText.setText("/tmp/outside-home");
		sdkText.notifyListeners(SWT.FocusOut, new Event());
		dataText.setText(new File(TestImage.home(), "other-data").getPath());
		dataText.notifyListeners(SWT.FocusOut, new Event());
		assertTrue(controller.getConfig().isAvaliableDataDirectory());
		// Closing asks for confirmation, answered Yes, so no window is left open after the test.
		pressLater("Yes");
		window.getShell().close();
	}

	@Test
	void automaticInstallClosesItselfOnTheCompletedPage() throws Exception {
		TestImage.writeStandardImage(0);
		// With --accept-license the window opens directly on the installing page.
		WizardDefaultWindow window = open("--accept-license");
		assertTrue(shows(window, WizardInstallingPage.class));

		assertTrue(pumpUntil(() -> window.getShell().isDisposed()));
		assertTrue(new File(sdk, "sdk.info").exists());
		// Post-install packages remain, so the package manager is started before the close.
		assertTrue(pumpUntil(() -> new File(sdk, "package-manager/started").exists()));
	}

	@Test
	void anUnusableDirectoryInAutomaticModeEndsOnTheFailPage() throws Exception {
		TestImage.writeStandardImage(0);
		// A foreign file makes the default folder unusable, so automatic mode goes straight to the
		// fail page.
		TestImage.write(new File(sdk, "someone-elses-file"), "x");
		WizardDefaultWindow window = open("--accept-license");
		assertTrue(shows(window, WizardFailPage.class));

		WizardFailPage fail = page(window, WizardFailPage.class);
		assertTrue(pumpUntil(() -> fail.infoLabel.getText().equals("Installation has been failed!")));
		// The fail page shows the message that ErrorController holds.
		assertTrue(TestImage.texts(fail).contains(ErrorController.getErrorMessage()));
		assertEquals(-1, ErrorController.getExitCode());
		// With no one to click, the failed automatic run closes the window by itself.
		assertTrue(pumpUntil(() -> window.getShell().isDisposed()));
	}

	@Test
	void theInfoButtonShowsTheVersionWhileHovered() throws Exception {
		TestImage.writeStandardImage(0);
		WizardDefaultWindow window = open();
		WizardLicensePage license = page(window, WizardLicensePage.class);
		// The tooltip is the info button's next sibling, hidden until the pointer enters.
		Control toolTip = license.infoButton.getParent().getChildren()[1];
		assertFalse(toolTip.getVisible());

		license.infoButton.notifyListeners(SWT.MouseEnter, new Event());
		assertTrue(toolTip.getVisible());
		license.infoButton.notifyListeners(SWT.MouseExit, new Event());
		assertFalse(toolTip.getVisible());

		pressLater("Yes");
		// Closing asks for confirmation, answered Yes above, so the shell is disposed right away.
		window.getShell().close();
		assertTrue(window.getShell().isDisposed());
	}
}
