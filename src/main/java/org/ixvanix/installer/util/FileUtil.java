/*
 * Holds file helpers for the installer: reading a UTF-8 text file into one string, deleting a
 * directory tree, finding the first missing ancestor of a folder and copying a stream into a file.
 * A failure to read, or to open the target, becomes an IMFatalException, while close errors are
 * only logged and failed deletes are ignored.
 */
package org.ixvanix.installer.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.logging.log4j.Logger;
import org.ixvanix.installer.common.IInstallProgressMonitor;
import org.ixvanix.installer.exception.ErrorController;
import org.ixvanix.installer.exception.IMFatalException;

public class FileUtil {
	public final static int BUF_SIZE = 65536;
	private static final Logger logger = Log.getLogger(FileUtil.class);

	/**
	 * Empty lines are dropped. With carrageReturn each kept line ends in "\n"; without it lines
	 * are joined with no separator. For example, lines "a", "" and "b" give "a\nb\n" or "ab". Any
	 * IOException, including a missing file, becomes an IMFatalException.
	 */
	public static String readAllTextFromFile(String filePath, boolean carrageReturn) {
		StringBuffer txt = new StringBuffer();
		InputStream is = null;
		BufferedReader in = null;
		try {
			is = new FileInputStream(filePath);
			in = new BufferedReader(new InputStreamReader(is, "UTF-8"));

			String line;
			while ((line = in.readLine()) != null) {
				if (line.isEmpty() == false) {
					txt.append(line);
					if (carrageReturn) {
						txt.append("\n");
					}
				}
			}
		} catch (IOException e) {
			throw new IMFatalException("Cannot read resource: " + filePath);
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				logger.throwing(e);
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				logger.throwing(e);
			}
		}
		return txt.toString();
	}

	/**
	 * Deletes depth first, so children go before their directory. Failed deletes are ignored;
	 * caller only labels the log lines and ipm may be null.
	 */
	public static void deleteDirectory(Class<?> caller, IInstallProgressMonitor ipm, File targetDir) {
		if (targetDir == null || targetDir.exists() == false) {
			return;
		}

		File[] listFiles = targetDir.listFiles();

		if (listFiles != null) { // on error, it can be null.
			for (File file : listFiles) {
				if (file.isDirectory()) {
					// The recursive call also deletes the subdirectory itself, so the delete below
					// just returns false for it.
					deleteDirectory(caller, ipm, file);
				}
				logger.trace("[" + caller.getName() + "] Deleting =>" + file.getName());

				if (ipm != null) {
					ipm.setDeletingFileName(file.getName());
				}
				file.delete();
			}
		}

		targetDir.delete();
		return;
	}

	/**
	 * The outermost folder that dir.mkdirs() would make: dir itself when its parent exists. A
	 * check that makes dir for itself deletes this one afterwards, so no empty parents stay.
	 */
	public static File getFirstMissingDirectory(File dir) {
		File first = dir;
		// Example: for /a/b/c where only /a exists, the parent /a/b is missing, so first becomes
		// /a/b; its parent /a exists, so the loop stops and returns /a/b. At a root the parent is
		// null and the loop ends.
		while (first.getParentFile() != null && !first.getParentFile().exists()) {
			first = first.getParentFile();
		}
		return first;
	}

	/**
	 * A null stream returns without creating the file. This method closes is on every path after
	 * the null check, and an existing target is overwritten from its start. A read or write
	 * IOException propagates after both streams are closed.
	 */
	public static void writeFileFromInputStream(InputStream is, File to) throws IOException {
		logger.trace("write file from input stream to : " + to);
		if (is == null) {
			return;
		}
		if (!to.exists()) {
			// A failed create is only logged. If FileOutputStream then cannot open the file, for
			// example because the parent folder is missing, the result is CANNOT_ACCESS_FILE.
			if (to.createNewFile()) {
				logger.trace("Success to create " + to + ".");
			} else {
				logger.error("Fail to create " + to + ".");
			}
		}
		FileOutputStream os = null;

		try {
			os = new FileOutputStream(to);
			int readSize = 0;
			byte[] buf = new byte[BUF_SIZE];

			while ((readSize = is.read(buf, 0, BUF_SIZE)) != -1) {
				os.write(buf, 0, readSize);
			}
		} catch (FileNotFoundException e) {
			logger.error("Cannot find file " + to);
			throw new IMFatalException(ErrorController.ErrorCode.CANNOT_ACCESS_FILE);
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				logger.throwing(e);
			}
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				logger.throwing(e);
			}
		}
	}
}
