/*
 * Runs the install step of the wizard and shows its progress. The first paint of the center area
 * starts a worker thread that unzips the package into the install directory. The worker reports
 * through the inner monitor, which posts updates to the UI thread with display.asyncExec. Those
 * updates set the circular graph and the size and file strings that the second paint listener
 * draws. When the monitor's done(message) is called, it either creates shortcuts and opens the
 * completed page, or, if canceled, deletes the install and data directories and opens the fail
 * page. The cancel flag is volatile because worker threads poll it while the UI thread sets it.
 */
package org.ixvanix.installer.ui.wizard;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.installer.common.IInstallProgressMonitor;
import org.ixvanix.installer.core.InstallController;
import org.ixvanix.installer.exception.ErrorController;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.ui.custom.CallableWithMonitor;
import org.ixvanix.installer.ui.custom.IMCircularGraph2;
import org.ixvanix.installer.ui.custom.UIResource;
import org.ixvanix.installer.ui.dialog.CustomMessageBoxDialog;
import org.ixvanix.installer.ui.dialog.CustomProgressDialog;
import org.ixvanix.installer.util.FileUtil;
import org.ixvanix.installer.util.Log;
import org.ixvanix.installer.util.PathUtil;
import org.ixvanix.installer.util.ShortCutCreator;

/**
 * Installing page: no user input is taken here except cancel, and progress is pushed in by the
 * monitor.
 */
public class WizardInstallingPage extends WizardCommonPage {
	/** Logger */
	private static final Logger logger = Log.getLogger(WizardInstallingPage.class);

	private IMCircularGraph2 circularGraph;
	/**
	 * Stays on screen until the first progress update replaces it; the paint listener draws it
	 * whole because it has no "/".
	 */
	private String installingFile = "Preparing..";
	/**
	 * Parsed by the paint listener: the text before a "/" is drawn in blue and the rest in gray.
	 */
	private String installingSize = "Preparing..";
	private Display display;
	/**
	 * Lets only the first paint start the unzip thread, since the center area is repainted many
	 * times.
	 */
	private boolean isFirstRun = true;
	/**
	 * Built during field initialization, so it already exists when the constructor wires the
	 * listeners and starts the worker.
	 */
	private InstallProgressMonitor ipm = new InstallProgressMonitor();

	/**
	 * Create a constructor of Installing page for wizard
	 * 
	 * @param parent
	 *            the parent composite in {@link WizardDefaultWindow}
	 * @param style
	 *            the style of SWT
	 * @param uiResource
	 *            the reference of UI Resource in {@link WizardDefaultWindow}
	 * @param installController
	 *            the reference of install controller in {@link WizardDefaultWindow}
	 * @throws IMFatalException
	 */
	public WizardInstallingPage(Composite parent, UIResource uiResource, InstallController installController,
			int style, WizardMaster master) throws IMFatalException {
		super(parent, style, uiResource, installController, master);

		// Kept so that worker threads can post to the UI thread, and so the monitor can tell when
		// the window is gone.
		display = parent.getDisplay();
		// Must run before the installing listener exists, so circularGraph is set before any
		// progress update can reach it.
		createCenterContainer();
		handleInstallingEvent();
		handleBottomEvent();
	}

	/**
	 * Set up bottom buttons; only cancel is active while installing
	 */
	private void handleBottomEvent() {
		// Back and Install are shown but disabled, so cancel is the only action while files are
		// extracted.
		backButton.setEnabled(false);
		backButton.setVisible(true);

		firstButton.setEnabled(false);
		firstButton.setVisible(true);
		firstButton.setText("Install");

		secondButton.setText("Cancel");
		secondButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				logger.trace("User click quit button widgetSelected => " + event);
				// Only closes the shell; this listener neither pauses nor cancels the monitor
				// itself.
				getShell().close();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {
				logger.trace(event);
			}
		});
	}

	/**
	 * Wizard installing event - start to call and start to install
	 */
	private void handleInstallingEvent() {
		// The paint event is used as the signal that the page is on screen, and it starts the
		// install.
		centerContainer.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				logger.trace(event);
				handleInit();
			}
		});
	}

	/**
	 * Initialized some variables and call zipLibrary to extract
	 */
	private void handleInit() {
		if (isFirstRun == true) {
			logger.trace("InstallingPage is called.");
			infoLabel.setText("Installation is in progress...");
			// Cleared before the thread starts; paints all arrive on the UI thread, so a later
			// paint sees false and skips.
			isFirstRun = false;
			logger.trace("Selected directory : " + installController.getConfig().getInstallDirectory());
			// The unzip runs off the UI thread so painting continues; it gets ipm to report
			// progress and to poll for pause and cancel.
			Thread t = new Thread() {
				@Override
				public void run() {
					try {
						installController.getZipLibrary().unzip(installController.getConfig().getInstallDirectory(),
								ipm, installController.getExtractThread());
						// A cancel ends the unzip early and removes the files; none is made again.
						if (ipm.isCanceled()) {
							return;
						}
						// Creates the data location and any missing parents before the SDK info
						// file is written.
						File dataLocation = new File(installController.getConfig().getDataLocation());
						if (!dataLocation.exists()) {
							dataLocation.mkdirs();
						}
						installController.makeSdkInfoFile();
					} catch (IOException ioe) {
						// IO failures are recorded for the fail page; the page switch is posted to
						// the UI thread because this worker may not touch widgets.
						ErrorController.setInstallationSuccess(false);
						ErrorController.setErrorMessage(ioe.getMessage());
						display.asyncExec(new Runnable() {
							@Override
							public void run() {
								wizardMaster.enablePages(WizardDefaultWindow.WIZARD_PAGES.FAIL_PAGE);
							}
						});
					} catch (Exception e) {
						// Any other exception takes the same fail path, with its message as the
						// error text.
						ErrorController.setInstallationSuccess(false);
						ErrorController.setErrorMessage(e.getMessage());
						display.asyncExec(new Runnable() {
							@Override
							public void run() {
								wizardMaster.enablePages(WizardDefaultWindow.WIZARD_PAGES.FAIL_PAGE);
							}
						});
					} finally {
						// Runs on success, failure and the early cancel return alike, so the
						// extract thread is always shut down.
						installController.shutdownExtractThread();
					}
				}
			};
			t.start();
		}
	}

	/**
	 * Create center container
	 * Left : install icon
	 * Right : install description
	 */
	private void createCenterContainer() {
		// Create left container
		Composite leftContainer = new Composite(centerContainer, SWT.DOUBLE_BUFFERED);
		// Both rectangles come from the UI resource; the icon rectangle's x and y are offsets from
		// the center of centerContainer.
		Rectangle installInfoBounds = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_INSTALL_IC_SDK);
		Rectangle installInfoStrokeBounds = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_INSTALL_IC_STROKE);
		FormData leftData = new FormData();
		leftData.left = new FormAttachment(centerContainer, installInfoBounds.x, SWT.CENTER);
		leftData.top = new FormAttachment(centerContainer, installInfoBounds.y, SWT.CENTER);
		leftData.width = installInfoBounds.width;
		leftData.height = installInfoBounds.height;
		leftContainer.setLayoutData(leftData);
		leftContainer.setLayout(new FillLayout(SWT.HORIZONTAL));

		// Starts the graph at 0. The next-to-last value is the icon width minus the stroke
		// rectangle's width and height; for example 200 - (10 + 10) = 180.
		circularGraph = uiResource.handleInstallingForWizardProgress(leftContainer, uiResource, 0L,
				installInfoBounds.width, installInfoBounds.height,
				installInfoBounds.width - (installInfoStrokeBounds.width + installInfoStrokeBounds.height), 0);

		// Create right container
		createInfoComposites(centerContainer);
	}

	/**
	 * Create right container which are information of installing
	 * 
	 * @param centerContainer
	 *            the composite which created in createCenterContainer()
	 */
	private void createInfoComposites(Composite centerContainer) {
		centerContainer.addPaintListener(new PaintListener() {
			@Override
			public void paintControl(PaintEvent event) {
				// Create double-buffering image
				Image bufferedImage = new Image(centerContainer.getDisplay(), centerContainer.getBounds());
				GC gc = new GC(bufferedImage);
				gc.setAntialias(SWT.ON);

				// Load from UIResource
				Rectangle locationBounds = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_INSTALLING_LOCATION);
				Rectangle mainBounds = uiResource.getBounds(UIResource.UISizes.WIZARD_SIZE_CENTER);
				gc.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_PURE_BLUE));
				gc.setFont(uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));

				String currentSize = "";
				String totalSize = "";

				// Data parsing start (ex : 21Mb / 267Mb  OR  267Mb)
				if (installingSize.contains("/")) {
					// "21Mb / 267Mb" gives a front of "21Mb" and a middle of " / 267Mb"; only the
					// first two pieces are used.
					String[] array = installingSize.split("/");
					currentSize = array[0].trim();
					totalSize = " / " + array[1].trim();
				} else {
					currentSize = installingSize;
				}

				int x = locationBounds.x;
				Point extent = gc.textExtent(currentSize);
				// The rows sit around the vertical middle. With height 300 and text height 16, y
				// is 134, the size row is drawn at 130 and the file row at 154.
				int y = mainBounds.height / 2 - extent.y;

				// Draw front part
				gc.drawText(currentSize, x, y - extent.y / 4, SWT.DRAW_TRANSPARENT);

				// Draw middle part
				if (totalSize.length() > 0) {
					gc.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_33));
					gc.setFont(uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_13PX, false, SWT.BOLD));
					// Starts where the front text ends, using the width measured with the bold
					// blue font.
					gc.drawText(totalSize, x + extent.x, y - extent.y / 4, SWT.DRAW_TRANSPARENT);
				}

				// Draw back part
				gc.setForeground(uiResource.getColors(UIResource.UIColors.WIZARD_COLOR_VERY_DARK_GRAY_58));
				gc.setFont(uiResource.getFontBySize(UIResource.UIFontSize.FONT_SIZE_13PX, false, SWT.NONE));
				gc.drawText(installingFile, x, y + extent.y + extent.y / 4, SWT.DRAW_TRANSPARENT);

				// Draw double buffering image using paint event
				event.gc.drawImage(bufferedImage, 0, 0);

				// Release the buffer resources created for this paint
				gc.dispose();
				// A new image and GC are made on every paint, so both are disposed here to free
				// their native handles.
				bufferedImage.dispose();
			}
		});
	}

	/**
	 * Ask the user whether to cancel the installation
	 */
	@Override
	public boolean workEventClose() {
		// Pauses the monitor while the dialog is open, so code that polls getIsPaused can hold
		// extraction.
		ipm.setPause(true);
		CustomMessageBoxDialog confirm = new CustomMessageBoxDialog(getShell(), uiResource, "Installer",
				"Are you sure you want to cancel SDK installation?", CustomMessageBoxDialog.DialogType.QESTION, false);
		int returnCode = confirm.open();

		// user confirmed the cancel
		if (returnCode != 1) {
			logger.trace("User select cancel installation");
			// Cancel is set before the pause is lifted, so a resumed worker sees the cancel at
			// once and stops.
			ipm.setCanceled(true);
			ipm.setPause(false);
			ipm.setCancelMessage();
			circularGraph.update(0L);
			// Delete file and revert status to before installing process.
			Thread t = new Thread(new Runnable() { // Start Thread
				@Override
				public void run() {
					// This thread must wait until extractThread is complete
					try {
						installController.shutdownExtractThread();
					} catch (Exception e) {
						logger.throwing(e);
					}
					FileUtil.deleteDirectory(this.getClass(), ipm,
							new File(installController.getConfig().getInstallDirectory()));
					FileUtil.deleteDirectory(this.getClass(), ipm,
							new File(installController.getConfig().getDataLocation()));
					// Calls done(message) with isCanceled already true, so the canceled branch
					// there runs and opens the fail page.
					ipm.done("Installation was canceled!");
				}
			});
			t.start();
		} else {
			logger.trace("User select not cancel installation.");
			ipm.setPause(false);
		}

		// if return true, then this page closed immediately. just return false
		return false;
	}

	/**
	 * Installing progress monitor bar
	 */
	public class InstallProgressMonitor implements IInstallProgressMonitor {

		// Set on the UI thread and polled by the extraction threads.
		private volatile boolean isCanceled = false;
		private volatile boolean isPaused = false;
		/**
		 * Time of the last applied UI update. It is read and reset only inside asyncExec
		 * runnables, and it throttles redraws.
		 */
		private long startTime = System.currentTimeMillis();

		@Override
		public boolean getIsPaused() {
			return isPaused;
		}

		@Override
		public void setPause(boolean value) {
			isPaused = value;
		}

		@Override
		public void beginTask(String name, int totalWork) {
			// Does no work except treat a missing or disposed display as a cancel; initialize,
			// done, setDeletingFileName and workedInstall start with the same check.
			if (display == null || display.isDisposed()) {
				setCanceled(true);
				return;
			}
		}

		@Override
		public void done() {
		}

		@Override
		public void done(final String message) {
			if (display == null || display.isDisposed()) {
				setCanceled(true);
				return;
			}
			// Everything below runs on the UI thread, because it opens dialogs and switches pages.
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					// If the canceled was on, remove installed data
					if (isCanceled == false) { // Installing canceled was off
						// Create shortcut
						Shell shell = new Shell(Display.getDefault());
						try {
							CustomProgressDialog progressDialog = new CustomProgressDialog(shell, null, uiResource);
							progressDialog.run(new CallableWithMonitor<Boolean>() {

								@Override
								public Boolean call(IProgressMonitor monitor) throws Exception {
									try {
										monitor.beginTask("Creating shortcuts.\nIt may take a minute...", IProgressMonitor.UNKNOWN);
										ShortCutCreator shortCutCreator = new ShortCutCreator(
												installController.getConfig());
										logger.trace("\t Shortcut create start.");
										shortCutCreator.createMenuShortCut();
										shortCutCreator.createShorts();
										uiResource.copyDefaultFont();
										logger.trace("\t Shortcut create end.");
										// Success is recorded only if every shortcut step and the
										// font copy finish; a failure is only logged, and the
										// completed page still opens.
										ErrorController.setInstallationSuccess(true);
									} catch (IMFatalException ife) {
										logger.error(WizardInstallingPage.class.getName() + " => " + ife.getMessage());
									} catch (Exception e) {
										logger.error(WizardInstallingPage.class.getName() + " => " + e.getMessage());
									} finally {
										installController.shutdownExtractThread();
										monitor.done();
									}
									// Returns true whatever happened in the try block.
									return true;
								}
							});
						} catch (IMFatalException ife) {
							throw ife;
						} finally {
							shell.close();
						}
						wizardMaster.enablePages(WizardDefaultWindow.WIZARD_PAGES.COMPLETED_PAGE);
					} else {
						// Canceled branch. Through workEventClose, these deletions and the extract
						// shutdown repeat what that cancel thread already did.
						try { // Wait until extractThread
							installController.shutdownExtractThread();
						} catch (Exception e) {
							logger.throwing(e);
						}
						// Canceled Installing.
						FileUtil.deleteDirectory(this.getClass(), ipm,
								new File(installController.getConfig().getInstallDirectory()));
						FileUtil.deleteDirectory(this.getClass(), ipm,
								new File(installController.getConfig().getDataLocation()));
						// Gives the fail page the cancel error code instead of an exception
						// message.
						ErrorController.setError(ErrorController.ErrorCode.INSTALLATION_CANCEL);
						wizardMaster.enablePages(WizardDefaultWindow.WIZARD_PAGES.FAIL_PAGE);
					}
				}
			});
		}

		public void internalWorked(double work) {
			logger.trace(work);
		}

		@Override
		public void initialize(final String fileName) {
			if (display == null || display.isDisposed()) {
				setCanceled(true);
				return;
			}
		}

		@Override
		public boolean isCanceled() {
			return isCanceled;
		}

		public void setCanceled(boolean isCanceled) {
			this.isCanceled = isCanceled;
		}

		@Override
		public void setCancelMessage() {
		}

		@Override
		public void setDeletingFileName(final String name) {
			if (display == null || display.isDisposed()) {
				setCanceled(true);
				return;
			}
			display.asyncExec(new Runnable() {

				@Override
				public void run() {
					// Updates at most once every 10 ms, so a burst of deleted file names does not
					// flood the UI queue.
					if (System.currentTimeMillis() - startTime >= 10) {
						installingSize = "Cleaning the installation files...";
						installingFile = name;
						startTime = System.currentTimeMillis();
						centerContainer.redraw();
					}
				}
			});
		}

		@Override
		public void setTaskName(String name) {
		}

		@Override
		public void subTask(String name) {
		}

		@Override
		public void worked(int work) {
		}

		@Override
		public void workedInstall(final String percentValue, final String workingSize, final String workingFile) {
			if (display == null || display.isDisposed()) {
				setCanceled(true);
				return;
			}
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (isCanceled == false) {
						// Progress is applied at most every 150 ms. A value starting with "100"
						// always gets through, so the final percent is never lost; that branch
						// does not change the file text or startTime.
						if (System.currentTimeMillis() - startTime >= 150) {
							// Insert new label information to show progress status.
							installingSize = workingSize;
							installingFile = PathUtil.getShortDirectory(workingFile, 45);
							// "42 %" becomes 42 after the "%" is removed and the text trimmed; a
							// non-numeric value would throw NumberFormatException on the UI
							// thread.
							long percent = Long.parseLong(percentValue.replace("%", "").trim());
							circularGraph.update(percent);
							startTime = System.currentTimeMillis();
							centerContainer.redraw();
						} else if (percentValue.startsWith("100")) {
							installingSize = workingSize;
							long percent = Long.parseLong(percentValue.replace("%", "").trim());
							circularGraph.update(percent);
							centerContainer.redraw();
						}
					}
				}
			});
		}
	}
}
