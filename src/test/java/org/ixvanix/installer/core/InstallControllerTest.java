/*
 * Builds an InstallController from parsed arguments and a fresh Config against the standard image.
 * It checks what construction alone derives: install size, the default SDK and data folders, the
 * version and title from the files beside the image, and whether a folder is accepted. Every
 * controller that gets built has its extract thread shut down before the test ends.
 */
package org.ixvanix.installer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

import org.ixvanix.installer.TestImage;
import org.ixvanix.installer.cli.CLIOptions;
import org.ixvanix.installer.cli.Initializer;
import org.ixvanix.installer.exception.IMFatalException;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class InstallControllerTest {

	@BeforeEach
	void writeImage() throws Exception {
		TestImage.writeStandardImage(0);
	}

	private static InstallController controller(boolean isCli, String... args) {
		CLIOptions options = new CLIOptions();
		// The result of loadCmdArgs is ignored, so even arguments the parser rejects still yield a
		// controller.
		Initializer.loadCmdArgs(args, options);
		return new InstallController(isCli, new Config(), options);
	}

	@Test
	void startsFromTheImageInTheWorkingFolder() throws Exception {
		// Ten filler files of 200,000 bytes plus the small entries give about 2,000,000 bytes.
		// That comes out as 1.91 only at 1,048,576 bytes to the MB.
		TestImage.writeStandardImage(10);
		InstallController controller = controller(false);

		assertEquals("1.91 MB", controller.getSdkImageInfo().getInstallSize());
		assertEquals(new File(TestImage.home(), "sdk").getPath(), controller.getConfig().getInstallDirectory());
		assertEquals(new File(TestImage.home(), "sdk-data").getPath(), controller.getConfig().getDataLocation());
		assertTrue(controller.getConfig().isAvaliableInstallDirectory());
		assertEquals("1.2.3", controller.getVersion());
		assertEquals("Test SDK", controller.getCustomTitle());
		assertTrue(controller.isCustomTitle());
		assertTrue(controller.getInstalledFile().exists());
		controller.shutdownExtractThread();
	}

	@Test
	void aMissingImageStopsTheStart() {
		// With no image in the working folder the constructor itself throws, so there is no
		// controller to shut down.
		new File(TestImage.workDir(), TestImage.IMAGE_NAME).delete();

		IMFatalException e = assertThrows(IMFatalException.class, () -> controller(false));
		assertEquals("Cannot access the file.", e.getMessage());
	}

	@Test
	void aDirectoryOutsideHomeIsRefusedOnlyByTheConsoleWithAPath() {
		// The console mode throws at construction for a path outside home. The window mode still
		// builds the controller and only marks the folder unavailable.
		assertThrows(IMFatalException.class, () -> controller(true, "/tmp/outside-home"));

		InstallController ui = controller(false, "/tmp/outside-home");
		assertFalse(ui.getConfig().isAvaliableInstallDirectory());
		ui.shutdownExtractThread();
	}

	@Test
	void aTildePathIsTakenFromHome() {
		// The ~ is replaced by the home folder, and the data folder is the same path plus -data;
		// neither folder is created yet.
		InstallController controller = controller(true, "~/tilde-sdk");

		assertEquals(new File(TestImage.home(), "tilde-sdk").getPath(), controller.getConfig().getInstallDirectory());
		assertEquals(new File(TestImage.home(), "tilde-sdk-data").getPath(), controller.getConfig().getDataLocation());
		assertFalse(new File(TestImage.home(), "tilde-sdk").exists());
		controller.shutdownExtractThread();
	}

	@Test
	void postInstallPackagesAreTheModesOwnNotYetInstalled() throws Exception {
		// Both modes use the same home, and each pass rewrites installedpackage.list before the
		// controller reads it.
		for (boolean isCli : new boolean[] { false, true }) {
			InstallController controller = controller(isCli);
			File info = new File(controller.getConfig().getInstallDirectory(), ".info");
			TestImage.write(new File(info, "installedpackage.list"),
					"Package: core\nC-postinstall: ui-pkg(ui), cli-pkg(cli), both(all), plain, core, other(web)\n");

			// From ui-pkg(ui), cli-pkg(cli), both(all), plain, core and other(web), three packages
			// remain. The other mode's package and the web one are dropped, and core is dropped
			// because it is already listed as installed.
			controller.loadAndSavePostInstallPackages();

			String list = TestImage.read(new File(info, "postinstallpkg.list")).trim();
			HashSet<String> packages = new HashSet<>(Arrays.asList(list.split(",")));
			assertEquals(new HashSet<>(Arrays.asList(isCli ? "cli-pkg" : "ui-pkg", "both", "plain")), packages);
			assertTrue(controller.isExistPostinstallPackage());
			controller.shutdownExtractThread();
		}
	}
}
