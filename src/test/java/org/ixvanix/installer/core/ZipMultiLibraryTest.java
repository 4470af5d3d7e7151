/*
 * Exercises both extraction paths of ZipMultiLibrary against small zips written on the spot: a
 * full unzip spread over a thread pool, and unzipSelectedList for named entries. The tests check
 * file modes and links, and that files already in the target are gone afterwards. They also check
 * that entries or links reaching outside the target are refused. Extraction must fail when an
 * entry cannot be written or a named entry is absent. Each test first empties its own target
 * folder under the test home through target.
 */
package org.ixvanix.installer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ixvanix.installer.TestImage;
import org.ixvanix.installer.cli.InstallProgressMonitor;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.util.FileUtil;
import org.junit.jupiter.api.Test;

class ZipMultiLibraryTest {

	private static File target(String name) {
		File dir = new File(TestImage.home(), name);
		// Deletes any folder left by an earlier run; the folder is not recreated here.
		FileUtil.deleteDirectory(ZipMultiLibraryTest.class, null, dir);
		return dir;
	}

	private static void unzip(File zip, File target) throws Exception {
		// Four threads extract in parallel. shutdownNow in finally stops them even when unzip
		// throws, so no workers outlive the test.
		ExecutorService pool = Executors.newFixedThreadPool(4);
		try {
			new ZipMultiLibrary(zip.getPath()).unzip(target.getPath(), new InstallProgressMonitor(), pool);
		} finally {
			pool.shutdownNow();
		}
	}

	@Test
	void extractsFilesModesAndLinks() throws Exception {
		File zip = new File(TestImage.home(), "files.zip");
		TestImage.home().mkdirs();
		TestImage.writeZip(zip, "bin/run", 0100755, "#!/bin/sh\n", "doc/readme", 0100644, "text",
				"lib/link.so", 0120777, "../doc/readme");
		File target = target("files");
		TestImage.write(new File(target, "old-file"), "left from before");

		unzip(zip, target);
		// The half-second pause lets writes that may end after unzip returns land before the
		// checks.
		Thread.sleep(500);

		assertEquals("text", TestImage.read(new File(target, "doc/readme")));
		assertTrue(new File(target, "bin/run").canExecute());
		assertFalse(new File(target, "doc/readme").canExecute());
		assertTrue(Files.isSymbolicLink(new File(target, "lib/link.so").toPath()));
		// The link target ../doc/readme is relative to lib, so reading through the link gives the
		// readme text.
		assertEquals("text", TestImage.read(new File(target, "lib/link.so")));
		// old-file was written before the unzip and is gone after it, so the target is cleared
		// before extraction.
		assertFalse(new File(target, "old-file").exists());
	}

	@Test
	void entriesAndLinksThatLeaveTheTargetAreRefused() throws Exception {
		TestImage.home().mkdirs();
		File escapingEntry = new File(TestImage.home(), "entry.zip");
		// 040755 is a directory mode; the name climbs one level, so it would create escaped-dir
		// beside the target.
		TestImage.writeZip(escapingEntry, "../escaped-dir/", 040755, "");
		File escapingLink = new File(TestImage.home(), "link.zip");
		// Seen from lib/evil inside the target, ../../outside resolves to a file in the home
		// folder, beyond the target.
		TestImage.writeZip(escapingLink, "lib/evil", 0120777, "../../outside");

		File entryTarget = target("entry");
		File linkTarget = target("link");

		assertThrows(Exception.class, () -> unzip(escapingEntry, entryTarget));
		assertFalse(new File(TestImage.home(), "escaped-dir").exists());
		assertThrows(Exception.class, () -> unzip(escapingLink, linkTarget));
		Thread.sleep(500);
		// NOFOLLOW_LINKS checks the link itself; following it would report false for a dangling
		// link even if one had been made.
		assertFalse(Files.exists(new File(linkTarget, "lib/evil").toPath(), LinkOption.NOFOLLOW_LINKS));
	}

	@Test
	void anEntryThatCannotBeWrittenFailsTheUnzip() throws Exception {
		TestImage.home().mkdirs();
		File zip = new File(TestImage.home(), "blocked.zip");
		// The folder entry comes first and is made at once, so the file of the same name cannot be.
		TestImage.writeZip(zip, "doc/readme/sub/", 040755, "", "doc/readme", 0100644, "text");
		File target = target("blocked");
		List<String> names = new ArrayList<>();
		names.add("doc/readme");

		assertThrows(Exception.class, () -> unzip(zip, target));
		ZipMultiLibrary library = new ZipMultiLibrary(zip.getPath());
		// A selective extraction of the same name into the same target must fail too, with the
		// installer's fatal exception.
		assertThrows(IMFatalException.class, () -> library.unzipSelectedList(target.getPath(), names));
		library.close();
	}

	@Test
	void selectedEntriesMustBeInTheImage() throws Exception {
		TestImage.home().mkdirs();
		File zip = new File(TestImage.home(), "selected.zip");
		TestImage.writeZip(zip, ".info/list", 0100644, "abc");
		ZipMultiLibrary library = new ZipMultiLibrary(zip.getPath());
		File target = target("selected");
		List<String> names = new ArrayList<>();
		// A leading slash is accepted and still matches the entry .info/list.
		names.add("/.info/list");

		// The result must be 3 for one requested name whose content is the three bytes abc.
		assertEquals(3, library.unzipSelectedList(target.getPath(), names));
		assertEquals("abc", TestImage.read(new File(target, ".info/list")));
		names.add("missing");
		// One name missing from the zip makes the whole call throw, although the first name is
		// present.
		assertThrows(IMFatalException.class, () -> library.unzipSelectedList(target.getPath(), names));
		library.close();
	}
}
