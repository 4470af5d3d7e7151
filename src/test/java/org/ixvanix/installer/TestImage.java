package org.ixvanix.installer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.ixvanix.installer.util.FileUtil;

/**
 * Writes what the installer reads at run time: an SDK image zip in the working folder with
 * COPYING, VERSION and TITLE beside it. The working folder and user.home are set by Surefire.
 * It also reads back the texts a window shows.
 */
public class TestImage {
	public static final String IMAGE_NAME = "sdk-image.zip";

	public static File workDir() {
		return new File(System.getProperty("user.dir"));
	}

	public static File home() {
		return new File(System.getProperty("user.home"));
	}

	/**
	 * Writes a zip whose entries are given as name, unix mode, content; a mode of 0120777 makes a
	 * symbolic link whose content is its target.
	 */
	public static void writeZip(File zip, Object... entries) throws IOException {
		try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(new FileOutputStream(zip))) {
			for (int i = 0; i < entries.length; i += 3) {
				ZipArchiveEntry entry = new ZipArchiveEntry((String) entries[i]);
				entry.setUnixMode((Integer) entries[i + 1]);
				out.putArchiveEntry(entry);
				out.write(((String) entries[i + 2]).getBytes(StandardCharsets.UTF_8));
				out.closeArchiveEntry();
			}
		}
	}

	/**
	 * The image every job test installs, plus COPYING, VERSION and TITLE, with the home folder
	 * emptied. Each filler file adds 200 kB, so that extraction takes a while.
	 */
	public static void writeStandardImage(int fillerFiles) throws IOException {
		FileUtil.deleteDirectory(TestImage.class, null, home());
		home().mkdirs();
		workDir().mkdirs();
		Object[] entries = new Object[] {
				"bin/tool", 0100755, "#!/bin/sh\necho tool\n",
				"lib/libreal.so.1", 0100644, "library",
				"lib/libreal.so", 0120777, "libreal.so.1",
				"package-manager/package-manager.bin", 0100755, "#!/bin/sh\ntouch started\n",
				".info/installedpackage.list", 0100644,
				"Package: core\nC-Prerequisites: libc6\nC-postinstall: extra-a(ui), extra-b(cli), extra-c, core\n\nPackage: tools\n",
				".info/shortcut.info", 0100644,
				"SHORTCUT_NAME=SDK Tool\nSHORTCUT_COMMENT=Runs the tool\nSHORTCUT_EXECUTE_FILE_PATH=bin/tool\n"
						+ "SHORTCUT_ICON_FILE_PATH=bin/tool.png\nSHORTCUT_FILE_NAME=sdk-tool.desktop\n" };
		Object[] all = new Object[entries.length + fillerFiles * 3];
		System.arraycopy(entries, 0, all, 0, entries.length);
		String filler = new String(new char[200000]).replace('\0', 'x');
		for (int i = 0; i < fillerFiles; i++) {
			all[entries.length + i * 3] = "data/filler" + i;
			all[entries.length + i * 3 + 1] = 0100644;
			all[entries.length + i * 3 + 2] = filler;
		}
		writeZip(new File(workDir(), IMAGE_NAME), all);
		write(new File(workDir(), "COPYING"), "TEST LICENSE TEXT\n");
		write(new File(workDir(), "VERSION"), "Name: sdk\nVersion: 1.2.3\n");
		write(new File(workDir(), "TITLE"), "INSTALLER_TITLE=\"Test SDK\"\n");
	}

	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The texts of all labels and styled texts under a control, one a line.
	 */
	public static String texts(Control control) {
		String text = control instanceof Label ? ((Label) control).getText()
				: control instanceof StyledText ? ((StyledText) control).getText() : "";
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				text += "\n" + texts(child);
			}
		}
		return text;
	}
}
