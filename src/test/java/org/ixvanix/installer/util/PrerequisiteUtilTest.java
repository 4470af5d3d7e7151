/*
 * Checks how PrerequisiteUtil turns an installed-package list into PrerequisitesInfo entries, each
 * pairing one C-Prerequisites value with the Package name seen above it.
 */
package org.ixvanix.installer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.ixvanix.installer.TestImage;
import org.ixvanix.installer.model.PrerequisitesInfo;
import org.junit.jupiter.api.Test;

class PrerequisiteUtilTest {

	@Test
	void eachPrerequisitesLineBelongsToThePackageAboveIt() throws Exception {
		File list = new File(TestImage.home(), "installedpackage.list");
		// The list opens with a prerequisites line before any Package line and later puts spaces
		// before the colons.
		TestImage.write(list, "C-Prerequisites: early\nPackage: core\nC-Prerequisites: libc6, libgtk [ubuntu22.04]\n"
				+ "Version: 1\nPackage : tools\nC-Prerequisites : make\n");

		List<PrerequisitesInfo> infos = PrerequisiteUtil.parsePrerequisties(list);

		// One entry per C-Prerequisites line, whatever other lines lie between.
		assertEquals(3, infos.size());
		// A prerequisites line before any Package line gets an empty package name.
		assertEquals("", infos.get(0).getPackageName());
		assertEquals("core", infos.get(1).getPackageName());
		// The value is kept as written, bracketed suffix included.
		assertEquals("libc6, libgtk [ubuntu22.04]", infos.get(1).getPrerequisites());
		assertEquals("tools", infos.get(2).getPackageName());
		assertEquals("make", infos.get(2).getPrerequisites());
		// A missing list file gives an empty list, not an exception.
		assertTrue(PrerequisiteUtil.parsePrerequisties(new File(TestImage.home(), "missing")).isEmpty());
	}
}
