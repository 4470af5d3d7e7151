/*
 * Checks the install-directory validation in PathUtil, with and without the multi-byte check, and
 * how typed directory strings are turned into paths. Each check builds an InstallController from
 * command-line arguments and reads back an AvaliableDirectory code.
 */
package org.ixvanix.installer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.ixvanix.installer.TestImage;
import org.ixvanix.installer.cli.CLIOptions;
import org.ixvanix.installer.cli.Initializer;
import org.ixvanix.installer.core.Config;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.exception.ErrorController;
import org.ixvanix.installer.util.PathUtil.AvaliableDirectory;
import org.junit.jupiter.api.Test;

class PathUtilTest {

	/**
	 * Parses the given arguments into CLIOptions, then builds the controller on a fresh Config
	 * with false as its first argument and calls shutdownExtractThread on it before returning it.
	 */
	private static InstallController controller(String... args) {
		CLIOptions options = new CLIOptions();
		Initializer.loadCmdArgs(args, options);
		InstallController controller = new InstallController(false, new Config(), options);
		controller.shutdownExtractThread();
		return controller;
	}

	/**
	 * Passes the same directory both as a File and as its path string.
	 */
	private static AvaliableDirectory check(File dir, InstallController controller) {
		return PathUtil.isAvaliableInstallDirectory(dir, dir.getPath(), controller);
	}

	@Test
	void installDirectoryRules() throws Exception {
		TestImage.writeStandardImage(0);
		InstallController controller = controller();
		File home = TestImage.home();
		File empty = new File(home, "empty dir");
		empty.mkdirs();
		File notEmpty = new File(home, "full");
		TestImage.write(new File(notEmpty, "file"), "x");

		assertEquals(AvaliableDirectory.NO_ERROR, check(empty, controller));
		// A directory outside the user's home is refused before its existence or contents are
		// looked at.
		assertEquals(AvaliableDirectory.ERROR_START_FROM_HOME, check(new File("/tmp"), controller));
		assertEquals(AvaliableDirectory.ERROR_NOT_EXISTS, check(new File(home, "missing"), controller));
		assertEquals(AvaliableDirectory.ERROR_NOT_A_DIRECTORY, check(new File(notEmpty, "file"), controller));
		assertEquals(AvaliableDirectory.ERROR_IS_NOT_EMPTY, check(notEmpty, controller));
		// The non-empty check also leaves its UI message in ErrorController, where it is read back
		// as the last error.
		assertEquals(AvaliableDirectory.ERROR_IS_NOT_EMPTY.getUIMessage(), ErrorController.getErrorMessage());
	}

	@Test
	void theMultiByteCheckRefusesSpacesSpecialAndMultiByteCharacters() throws Exception {
		TestImage.writeStandardImage(0);
		// The "--mbcs-check" option turns on the character checks tested below.
		InstallController controller = controller("--mbcs-check");
		File home = TestImage.home();
		// One directory per rule: a space, a pipe, an accented letter that takes more than one
		// byte in UTF-8, and a plain name that passes.
		File[] dirs = { new File(home, "with space"), new File(home, "pipe|name"), new File(home, "caf\u00e9"), new File(home, "plain") };
		for (File dir : dirs) {
			dir.mkdirs();
		}

		assertEquals(AvaliableDirectory.ERROR_CONTAINS_SPACE, check(dirs[0], controller));
		assertEquals(AvaliableDirectory.ERROR_CONTAINS_SPECIAL_CHARACTER, check(dirs[1], controller));
		assertEquals(AvaliableDirectory.ERROR_CONTAINS_MULTIBYTE_CHARACTERS, check(dirs[2], controller));
		assertEquals(AvaliableDirectory.NO_ERROR, check(dirs[3], controller));
	}

	@Test
	void typedDirectoriesAreExpandedAndUnquoted() {
		// A leading "~/" expands to the same path that getFromHome builds.
		assertEquals(PathUtil.getFromHome("sdk"), PathUtil.convertUserInputDirectory("~/sdk"));
		// Surrounding single quotes are stripped while the inner space is kept.
		assertEquals("/opt/my sdk", PathUtil.convertUserInputDirectory("'/opt/my sdk'"));
		// The data directory is a sibling with "-data" added, so home/sdk gives home/sdk-data.
		assertEquals(new File(TestImage.home(), "sdk-data").getPath(), PathUtil.getDataDirectory(new File(TestImage.home(), "sdk")));
	}
}
