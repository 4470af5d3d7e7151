/*
 * Checks that Log.open points the current log file into the "logs" folder under the installer
 * config home and prunes older installer logs there, leaving other files alone.
 */
package org.ixvanix.installer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.ixvanix.installer.TestImage;
import org.ixvanix.installer.core.Config;
import org.junit.jupiter.api.Test;

class LogTest {

	@Test
	void opensTheLogUnderTheConfigFolderAndKeepsFiveOld() throws Exception {
		// The log of this run is there already, as Log.getLogger opens it.
		Log.getLogger(LogTest.class);
		Config config = new Config();
		File logs = new File(PathUtil.getInstConfigHome(config), "logs");
		// Writes eight old logs whose names sort in day order, so name order gives age order.
		for (int day = 1; day <= 8; day++) {
			TestImage.write(new File(logs, "installer_2020010" + day + "-000000.log"), "old");
		}
		// A file that does not match the log naming pattern must survive the pruning.
		TestImage.write(new File(logs, "a-note.txt"), "not a log");

		Log.open(config);

		// Log.open records the path of the current log in this system property.
		String current = System.getProperty("installerLogFileName");
		assertEquals(logs.getPath(), new File(current).getParent());
		assertEquals(6, logs.listFiles().length);
		assertTrue(new File(logs, "a-note.txt").exists());
		// The earliest-named log is deleted while the latest-named one is kept.
		assertFalse(new File(logs, "installer_20200101-000000.log").exists());
		assertTrue(new File(logs, "installer_20200108-000000.log").exists());
	}
}
