/*
 * Creates menu entries and desktop shortcuts for the installed program on Linux, Windows and
 * macOS, using paths and labels read from Config in the constructor. Shortcut definitions come
 * from an info file inside the install directory, which loadShortFile parses into Shortcut
 * objects. On Linux, createMenuShortCut must be called before createShorts: it writes a menu
 * directory file and sets isMenuCreated, and createShorts then writes one desktop file per
 * shortcut and registers it with xdg-desktop-menu. On Windows and macOS, createShorts writes out a
 * script and runs it once per shortcut as a child process whose output is logged.
 */
package org.ixvanix.installer.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import javax.imageio.stream.FileImageInputStream;

import org.apache.logging.log4j.Logger;
import org.ixvanix.installer.common.ISDKInstallerConstants;
import org.ixvanix.installer.core.Config;

public class ShortCutCreator {

	/**
	 * Written after every key line of a generated desktop entry, including the last one.
	 */
	private static final String LINE_SPERATOR = ISDKInstallerConstants.NEW_LINE;

	// ./info directories path.
	private String INFO_DIRECTORY; // info dir
	private String INSTALLED_DIRECTORY;
	private String SHORTCUT_INFO_FILE_NAME;
	private String LINUX_DESKTOP_DIR_PATH;
	private String LINUX_DESKTOP_APPLICATION_PATH;
	private String LINUX_MENU_DIRECTORY_PATH;

	// menu shortcut
	private String LINUX_MENU_NAME;
	private String LINUX_MENU_COMMENT;
	private String LINUX_MENU_VERSION;
	private String LINUX_MENU_ICON_FILE_NAME;
	private String WINDOWS_MAKESHORT_VBS;
	private String MACOS_MAKESHORT_SH;

	private final static Logger logger = Log.getLogger(ShortCutCreator.class);
	private Config config;
	/**
	 * Set by createLinuxMenuShortcutFile once the info file is found and before the menu file is
	 * written, so it stays true even if that write fails; it blocks a second menu write and gates
	 * createLinuxShortcut.
	 */
	boolean isMenuCreated = false;

	/**
	 * Every path and menu value is read from config once here; later code uses these copies,
	 * except readAndSetShortCut, which asks config for the install directory on each call.
	 */
	public ShortCutCreator(Config config) {
		this.config = config;

		LINUX_DESKTOP_DIR_PATH = config
				.getConfigValue(Config.ConfigOptions.LINUX_DESKTOP_DIR_PATH);
		LINUX_MENU_DIRECTORY_PATH = config
				.getConfigValue(Config.ConfigOptions.LINUX_MENU_DIRECTORY_PATH);

		INFO_DIRECTORY = config.getConfigValue(Config.ConfigOptions.INFO_DIRECTORY);
		LINUX_MENU_ICON_FILE_NAME = config
				.getConfigValue(Config.ConfigOptions.LINUX_MENU_ICON_FILE_NAME);
		LINUX_MENU_NAME = config
				.getConfigValue(Config.ConfigOptions.LINUX_MENU_NAME);
		LINUX_MENU_COMMENT = config
				.getConfigValue(Config.ConfigOptions.LINUX_MENU_COMMENT);
		LINUX_MENU_VERSION = config
				.getConfigValue(Config.ConfigOptions.LINUX_MENU_VERSION);
		INSTALLED_DIRECTORY = config.getInstallDirectory();
		LINUX_DESKTOP_APPLICATION_PATH = config
				.getConfigValue(Config.ConfigOptions.LINUX_DESKTOP_APPLICATION_PATH);
		SHORTCUT_INFO_FILE_NAME = config
				.getConfigValue(Config.ConfigOptions.SHORTCUT_INFO_FILE_NAME);
		WINDOWS_MAKESHORT_VBS = config.getConfigValue(Config.ConfigOptions.WINDOWS_MAKESHORT_VBS);
		MACOS_MAKESHORT_SH = config.getConfigValue(Config.ConfigOptions.MACOS_MAKESHORT_SH);
	}

	/**
	 * Only Linux gets a menu entry; Windows and macOS return at once, and any other platform just
	 * logs the end.
	 */
	public void createMenuShortCut() {
		logger.trace("createMenuShortCut start.");
		if (PlatformUtil.isWindows()) {
			logger.trace("createMenuShortCut end ==> is not a linux");
			return;
		} else if (PlatformUtil.isLinux()) {
			logger.trace("Linux create menut short cut.");
			createLinuxMenuShortcutFile();
		} else if (PlatformUtil.isMacOS()) {
			logger.trace("createMenuShortCut end ==> is not a linux");
			return;
		}
		logger.trace("createMenuShortCut end.");
	}

	/**
	 * The info-file check comes before the flag, so a missing info file leaves isMenuCreated false
	 * and a later createShorts call writes no Linux shortcuts.
	 */
	private void createLinuxMenuShortcutFile() {

		File shortInfoFile = new File(PathUtil.get(INSTALLED_DIRECTORY, INFO_DIRECTORY, SHORTCUT_INFO_FILE_NAME));

		if (!shortInfoFile.exists()) {
			logger.error("Shortcut info file is not exists.");
			return;
		} else {
			logger.trace("Shortcut info file is exists.");
		}

		if (isMenuCreated) {
			logger.error("Already called createMenuShortCut method.");
			return;
		} else {
			isMenuCreated = true;
		}

		// Both menu paths are resolved under the user's home, while the icon lives in the
		// package-manager folder of the install directory.
		String desktopDir = PathUtil.getFromHome(LINUX_DESKTOP_DIR_PATH);
		String menuDir = PathUtil.getFromHome(LINUX_MENU_DIRECTORY_PATH);
		String menuIconPath = PathUtil.get(INSTALLED_DIRECTORY, "package-manager", LINUX_MENU_ICON_FILE_NAME);

		// Type=Directory makes this a menu directory entry rather than a launcher; this file is
		// later handed to xdg-desktop-menu as the menu.
		String type = "Directory"; // fixed value. don't change.

		logger.trace("desktopDir :" + desktopDir);
		logger.trace("menuDir :" + menuDir);
		logger.trace("menuIconPath :" + menuIconPath);

		File menuFile = new File(menuDir);

		// Parent folders are created first because FileWriter cannot open a file whose folder is
		// missing; a path with no parent goes to the else branch.
		if (menuFile != null && menuFile.getParentFile() != null) {
			if (!menuFile.getParentFile().exists()) {
				logger.trace("Desktop directory is not exists. create => "
						+ menuFile.getParentFile().getAbsolutePath());
				menuFile.getParentFile().mkdirs();
			} else {
				logger.trace(
						"Desktop directory is exists." + menuFile.getParentFile().getAbsolutePath());
			}
		} else {
			logger.trace("Desktop directory is exists.");
		}

		if (menuFile.exists()) {
			menuFile.delete();
		}

		// Write or close failures are logged, not thrown, so the caller carries on and a partly
		// written file may be left.
		FileWriter fw = null;
		try {
			fw = new FileWriter(menuFile);
			fw.write("[Desktop Entry]");
			logger.trace("Write => [Desktop Entry]");
			fw.write(LINE_SPERATOR);
			logger.trace("Write => lineseperator");
			fw.write("Type=" + type);
			logger.trace("Write => Type=" + type);
			fw.write(LINE_SPERATOR);
			logger.trace("Write => lineseperator");
			fw.write("Version=" + LINUX_MENU_VERSION);
			logger.trace("Write => Version=" + LINUX_MENU_VERSION);
			fw.write(LINE_SPERATOR);
			logger.trace("Write => lineseperator");
			fw.write("Name=" + LINUX_MENU_NAME);
			logger.trace("Write => Name=" + LINUX_MENU_NAME);
			fw.write(LINE_SPERATOR);
			logger.trace("Write => lineseperator");
			fw.write("Comment=" + LINUX_MENU_COMMENT);
			logger.trace("Write => Comment=" + LINUX_MENU_COMMENT);
			fw.write(LINE_SPERATOR);
			logger.trace("Write => lineseperator");
			fw.write("Icon=" + menuIconPath);
			logger.trace("Write => Icon=" + menuIconPath);
			fw.write(LINE_SPERATOR);
			logger.trace("Write => lineseperator");

		} catch (IOException e) {
			logger.error("Can not write linux short cut menu file==>" + e.getMessage());
			logger.throwing(e);
		} finally {
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					logger.error("Can not write linux short cut menu file==>" + e.getMessage());
					logger.throwing(e);
				}
			}
		}
	}

	/**
	 * On Linux this needs createMenuShortCut to have run first on the same object; on Windows and
	 * macOS it works alone.
	 */
	public void createShorts() {
		if (PlatformUtil.isLinux()) {
			createLinuxShortcut();
		} else if (PlatformUtil.isWindows()) {
			createWindowsShortcut();
		} else if (PlatformUtil.isMacOS()) {
			createMacOSShortcut();
		}
	}

	private void createMacOSShortcut() {
		ArrayList<Shortcut> shortcuts = loadShortFile();
		// loadShortFile gives null when the info file is missing, so the null check skips the loop
		// instead of failing.
		if (shortcuts != null && shortcuts.size() > 0) {
			for (Shortcut shortcut : shortcuts) {
				logger.trace(shortcut);
				writeShortCutFileAndMakeShortCutMacOS(shortcut);
			}
		}
	}

	/**
	 * Gets the shell script from PathUtil as a temporary file and runs it once for this shortcut.
	 * For an install directory /opt/app and exec /opt/app/bin/run, the script gets -s
	 * /opt/app/bin/run -in app -n and the name, with a null name sent as an empty string.
	 */
	private void writeShortCutFileAndMakeShortCutMacOS(Shortcut shortcut) {
		String execPath = shortcut.getExec();
        String installedDirName = new File(INSTALLED_DIRECTORY).getName();

        String shortcutCmd = "";
        String shortcutName = "";

        File shortFile = null;
        try {
            // if jar extract .sh file to temp path.
            shortFile = PathUtil.getTempFileFromResource(MACOS_MAKESHORT_SH, "shortcut", ".sh");
        } catch (IOException e) {
            logger.throwing(e);
        }

        if (shortFile == null || !shortFile.exists()) {
            logger.error("Can not found shortcut.sh");
            return;
        }

        shortcutCmd = shortFile.getAbsolutePath();
        shortFile.setExecutable(true);

		if (shortcut.getName() != null) {
			shortcutName = shortcut.getName();
		}
		// Only used for the trace log; the process below gets each argument as a separate list
		// entry, so spaces in paths need no quotes.
		String cmd = String.format("%s -s \"%s\" -in \"%s\" -n \"%s\"", shortcutCmd, execPath, installedDirName,
				shortcutName);

		logger.trace(cmd);

		ProcessBuilder pb = new ProcessBuilder("/bin/sh", shortcutCmd, "-s", execPath, "-in", installedDirName,
				"-n", shortcutName);
		Process proc = null;
		try {
			proc = pb.start();
			// Standard output is read to the end before waitFor, so the child cannot stall on a
			// full pipe; its error stream is not read.
			BufferedReader read = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = null;

			while ((line = read.readLine()) != null) {
				logger.trace(line.trim());
			}

			proc.waitFor();
			proc.destroy();
		} catch (IOException e) {
			logger.error(e.getMessage());
		} catch (InterruptedException e) {
			logger.error(e.getMessage());
		} finally {
			if (proc != null) {
				proc.destroy();
			}
			// The temporary script is removed only when the JVM exits, not right away.
			shortFile.deleteOnExit();
		}
	}

	private void createWindowsShortcut() {
		ArrayList<Shortcut> shortcuts = loadShortFile();
		if (shortcuts != null && shortcuts.size() > 0) {
			for (Shortcut shortcut : shortcuts) {
				logger.trace(shortcut);
				writeShortCutFileAndMakeShortCutWindows(shortcut);
			}
		}
	}

	/**
	 * Copies the VBScript resource to shortcut.vbs in the current working folder, overwriting it
	 * on each call, and runs it with wscript.exe, passing target, icon and shortcut name.
	 */
	private void writeShortCutFileAndMakeShortCutWindows(Shortcut shortcut) {

		String execPath = shortcut.getExec();
		String iconPath = shortcut.getIcon();
		String shortcutName = shortcut.getName();

		String shortcutCmd = "";

		File shortFile = new File("./shortcut.vbs");

		InputStream resourceAsStream = this.getClass().getResourceAsStream(WINDOWS_MAKESHORT_VBS);
		boolean isReturn = false;
		try {
			FileUtil.writeFileFromInputStream(resourceAsStream, shortFile);
		} catch (IOException e) {
			logger.throwing(e);
			isReturn = true;
		} finally {
			if (resourceAsStream != null) {
				try {
					resourceAsStream.close();
				} catch (IOException e) {
					logger.throwing(e);
				}
			}
			// Returning from finally stops the method after a failed copy, once the resource
			// stream is closed.
			if (isReturn == true) {
				return;
			}
		}

		if (shortFile == null || !shortFile.exists()) {
			logger.error("Can not found shortcut.vbs");
			return;
		}

		shortcutCmd = shortFile.getAbsolutePath();

		String cmd = null;
		ArrayList<String> cmdList = new ArrayList<String>();
		cmdList.add("wscript.exe");
		cmdList.add(shortcutCmd);
		cmdList.add("/target:" + execPath);
		cmdList.add("/icon:" + iconPath);
		cmdList.add("/shortcut:" + shortcutName);
		// the studio shortcuts are not placed in a sub directory
		if (shortcutName.toLowerCase().equals("tizen studio")
				|| shortcutName.toLowerCase().contains("tizen ide")) {
			cmd = String.format("wscript.exe %s /target:\"%s\" /icon:\"%s\" /shortcut:\"%s\" /subdir1:\"false\"",
					shortcutCmd, execPath, iconPath, shortcutName);
			cmdList.add("/subdir1:false");
		} else {
			cmd = String.format("wscript.exe %s /target:\"%s\" /icon:\"%s\" /shortcut:\"%s\"", shortcutCmd,
					execPath, iconPath, shortcutName);
		}

		logger.trace(cmd);

		ProcessBuilder pb = new ProcessBuilder(cmdList);
		Process proc = null;
		try {
			proc = pb.start();
			BufferedReader read = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = null;

			while ((line = read.readLine()) != null) {
				logger.trace(line.trim());
			}

			proc.waitFor();
			proc.destroy();
		} catch (IOException e) {
			logger.error(e.getMessage());
		} catch (InterruptedException e) {
			logger.error(e.getMessage());
		} finally {
			if (proc != null) {
				proc.destroy();
			}
			shortFile.deleteOnExit();
		}
	}

	/**
	 * Nothing is written unless createMenuShortCut already wrote the menu file on this object.
	 */
	private void createLinuxShortcut() {

		if (!isMenuCreated) {
			logger.error("Shortcut menu directory is not exists.");
		} else {
			logger.trace("Shortcut menu directory is exists.");
			ArrayList<Shortcut> shortcuts = loadShortFile();
			if (shortcuts != null && shortcuts.size() > 0) {
				logger.trace("Short list size => " + shortcuts.size());
				logger.trace("Short objects => " + shortcuts);
				writeShortCutFileAndMakeShortCutLinux(shortcuts);
			} else {
				logger.trace("No files to make shortcut");
			}
		}
	}

	/**
	 * Each shortcut becomes a desktop file in the home applications folder, written, closed and
	 * then registered under the menu; a failing item is logged and the loop moves on.
	 * SHORTCUT_FILE_NAME must be set, since the file is named from it.
	 */
	private void writeShortCutFileAndMakeShortCutLinux(ArrayList<Shortcut> shortcuts) {

		String parentDir = PathUtil.getFromHome(LINUX_DESKTOP_APPLICATION_PATH); 
		
		for (Shortcut item : shortcuts) {

			logger.trace("Short => " + item.getShortcutFileName());

			File shortFile = new File(parentDir, item.getShortcutFileName());

			if (shortFile.exists()) {
				shortFile.delete();
			}
			// A new account may have no applications directory yet, as for the menu file.
			shortFile.getParentFile().mkdirs();

			FileWriter fw = null;
			try {

				fw = new FileWriter(shortFile);
				fw.write("[Desktop Entry]");
				logger.trace("Write => [Desktop Entry]");
				fw.write(LINE_SPERATOR);
				logger.trace("Write => lineseperator");
				fw.write("Encoding=" + item.getEncoding());
				logger.trace("Write => Encoding=" + item.getEncoding());
				fw.write(LINE_SPERATOR);
				logger.trace("Write => lineseperator");
				fw.write("Type=" + item.getType());
				logger.trace("Write => Type=" + item.getType());
				fw.write(LINE_SPERATOR);
				logger.trace("Write => lineseperator");
				fw.write("Terminal=" + item.getTerminal());
				logger.trace("Write => Terminal=" + item.getTerminal());
				fw.write(LINE_SPERATOR);
				logger.trace("Write => lineseperator");
				fw.write("StartupNotify=" + item.getStartUpNotify());
				logger.trace("Write => StartupNotify=" + item.getStartUpNotify());
				fw.write(LINE_SPERATOR);
				logger.trace("Write => lineseperator");
				fw.write("NoDisplay=" + item.getNoDisplay());
				logger.trace("Write => NoDisplay=" + item.getNoDisplay());
				fw.write(LINE_SPERATOR);
				logger.trace("Write => lineseperator");
				fw.write("Categories=" + item.getCategory());
				logger.trace("Write => Categories=" + item.getCategory());
				fw.write(LINE_SPERATOR);
				logger.trace("Write => lineseperator");
				fw.write("Version=" + item.getVersion());
				logger.trace("Write => Version=" + item.getVersion());
				fw.write(LINE_SPERATOR);
				logger.trace("Write => lineseperator");
				fw.write("Comment=" + item.getComment());
				logger.trace("Write => Comment=" + item.getComment());
				fw.write(LINE_SPERATOR);
				logger.trace("Write => lineseperator");
				fw.write("Name=" + item.getName());
				logger.trace("Write => Name=" + item.getName());
				fw.write(LINE_SPERATOR);
				logger.trace("Write => lineseperator");
				fw.write("Icon=" + item.getIcon());
				logger.trace("Write => Icon=" + item.getIcon());
				fw.write(LINE_SPERATOR);
				logger.trace("Write => lineseperator");
				// The exec path is quoted so a path with spaces stays one command.
				fw.write("Exec=\"" + item.getExec() + "\"");
				logger.trace("Write => Exec=\"" + item.getExec() + "\"");
				fw.write(LINE_SPERATOR);
				logger.trace("Write => lineseperator");

				// Closed before registering so xdg-desktop-menu reads the full content; the
				// finally block closes again, which has no effect on a closed FileWriter.
				fw.close();

				// The same menu directory file written by createLinuxMenuShortcutFile is passed
				// along with each desktop file.
				String menuDir = PathUtil.getFromHome(LINUX_MENU_DIRECTORY_PATH);
				registerShortcutLinux(shortFile, menuDir);

			} catch (IOException e) {
				logger.throwing(e);
			} finally {
				if (fw != null) {
					try {
						fw.close();
					} catch (IOException e) {
						logger.throwing(e);
					}
				}
			}
		}

	}

	// add the shortcut into the menu. linux only.
	private void registerShortcutLinux(File shortFile, String menuDir) {
		// Runs xdg-desktop-menu install with the directory file first and the desktop file second,
		// which files the launcher under that menu; its output goes to the trace log and failures
		// are only logged.
		ProcessBuilder pb = new ProcessBuilder("xdg-desktop-menu", "install", menuDir, shortFile.getAbsolutePath());
		Process proc = null;
		try {
			proc = pb.start();
			BufferedReader read = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = null;
			while ((line = read.readLine()) != null) {
				logger.trace(line.trim());
			}
			proc.waitFor();
			proc.destroy();
		} catch (IOException e) {
			logger.error(e.getMessage());
			logger.throwing(e);
		} catch (InterruptedException e) {
			logger.error(e.getMessage());
			logger.throwing(e);
		} finally {
			if (proc != null) {
				proc.destroy();
			}
		}
	}

	/**
	 * Parses the info file into shortcuts: empty lines between blocks are skipped, the first
	 * non-empty line opens a block, and each following line up to an empty line or end of file
	 * fills the same Shortcut. For example, a NAME line, a FILE_NAME line, an empty line and one
	 * more NAME line give two shortcuts. Returns null if the file is missing; an I/O error returns
	 * what was read so far.
	 */
	private ArrayList<Shortcut> loadShortFile() {
		logger.trace("loadShortFile start");
		ArrayList<Shortcut> shortcutList = new ArrayList<Shortcut>();

		File shortInfoFile = new File(PathUtil.get(INSTALLED_DIRECTORY, INFO_DIRECTORY, SHORTCUT_INFO_FILE_NAME));

		if (!shortInfoFile.exists()) {
			logger.error("Shortcut info file is not exists.");
			return null;
		} else {
			logger.trace("Shortcut info file is exists.");
		}

		FileImageInputStream fiis = null;
		try {
			// readLine follows DataInput rules, turning each byte into one char without charset
			// decoding.
			fiis = new FileImageInputStream(shortInfoFile);

			String readLine = "";
			while ((readLine = fiis.readLine()) != null) {

				if (readLine == null || readLine.length() <= 0) {
					continue;
				}

				logger.trace(readLine);
				Shortcut shortcut = new Shortcut();
				readAndSetShortCut(shortcut, readLine);

				// an empty line ends the current shortcut block
				while ((readLine = fiis.readLine()) != null) {
					if (readLine.length() == 0) {
						break;
					}
					logger.trace(readLine);
					readAndSetShortCut(shortcut, readLine);
				}

				// A block is added even if it set no known key, leaving its fields null.
				shortcutList.add(shortcut);
			}

		} catch (FileNotFoundException e) {
			logger.throwing(e);
		} catch (IOException e) {
			logger.throwing(e);
		} finally {
			try {
				if (fiis != null) {
					fiis.close();
				}
			} catch (IOException e) {
				logger.throwing(e);
			}
		}

		logger.trace("loadShortFile end");
		return shortcutList;
	}

	/**
	 * Sets one field from a KEY=value line chosen by prefix; other lines are ignored, and each
	 * recognized key needs an '=' after it. Icon and exec become absolute: with install directory
	 * /opt/app, SHORTCUT_EXECUTE_FILE_PATH=bin/run gives /opt/app/bin/run where the separator is
	 * '/'.
	 */
	private void readAndSetShortCut(Shortcut shortcut, String readLine) {
		if (readLine == null) {
			return;
		}

		if (readLine.startsWith("SHORTCUT_ICON_FILE_PATH")) {
			// Only the text between the first and second '=' is kept. A key with an empty value
			// gives an empty value, since the limit -1 keeps trailing empty strings.
			shortcut.setIcon(config.getInstallDirectory() + File.separator + readLine.split("=", -1)[1].trim());
		} else if (readLine.startsWith("SHORTCUT_NAME")) {
			shortcut.setName(readLine.split("=", -1)[1].trim());
		} else if (readLine.startsWith("SHORTCUT_COMMENT")) {
			shortcut.setComment(readLine.split("=", -1)[1].trim());
		} else if (readLine.startsWith("SHORTCUT_EXECUTE_FILE_PATH")) {
			shortcut.setExec(config.getInstallDirectory() + File.separator + readLine.split("=", -1)[1].trim());
		} else if (readLine.startsWith("SHORTCUT_FILE_NAME")) {
			shortcut.setShortcutFileName(readLine.split("=", -1)[1].trim());
		}
		return;
	}
}
