/*
 * Opens the information, detail, message and progress dialogs on a throwaway parent shell, and
 * checks their titles, texts and images. open turns off block-on-open, so the test thread goes on
 * while the dialog shows; the test reads it with TestImage.texts and then closes it. controller
 * builds a window-mode controller from the standard image and shuts its extract thread down at
 * once. The parent is made per test instance and disposed after each test, which also disposes any
 * dialog shell it still owns.
 */
package org.ixvanix.installer.ui.dialog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.installer.TestImage;
import org.ixvanix.installer.cli.CLIOptions;
import org.ixvanix.installer.cli.Initializer;
import org.ixvanix.installer.core.Config;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.ui.custom.UIResource;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The dialogs that no page opens still open with their images, fonts and texts.
 */
class DialogsTest {
	private final Shell parent = new Shell(Display.getDefault());
	private final UIResource uiResource = new UIResource();

	private static Shell open(Dialog dialog) {
		// Without this, open would run its own event loop until the dialog closed, and the test
		// could not inspect it.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog.getShell();
	}

	private static InstallController controller() throws Exception {
		TestImage.writeStandardImage(0);
		CLIOptions options = new CLIOptions();
		Initializer.loadCmdArgs(new String[0], options);
		InstallController controller = new InstallController(false, new Config(), options);
		controller.shutdownExtractThread();
		return controller;
	}

	@Test
	void informationDialogsShowTheVersion() throws Exception {
		InstallController controller = controller();

		Shell custom = open(new CustomInformationDialog(parent, uiResource, controller));
		assertEquals("Installation Information", custom.getText());
		assertTrue(TestImage.texts(custom).contains("Installer Version : 1.2.3"));
		// The custom dialog's first inner control must carry a background image, so its image
		// resource was loaded as well as its texts.
		assertNotNull(((Composite) custom.getChildren()[0]).getChildren()[0].getBackgroundImage());
		custom.close();

		Shell plain = open(new InformationDialog(parent, uiResource, controller));
		assertEquals("Installation Information", plain.getText());
		assertTrue(TestImage.texts(plain).contains("Installer Version : 1.2.3"));
		plain.close();
	}

	@Test
	void viewDetailShowsTheFileOrElseTheMessage() throws Exception {
		File file = new File(TestImage.home(), "detail.txt");
		TestImage.write(file, "line one\nline two");

		Shell withFile = open(new ViewDetailDialog(parent, "Detail", file, "fallback", SWT.LEFT));
		assertEquals("Detail", withFile.getText());
		// The file has no trailing line break but the expected text ends with one, so each line
		// shows up followed by its own newline.
		assertTrue(TestImage.texts(withFile).contains("line one\nline two\n"));
		withFile.close();

		// A file that does not exist makes the dialog show the given message instead.
		Shell withMessage = open(new ViewDetailDialog(parent, "Detail", new File(TestImage.home(), "missing"), "fallback", SWT.LEFT));
		assertTrue(TestImage.texts(withMessage).contains("fallback"));
		withMessage.close();
	}

	@Test
	void messageBoxReturnsTheButtonPressed() {
		Display display = Display.getDefault();
		// showDlg blocks in its own loop, so the key is queued beforehand. One second later the
		// timer posts Enter down and up, and the box answers with OK.
		parent.open();
		display.timerExec(1000, () -> {
			Event key = new Event();
			key.type = SWT.KeyDown;
			key.character = SWT.CR;
			key.keyCode = SWT.CR;
			display.post(key);
			key.type = SWT.KeyUp;
			display.post(key);
		});

		assertEquals(MessageBoxDlg.OK, MessageBoxDlg.showDlg(parent, "Installer", "Done", MessageBoxDlg.DialogType.INFO, true));
	}

	@Test
	void aProgressTaskThatFailsStillClosesTheDialog() {
		Display display = Display.getDefault();
		// Should the dialog hang, it is disposed, so that the test fails instead of waiting.
		boolean[] hung = { false };
		Runnable guard = () -> {
			hung[0] = true;
			for (Shell shell : parent.getShells()) {
				shell.dispose();
			}
		};
		// Ten seconds is the limit before the guard disposes every child shell of the parent.
		display.timerExec(10000, guard);

		// The task throws at once, and run must catch it, close its dialog and return null rather
		// than rethrow.
		Boolean result = new CustomProgressDialog(parent, "Task", uiResource).run(monitor -> {
			throw new IllegalStateException("failed");
		});

		// A delay of -1 cancels the pending guard, so it cannot fire after the test.
		display.timerExec(-1, guard);
		assertNull(result);
		assertFalse(hung[0]);
	}

	@AfterEach
	void closeParent() {
		parent.dispose();
	}
}
