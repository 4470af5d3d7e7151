/*
 * Extracts a zip archive, opened with Commons Compress, into a target directory, either whole or
 * as a list of named entries. The constructor opens the archive and records the entry count and
 * summed sizes, which unzip later uses for progress. unzip clears the target and walks the entries
 * on the caller thread. It creates directories and, off Windows, symbolic links inline, and hands
 * file writes to the caller's executor. It then waits on the futures and closes the archive, so it
 * must be the last extraction call on an instance. Progress fields are shared between the caller
 * thread and worker tasks and are changed only under the instance lock.
 */
package org.ixvanix.installer.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.logging.log4j.Logger;
import org.ixvanix.installer.common.IInstallProgressMonitor;
import org.ixvanix.installer.common.ISDKInstallerConstants;
import org.ixvanix.installer.exception.ErrorController;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.util.FileUtil;
import org.ixvanix.installer.util.Log;
import org.ixvanix.installer.util.PlatformUtil;

public class ZipMultiLibrary {
	
	private ZipFile zipFile = null;
	private File file = null;

	/**
	 * Count and summed size are filled once by the constructor; totalUnzipTime is set only by
	 * unzip.
	 */
	private int totalCount = 0;
	private long totalUnzipSize = 0;
	private long totalUnzipTime = 0;
	/**
	 * totalSizeStr is formatted once before extraction; workingSize is a running float sum of
	 * counted bytes, and workingPercent is derived from it.
	 */
	private String totalSizeStr = "";
	private float workingPercent = 0.0f;
	private float workingSize = 0.0f;

	private static final Logger logger = Log.getLogger(ZipMultiLibrary.class);

	/**
	 * An archive that cannot be opened becomes an IMFatalException with CANNOT_ACCESS_FILE; the
	 * loop below reads entry metadata only, not entry data.
	 */
	public ZipMultiLibrary(String fileName) throws IMFatalException {

		file = new File(fileName);
		try {
			zipFile = new ZipFile(file);
		} catch (IOException e) {
			logger.throwing(e);
			throw new IMFatalException(
					ErrorController.ErrorCode.CANNOT_ACCESS_FILE);
		}

		Enumeration<ZipArchiveEntry> entries = zipFile.getEntries();

		while (entries.hasMoreElements()) {
			ZipArchiveEntry entry = entries.nextElement();
			// Example: entries of 10 and 20 bytes give totalCount 2 and totalUnzipSize 30.
			totalUnzipSize += entry.getSize();
			totalCount++;
		}

		logger.trace("ZipLibrary load completed");
	}

	/**
	 * Extracts only the named entries and does not clear the target first. A missing or unwritable
	 * name throws with the name appended, and files already written stay on disk. The return value
	 * is the size of the last entry written, because size is assigned rather than added; it is 0
	 * for a null or empty list.
	 */
	public long unzipSelectedList(String targetDirectory,
			List<String> fileNames) throws IMFatalException {

		long size = 0;
		File targetDir = new File(targetDirectory);
		if (!targetDir.exists()) {
			targetDir.mkdirs();
			logger.trace("Create target directory => "
					+ targetDir.getAbsolutePath());
		}
		
		if (fileNames != null && !fileNames.isEmpty()) {
			for (String name : fileNames) {
				// Only the first slash is removed, so "/lib/a.jar" is looked up as entry
				// "lib/a.jar".
				if (name.startsWith("/")) {
					name = name.replaceFirst("/", ""); //$NON-NLS-1$, //$NON-NLS-2$
				}
				ZipArchiveEntry entry = zipFile.getEntry(name);

				if (entry != null) {
					try {
						writeZipEntryToFile(targetDir, entry);
						
						size = entry.getSize();

					} catch (Exception e) {
						logger.throwing(e);
						throw new IMFatalException(ErrorController.ErrorCode.CANNOT_UNZIP_FILE.getErrorMessage() + " : " + name);
					}
				} else {
					logger.error("Can not found file in image file => " + name);
					throw new IMFatalException(ErrorController.ErrorCode.CANNOT_UNZIP_FILE.getErrorMessage() + " : " + name);
				}
			}
		}

		return size;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public long getTotalUnzipSize() {
		return totalUnzipSize;
	}

	public long getTotalUnzipTime() {
		return totalUnzipTime;
	}

	/**
	 * closeQuietly swallows any error raised while closing.
	 */
	public void close() {
		ZipFile.closeQuietly(zipFile);
	}

	/**
	 * Deletes an existing target directory before extracting, so its previous contents are lost.
	 * Directory and non-Windows symlink entries are handled on the calling thread; file entries
	 * run as tasks on extractThread. The method returns only after every future has finished, a
	 * task has failed, or a cancel has been seen.
	 */
	public void unzip(final String targetDirectory, final IInstallProgressMonitor installProgressMonitor, 
			final ExecutorService extractThread
			) throws Exception {
		File targetDir = new File(targetDirectory);

		logger.trace("Cleaning target Directory - start");
		installProgressMonitor.initialize("Preparing installation...");
		if (targetDir.exists() && targetDir.isDirectory()) {
			FileUtil.deleteDirectory(this.getClass(),
					installProgressMonitor, targetDir);
		}
		
		logger.trace("Cleaning target Directory - finished");

		targetDir.mkdirs();

		// Example: a total of 1.5 times ONE_GIGABYTE gives "1.50 GB"; a total exactly equal to
		// ONE_MEGABYTE falls to "%d Bytes" because the MB test is strict.
		if (totalUnzipSize >= ISDKInstallerConstants.ONE_GIGABYTE) {
			totalSizeStr = String.format("%.2f GB", (float) totalUnzipSize / ISDKInstallerConstants.ONE_GIGABYTE);
		} else if (totalUnzipSize < ISDKInstallerConstants.ONE_GIGABYTE
				&& totalUnzipSize > ISDKInstallerConstants.ONE_MEGABYTE) {
			totalSizeStr = String.format("%.2f MB", (float) totalUnzipSize / ISDKInstallerConstants.ONE_MEGABYTE);
		} else {
			totalSizeStr = String.format("%d Bytes", totalUnzipSize);
		}

		long startTime = System.currentTimeMillis();

		final Enumeration<ZipArchiveEntry> zipEntries = zipFile.getEntries();

		int workingCount = 0;

		ArrayList<Future<?>> submitList = new ArrayList<Future<?>>();

		// Pause and cancel are checked before each entry; cancel stops further submission, but
		// tasks already queued still run and check cancel themselves.
		label:
		while (zipEntries.hasMoreElements()) {
			// Pause is polled once a second; an interrupt is logged and the wait continues.
			while(installProgressMonitor.getIsPaused()){
				try {
					logger.trace("Paused by user.");
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					logger.throwing(e);
				}
			}	

			if (installProgressMonitor.isCanceled()) {					
				logger.trace("Installation canceled by user");
				break label;
			}

			final ZipArchiveEntry zaEntry = zipEntries.nextElement();
			workingCount++;

			logger.trace(String.format("[%s] - [%s]", workingCount,
					zaEntry.getName()));
			// A symlink entry with a null or empty target, or a path with no parent, is skipped
			// and adds nothing to progress.
			if (zaEntry.isDirectory() == false) {
				if (zaEntry.isUnixSymlink()) {
					// The link target is read from the entry's stored content.
					String unixSymlink = zipFile.getUnixSymlink(zaEntry);
					if (unixSymlink != null && !unixSymlink.isEmpty()) {
						// getEntryFile throws IOException when the name resolves outside
						// targetDir, which ends unzip.
						File outputFile = getEntryFile(targetDir, zaEntry.getName());
						File outputParentFile = outputFile.getParentFile();
						if (outputParentFile != null) {
							outputParentFile.mkdirs();
							if (outputFile.exists()) {
								outputFile.delete();
							}

							if (!PlatformUtil.isWindows()) {

								String linkName = outputFile.getName();
								File linkTarget = new File(unixSymlink);
								// A relative target such as "../lib/x.so" is resolved against the
								// link's own directory before the containment check, which is
								// where the link will point.
								if (!linkTarget.isAbsolute()) {
									linkTarget = new File(outputParentFile, unixSymlink);
								}
								if (!isInsideDirectory(targetDir, linkTarget)) {
									throw new IOException("Symbolic link target is outside of the target directory: "
											+ zaEntry.getName() + " -> " + unixSymlink);
								}
								// Arguments are passed directly so entry names are never parsed by a shell
								String[] commands = { "ln", "-s", unixSymlink, linkName };
								ProcessBuilder pb = new ProcessBuilder(commands);
								// Running ln in the parent directory lets it take the bare link
								// name; waitFor blocks the caller thread until ln exits.
								pb.directory(outputParentFile);
								Process process = pb.start();
								int exitCode = process.waitFor();
								process.destroy();
								if (exitCode != 0) {
									throw new IOException("Can not make the symbolic link: "
											+ zaEntry.getName() + " -> " + unixSymlink);
								}

								// Locks on this because worker tasks change the same fields under
								// ZipMultiLibrary.this. Example: workingSize 300 of total 1200
								// gives 25.0 and reports "25%".
								synchronized (this) {
									workingSize += zaEntry.getSize();
									workingPercent = (workingSize / totalUnzipSize) * 100;
									String workingSizeValue = getWorkingSizeValue(
											totalSizeStr, workingSize);
									installProgressMonitor.workedInstall(
											(int) workingPercent + "%", //$NON-NLS-1$
											workingSizeValue, zaEntry.getName());
								}

							} else { // Only for Windows
								// On Windows the entry is written as an ordinary file whose bytes
								// are the stored link target text.
								Future<?> submit = extractThread
										.submit(new Runnable() {

											public void run() {
												try {
													// Pause and cancel are checked again because the
													// task may start long after it was submitted; a
													// canceled task neither writes nor counts progress.
													while (installProgressMonitor
															.getIsPaused()) {
														try {
															logger.trace("Paused by user.");
															Thread.sleep(1000);
														} catch (InterruptedException e) {
															logger.throwing(e);
														}
													}

													if (installProgressMonitor
															.isCanceled()) {
														logger.trace("Installation canceled by user");
													} else {
														writeZipEntryToFile(
																targetDir,
																zaEntry);

														synchronized (ZipMultiLibrary.this) {
															workingSize = workingSize
																	+ zaEntry
																			.getSize();
															workingPercent = (workingSize / totalUnzipSize) * 100;
															String workingSizeValue = getWorkingSizeValue(
																	totalSizeStr,
																	workingSize);
															installProgressMonitor.workedInstall(
																	(int) workingPercent
																			+ "%", //$NON-NLS-1$
																	workingSizeValue,
																	zaEntry.getName());
														}
													}
												} catch (Exception e) {
													// Wrapping in RuntimeException makes the failure
													// surface as an ExecutionException from future.get
													// below.
													logger.throwing(e);
													throw new RuntimeException(e.getMessage(), e);
												}
											}
										});
								submitList.add(submit);
							}
						}
					} else {
						Future<?> submit = extractThread
								.submit(new Runnable() {

									// Task for a regular file entry, following the same pause,
									// cancel, write and progress steps as the Windows symlink
									// task.
									public void run() {
										try {
											while (installProgressMonitor
													.getIsPaused()) {
												try {
													logger.trace("Paused by user.");
													Thread.sleep(1000);
												} catch (InterruptedException e) {
													logger.throwing(e);
												}
											}

											if (installProgressMonitor
													.isCanceled()) {
												logger.trace("Installation canceled by user");
											} else {
												writeZipEntryToFile(
														targetDir, zaEntry);

												synchronized (ZipMultiLibrary.this) {
													workingSize = workingSize
															+ zaEntry
																	.getSize();

													workingPercent = (workingSize / totalUnzipSize) * 100;

													String workingSizeValue = getWorkingSizeValue(
															totalSizeStr,
															workingSize);

													installProgressMonitor.workedInstall(
															(int) workingPercent
																	+ "%", //$NON-NLS-1$
															workingSizeValue,
															zaEntry.getName());
												}
											}

										} catch (Exception e) {
											logger.throwing(e);
											throw new RuntimeException(e.getMessage(), e);
										}
									}
								});

						submitList.add(submit);
					}
				} else {
					// Task for a file that is not a symlink; it runs on an executor thread, so
					// writes may finish in any order.
					Future<?> submit = extractThread.submit(new Runnable() {

						public void run() {
							try {
								while (installProgressMonitor.getIsPaused()) {
									try {
										logger.trace("Paused by user.");
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										logger.throwing(e);
									}
								}

								if (installProgressMonitor.isCanceled()) {
									logger.trace("Installation canceled by user");
								} else {
									writeZipEntryToFile(targetDir, zaEntry);

									synchronized (ZipMultiLibrary.this) {
										workingSize = workingSize
												+ zaEntry.getSize();

										workingPercent = (workingSize / totalUnzipSize) * 100;

										String workingSizeValue = getWorkingSizeValue(
												totalSizeStr, workingSize);

										installProgressMonitor.workedInstall(
												(int) workingPercent + "%", //$NON-NLS-1$
												workingSizeValue, zaEntry.getName());
									}
								}
							} catch (Exception e) {
								logger.throwing(e);
								throw new RuntimeException(e.getMessage(), e);
							}
						}
					});
					submitList.add(submit);
				}
			} else {
				// Always true here, since this branch is reached only for directory entries; their
				// size is added to progress like any other entry.
				if (zaEntry.isDirectory()) {
					File entryFile = getEntryFile(targetDir, zaEntry.getName());
					if (!entryFile.exists()) {
						entryFile.mkdirs();
					}
					synchronized (this) {
						workingSize += zaEntry.getSize();
						workingPercent = (workingSize / totalUnzipSize) * 100;

						String workingSizeValue = getWorkingSizeValue(totalSizeStr,
								workingSize);

						installProgressMonitor.workedInstall(
								(int) workingPercent + "%", workingSizeValue, //$NON-NLS-1$
								zaEntry.getName());
					}
				}
			}
		}

		long endTime = System.currentTimeMillis();

		// Taken before waiting on the futures, so it covers inline work and submission, not the
		// completion of queued writes.
		totalUnzipTime = endTime - startTime;

		logger.trace("Total Unzip Time : " + totalUnzipTime);

		// Waits in submission order. A task rethrows a failed write, so the first failure in that
		// order ends the unzip with an exception.
		for (Future<?> future : submitList) {
			try {
				future.get();

				// A cancel seen after a finished future shuts down the caller's executor, with
				// shutdownNow interrupting running tasks, and stops waiting; that executor cannot
				// accept tasks afterwards.
				if (installProgressMonitor.isCanceled()) {
					logger.trace("Installation canceled by user");
					extractThread.shutdown();
					extractThread.shutdownNow();
					break;
				}

			} catch (InterruptedException e) {
				throw new Exception(e);
			} catch (ExecutionException e) {
				throw new Exception(e);
			}
		}

		// The final report always shows 100% and the full total, even after a cancel; done is sent
		// only when not canceled.
		String workingSizeValue = getWorkingSizeValue(totalSizeStr,
				totalUnzipSize);

		installProgressMonitor.workedInstall("100%", workingSizeValue, //$NON-NLS-1$
				""); //$NON-NLS-1$

		if (!installProgressMonitor.isCanceled()) {
			installProgressMonitor.done("Installation has been completed!");
		}

		// After this the archive is closed, so unzipSelectedList on this instance can no longer
		// read entries.
		ZipFile.closeQuietly(zipFile);

	}

	/**
	 * Example: workingSize of 3.5 times ONE_MEGABYTE with totalSizeStr "1.20 GB" gives "3.50 MB /
	 * 1.20 GB " with a trailing space; 512 gives "512.00 bytes / 1.20 GB ".
	 */
	private String getWorkingSizeValue(String totalSizeStr, float workingSize) {
		String workingSizeValue;
		if (workingSize >= ISDKInstallerConstants.ONE_GIGABYTE) {
			workingSizeValue = String.format("%s / %s ", String.format( //$NON-NLS-1$
					"%.2f GB", workingSize / ISDKInstallerConstants.ONE_GIGABYTE), totalSizeStr); //$NON-NLS-1$

		} else if (workingSize < ISDKInstallerConstants.ONE_GIGABYTE
				&& workingSize > ISDKInstallerConstants.ONE_MEGABYTE) {
			workingSizeValue = String.format("%s / %s ", String.format( //$NON-NLS-1$
					"%.2f MB", workingSize / ISDKInstallerConstants.ONE_MEGABYTE), totalSizeStr); //$NON-NLS-1$
		} else {
			workingSizeValue = String.format("%s / %s ", String.format( //$NON-NLS-1$
					"%.2f bytes", workingSize), totalSizeStr); //$NON-NLS-1$
		}
		return workingSizeValue;
	}

	/**
	 * Resolves an entry name under baseDir and rejects any result outside it, so a name like
	 * "../x" throws IOException.
	 */
	private static File getEntryFile(File baseDir, String name) throws IOException {
		File entryFile = new File(baseDir, name);
		if (!isInsideDirectory(baseDir, entryFile)) {
			throw new IOException("Entry is outside of the target directory: " + name);
		}
		return entryFile;
	}

	/**
	 * Canonical paths resolve ".." and existing links on disk. The separator suffix stops
	 * "/opt/app2" from matching base "/opt/app", and the base itself counts as inside.
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return path.equals(basePath) || path.startsWith(prefix);
	}

	/**
	 * Tries IOUtils.copy first, then a manual buffered copy. If both fail, the first exception is
	 * logged and the second is thrown, so the caller learns that the entry is missing.
	 */
	private void writeZipEntryToFile(File targetDir, final ZipArchiveEntry zaEntry)
			throws Exception {
		try {
			writeToFile(targetDir, zaEntry);
		} catch (Exception e) {
			try {
				writeToFileWithStreamBuffer(targetDir, zaEntry);
			} catch (Exception e2) {
				logger.throwing(e);
				throw e2;
			}
		}
	}

	/**
	 * Makes up to three attempts, each recreating the output file. A failed copy or permission
	 * step records its exception and retries, and the third failure throws that last exception
	 * wrapped. An exception from close in the finally block escapes at once without retry.
	 */
	private void writeToFileWithStreamBuffer(File targetDir, final ZipArchiveEntry zaEntry) throws Exception {
		// Retry extraction 3 times.
		int retryCount = 0;
		boolean isSucceed = true;
		Exception lastException = null;

		do {
			isSucceed = true; // Default
			InputStream is = null;
			FileOutputStream fos = null;
			File outputFile = getEntryFile(targetDir, zaEntry.getName());
			File outputParentFile = outputFile.getParentFile();
			if (outputParentFile != null) {
				outputParentFile.mkdirs();
			}
			// Deleting and recreating leaves an empty file before the copy overwrites it.
			if (outputFile.exists()) {
				outputFile.delete();
				outputFile.createNewFile();
			}
			int readByte = 0;
			try {
				is = zipFile.getInputStream(zaEntry);
				fos = new FileOutputStream(outputFile);

				byte b[] = new byte[ISDKInstallerConstants.BUF_SIZE];
				// A null stream leaves the output as an empty file.
				if (is != null) {
					while ((readByte = is.read(b)) != -1) {
						fos.write(b, 0, readByte);
					}
				}
			} catch (Exception e) {
				 isSucceed = false;
				 lastException = e;
			} finally {
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}

			}
			
			// Mark the file executable when the owner digit of the octal mode has read and execute bits
			try {
				// Example: mode 0100755 formats as "100755", so the last three digits are "755"
				// and the owner digit is 7; 7 & 5 == 5, so the file is made executable. For "644"
				// the owner digit gives 6 & 5 == 4, so the mode is left unchanged.
				int unixMode = zaEntry.getUnixMode();
				if (unixMode != 0) { 
					String permission = String.format("%o", unixMode);
					if (permission != null) {
						permission = permission.substring(permission.length() - 3, permission.length()); 
						permission = permission.substring(0, 1);

						if ((Integer.parseInt(permission) & 5) == 5) {
							outputFile.setExecutable(true);
						}
					}
				}
			} catch (Exception e) {
				isSucceed = false;
				lastException = e;
			}

		
		} while (!isSucceed && ++retryCount < 3);

		if (!isSucceed) {
			logger.error("Fail to extract file with second way ==> " + zaEntry.getName());
			throw new Exception(lastException);
		}
	}

	/**
	 * First-choice writer with the same three-attempt retry as writeToFileWithStreamBuffer, but it
	 * copies with IOUtils.copy and flushes before closing.
	 */
	private void writeToFile(File targetDir, final ZipArchiveEntry zaEntry) throws Exception {

		// Retry extraction 3 times.
		int retryCount = 0;
		boolean isSucceed = true;
		Exception lastException = null;

		do {
			isSucceed = true; // Default
			OutputStream outputStream = null;
			InputStream inputStream = null;
			File outputFile = getEntryFile(targetDir, zaEntry.getName());
			File outputParentFile = outputFile.getParentFile();
			if (outputParentFile != null) {
				outputParentFile.mkdirs();
			}

			// An existing file is truncated to empty by deleting and recreating it before the
			// stream opens.
			if (outputFile.exists()) {
				outputFile.delete();
				outputFile.createNewFile();
			}

			try {
				outputStream = new FileOutputStream(outputFile);
				inputStream = zipFile.getInputStream(zaEntry);
				if (inputStream != null) {
					IOUtils.copy(inputStream, outputStream);
				}
				outputStream.flush();
			} catch (Exception e) {
				isSucceed = false;
				lastException = e;
			} finally {
				if (outputStream != null) {
					outputStream.close();
				}

				if (inputStream != null) {
					inputStream.close();
				}
			}
			
			// Mark the file executable when the owner digit of the octal mode has read and execute bits
			try {
				// Same owner-digit test as the buffered writer; setExecutable(true) sets the
				// owner's execute permission only.
				int unixMode = zaEntry.getUnixMode();
				if (unixMode != 0) { 
					String permission = String.format("%o", unixMode);
					if (permission != null) {
						permission = permission.substring(permission.length() - 3, permission.length()); 
						permission = permission.substring(0, 1);

						if ((Integer.parseInt(permission) & 5) == 5) {
							outputFile.setExecutable(true);
						}
					}
				}
			} catch (Exception e) {
				isSucceed = false;
				lastException = e;
			}

		} while (!isSucceed && ++retryCount < 3);

		if (!isSucceed) {
			logger.error("Fail to extract file ==> " + zaEntry.getName());
			throw new Exception(lastException);
		}
	}	
}
