/*
 * Sets up Log4j logging for the installer. open prunes old installer logs, sets the
 * installerLogFileName property to a new path named from the start time, and only then fetches the
 * "logger" and "infoLoger" loggers. getLogger calls open with a new Config if logger is still
 * null. LogTitle and LogInfo need open to have run first, because infoLogger is null until then.
 */
package org.ixvanix.installer.util;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.ixvanix.installer.core.Config;

public class Log {
	/**
	 * Fixed at class load, so each open in one process builds the same yyyyMMdd-HHmmss file name.
	 */
	private final static Date startTime = new Date();
	private final static String logfileNameHead = "installer";

	static Logger logger = null;
	static Logger infoLogger = null;

	public static void open(Config config) {
		removeTooOldLogs(config);
		System.setProperty("installerLogFileName", PathUtil.get(PathUtil.getInstConfigHome(config),
				config.getConfigValue(Config.ConfigOptions.LOG_FILE_DIRECTORY), 						//$NON-NLS-1$
				logfileNameHead + "_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(startTime) 		//$NON-NLS-1$
				+ ".log"));																				//$NON-NLS-1$
		logger = LogManager.getLogger("logger"); 														//$NON-NLS-1$
		logger.trace("Installer logging start");
		infoLogger = LogManager.getLogger("infoLoger"); 												//$NON-NLS-1$
	}

	private static void removeTooOldLogs(Config config) {
		final int NUM_OF_LOGS_TO_BE_KEPT = 5;

		File confDir = new File(PathUtil.get(PathUtil.getInstConfigHome(config), config.getConfigValue(Config.ConfigOptions.LOG_FILE_DIRECTORY)));

		File[] logs = confDir.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				// Only the installer's own logs, by file name, whatever the folder is called.
				return file.getName().startsWith(logfileNameHead);
			}
		});

		if (logs == null) {
			return;
		}

		Arrays.sort(logs, new Comparator<File>() {
			@Override
			public int compare(File o1, File o2) {
				return o1.compareTo(o2);
			}
		});

		// Names differ only by timestamp, so a name sort is oldest first. With eight logs, i runs
		// from 0 to 2 and deletes the three oldest; with five or fewer logs nothing is deleted.
		for (int i = 0; i < logs.length - NUM_OF_LOGS_TO_BE_KEPT; i++) {
			if (logs[i].delete() == false) {
				// logger is null during the first open, so failures at that point go unlogged.
				if (logger != null) {
					logger.error("Fail to delete file ==> " + logs[i]);
				}
			}
		}
	}

	public static void LogTitle(String msg) {
		infoLogger.info("**********************  " + msg + "  **********************");
	}

	public static void LogInfo(String msg) {
		infoLogger.info(msg);
	}

	public static Logger getLogger(Class<?> object) {
		if (logger == null) {
			open(new Config());
		}
		return LogManager.getLogger(object.getName());
	}

}
