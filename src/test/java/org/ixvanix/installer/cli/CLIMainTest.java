/*
 * Drives the console installer end to end. It swaps System.in for a fixed set of answers and
 * System.out for a byte buffer, then calls CLIMain.run with the given arguments. Each test then
 * checks the exit code, the printed text and the files left under the test home. Every test starts
 * from a freshly written standard image with an emptied home, and the real console streams are put
 * back after each test so later output goes to the console again. printed only means something
 * after run, because run is what points the output at the buffer.
 */
package org.ixvanix.installer.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.ixvanix.installer.TestImage;
import org.ixvanix.installer.common.ISDKInstallerConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CLIMainTest {
	/**
	 * The real console streams, captured when the test instance is made so that restoreConsole can
	 * put them back.
	 */
	private final InputStream in = System.in;
	private final PrintStream out = System.out;
	/**
	 * Collects everything printed during one test; JUnit makes a new instance per test by default,
	 * so the buffer starts empty each time.
	 */
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

	@BeforeEach
	void writeImage() throws Exception {
		TestImage.writeStandardImage(0);
	}

	@AfterEach
	void restoreConsole() {
		System.setIn(in);
		System.setOut(out);
	}

	private int run(String input, String... args) {
		// All answers are fixed before the run and read one line at a time, so each newline in
		// input ends one answer.
		System.setIn(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)));
		System.setOut(new PrintStream(printed, true));
		return CLIMain.run(args);
	}

	private String printed() {
		return new String(printed.toByteArray(), StandardCharsets.UTF_8);
	}

	private static File home(String name) {
		return new File(TestImage.home(), name);
	}

	@Test
	void interactiveInstallAsksAndInstallsToTheTypedDirectory() throws Exception {
		// read the licence (after one wrong answer), agree, refuse the default, type a directory
		// outside home (refused), then one under home.
		String answers = "maybe\ny\n\nn\n/tmp/outside\ny\n\n~/typed-sdk\ny\n";

		// The answers are maybe, y, an empty line, n, /tmp/outside, y, another empty line,
		// ~/typed-sdk and y; the empty lines are why the empty-input message is expected below.
		assertEquals(ISDKInstallerConstants.EXITCODE_NORMAL, run(answers));

		String printed = printed();
		assertTrue(printed.contains(Messages.MSG_CLI_SELECT_Y_OR_NO));
		assertTrue(printed.contains("TEST LICENSE TEXT"));
		assertTrue(printed.contains("The destination directory must start with user home directory."));
		assertTrue(printed.contains(Messages.ERROR_EMPTY_INPUT));
		assertTrue(printed.contains("=> bin/tool"));
		// sdk.info holds both paths, and the data path is the typed install path with -data
		// appended, here typed-sdk-data.
		assertEquals("SDK_INSTALLED_PATH=" + home("typed-sdk") + "\nSDK_DATA_PATH=" + home("typed-sdk-data") + "\n",
				TestImage.read(new File(home("typed-sdk"), "sdk.info")));
		assertTrue(home("typed-sdk-data").isDirectory());
		assertTrue(new File(home("typed-sdk"), "bin/tool").canExecute());
		// extra-b is marked (cli) in the image's C-postinstall line, so a console install keeps it
		// in the list.
		assertTrue(TestImage.read(new File(home("typed-sdk"), ".info/postinstallpkg.list")).contains("extra-b"));
		// The default folder must stay absent, showing that the typed answer replaced it.
		assertFalse(home("sdk").exists());
	}

	@Test
	void acceptLicenseInstallsToTheDefaultWithoutQuestions() throws Exception {
		// With --accept-license the empty input is never read, and no (Y/n) question is printed.
		assertEquals(ISDKInstallerConstants.EXITCODE_NORMAL, run("", "install", "--accept-license"));

		assertFalse(printed().contains("(Y/n)"));
		assertTrue(new File(home("sdk"), "sdk.info").exists());
		// The image's shortcut.info names sdk-tool.desktop, which the install places in the home's
		// applications folder.
		assertTrue(new File(TestImage.home(), ".local/share/applications/sdk-tool.desktop").exists());
	}

	@Test
	void refusingTheLicenseInstallsNothing() {
		// A refusal is not an error: the exit code stays normal, and nothing is installed.
		assertEquals(ISDKInstallerConstants.EXITCODE_NORMAL, run("n\nn\n"));

		assertTrue(printed().contains(Messages.TIZEN_STUDIO_IS_REQUIRED_TO_AGREE_WITH_SOFTWARE_LICENSE));
		assertFalse(home("sdk").exists());
	}

	@Test
	void anUnusableDefaultStopsTheAutomaticInstall() throws Exception {
		// A foreign file makes the default folder unusable, and with no prompting allowed the run
		// must stop with the install error code.
		TestImage.write(new File(home("sdk"), "someone-elses-file"), "x");

		assertEquals(ISDKInstallerConstants.EXITCODE_INSTALL_ERROR, run("", "--accept-license"));

		// Trimmed so that only the message text has to match, not its padding.
		assertTrue(printed().contains(Messages.MSG_CLI_ATTENSION.trim()));
		assertFalse(new File(home("sdk"), "sdk.info").exists());
	}

	@Test
	void helpListsCommandsAndOptions() {
		// help prints usage and installs nothing.
		assertEquals(ISDKInstallerConstants.EXITCODE_NORMAL, run("", "help"));

		assertTrue(printed().contains("install"));
		assertTrue(printed().contains("--accept-license"));
		assertFalse(home("sdk").exists());
	}
}
