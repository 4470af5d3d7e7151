/*
 * Checks that ShortCutCreator writes a menu directory file and one launcher per entry of the
 * install's shortcut.info, and that the macOS shortcut script is copied out of the jar into a
 * temporary file.
 */
package org.ixvanix.installer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.ixvanix.installer.TestImage;
import org.ixvanix.installer.core.Config;
import org.junit.jupiter.api.Test;

class ShortCutCreatorTest {

	@Test
	void writesTheMenuFileThenALauncherPerEntry() throws Exception {
		TestImage.writeStandardImage(0);
		Config config = new Config();
		File sdk = new File(TestImage.home(), "sdk");
		config.setInstallDirectory(sdk.getPath());
		// Two entries separated by blank lines; the first has an empty comment.
		TestImage.write(new File(sdk, ".info/shortcut.info"),
				"SHORTCUT_NAME=Tool One\nSHORTCUT_COMMENT=\nSHORTCUT_EXECUTE_FILE_PATH=bin/one\nSHORTCUT_FILE_NAME=sdk-one.desktop\n\n\n"
						+ "SHORTCUT_NAME=Tool Two\nSHORTCUT_COMMENT=Second\nSHORTCUT_EXECUTE_FILE_PATH=bin/two\nSHORTCUT_FILE_NAME=sdk-two.desktop");
		ShortCutCreator creator = new ShortCutCreator(config);

		// Before createMenuShortCut has run, createShorts writes no launcher.
		creator.createShorts();
		assertFalse(new File(TestImage.home(), ".local/share/applications/sdk-one.desktop").exists());

		creator.createMenuShortCut();
		creator.createShorts();

		// The menu file is named sdk-menu.directory and carries the name SDK.
		String menu = TestImage.read(new File(TestImage.home(), ".local/share/desktop-directories/sdk-menu.directory"));
		assertTrue(menu.contains("Type=Directory\n"));
		assertTrue(menu.contains("Name=SDK\n"));
		String two = TestImage.read(new File(TestImage.home(), ".local/share/applications/sdk-two.desktop"));
		assertTrue(two.contains("Name=Tool Two\n"));
		assertTrue(two.contains("Comment=Second\n"));
		// Exec holds the install directory joined with the entry's relative path, in double
		// quotes.
		assertTrue(two.contains("Exec=\"" + new File(sdk, "bin/two") + "\"\n"));
		assertTrue(new File(TestImage.home(), ".local/share/applications/sdk-one.desktop").exists());
	}

	@Test
	void theMacOSScriptComesFromTheJar() throws Exception {
		// Copies the resource named by the MACOS_MAKESHORT_SH config value into a temporary file
		// named with the "shortcut" prefix and ".sh" suffix.
		File script = PathUtil.getTempFileFromResource(new Config().getConfigValue(Config.ConfigOptions.MACOS_MAKESHORT_SH), "shortcut", ".sh");

		String text = TestImage.read(script);
		assertTrue(text.startsWith("#!/bin/sh"));
		assertTrue(text.contains("ln -sfn"));
		// Equal lengths show the whole script was copied, one byte per character.
		assertEquals(text.length(), script.length());
	}
}
