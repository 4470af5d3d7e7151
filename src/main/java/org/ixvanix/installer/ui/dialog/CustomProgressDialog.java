/*
 * Shows a modal progress window with a task-name label and an animated loading strip while a
 * CallableWithMonitor runs on a single background thread. run builds the shell, passes the dialog
 * itself to the task as its IProgressMonitor, and pumps SWT events until the shell is disposed.
 * beginTask and subTask post the label text to the UI thread. done, or the task's own finally
 * block, calls finish, which sets isCloseByDone and posts shell.close; that flag is what lets the
 * Close listener allow the window to close. A helper thread advances imageCount and loadingImage
 * every IMAGE_LOADING_TIME milliseconds, and the shell's paint listener draws the current frame.
 */
package org.ixvanix.installer.ui.dialog;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.ixvanix.installer.exception.IMFatalException;
import org.ixvanix.installer.ui.custom.CallableWithMonitor;
import org.ixvanix.installer.ui.custom.UIResource;
import org.ixvanix.installer.util.Log;

public class CustomProgressDialog extends Dialog implements IProgressMonitor{

	private static final int IMAGE_LOADING_TIME = 40;
	/**
	 * Static, but assigned again by every constructor call.
	 */
	private static Logger logger = null;
	private Display display = null;
	private Shell shell = null;
	private UIResource uiResource;
	private Label nameLabel = null;

	private int imageCount = 0;
	ArrayList<Image> loadingImages = new ArrayList<Image>();
	/**
	 * Set only by finish. The Close listener and the task's finally block read it to decide
	 * whether the window may close.
	 */
	private boolean isCloseByDone = false;
	private IProgressMonitor monitor = null;
	private String title = "";

	private Composite bufferedComposite;
	private Image loadingImage = null;

	public CustomProgressDialog(Shell parent, String title, UIResource uiResource) {
		super(parent, SWT.DOUBLE_BUFFERED);
		logger = Log.getLogger(CustomProgressDialog.class);
		this.uiResource = uiResource;
		display = getParent().getDisplay();
		// The parent shell's dispose listener frees this icon, so the parent must outlive the
		// dialog's use of it.
		final Image parentIcon = new Image(display, uiResource.getImageStream(UIResource.UIImages.IMAGE_SDK_ICON));
		parent.getShell().setImage(parentIcon);
		parent.getShell().addDisposeListener(e -> parentIcon.dispose());
		this.title = title;
	}

	/**
	 * Must be called on the display thread, because it creates the shell and runs the event loop;
	 * it blocks until the window closes. Returns the task's value, or null if the task threw
	 * anything other than IMFatalException or the wait was interrupted.
	 */
	public <T> T run(final CallableWithMonitor<T> callable) throws IMFatalException {
		createContents();
		shell.open();
		shell.layout();
		// Progress calls the task makes on this monitor come back into beginTask, subTask and done
		// below.
		monitor =  this;
		ExecutorService executor = Executors.newSingleThreadExecutor();
		Future<T> future = executor.submit(new Callable<T>() {
			@Override
			public T call() throws Exception {
				try {
					return callable.call(monitor);
				} finally {
					// If the task returned or threw without calling done(), the dialog is closed
					// here; otherwise the event loop below would never exit.
					if (isCloseByDone == false)
						finish();
				}
			}
		});
		// Without shutdown the executor's thread stays alive; the task above still runs.
		executor.shutdown();

		// Wait SWT event
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}

		// Collect the task result once the dialog is closed.
		T result = null;
		try {
			// If the task called done() before returning, the shell can close while the task is
			// still running, and this call then waits for it to finish.
			result = future.get();
		} catch (ExecutionException e) {
			// rethrow IMFatalException
			if(e.getCause() instanceof IMFatalException){
				// An IMFatalException reaches the caller unwrapped. Any other failure is only
				// logged, and null is returned.
				throw (IMFatalException)e.getCause();
			}
			logger.throwing(e);
		} catch (InterruptedException e) {
			logger.throwing(e);
		}
		return result;
	}

	private void createContents() {
		shell = new Shell(getParent(), SWT.TITLE | SWT.CLOSE | SWT.BORDER | SWT.APPLICATION_MODAL); 
		// The label and loading strip below use absolute coordinates that fit this size. It is
		// wider than they need: on GTK 3, SWT takes the title-bar size from the first shell of
		// this style that opens, measured against GTK's 200-pixel default width, and a shell under
		// 329 pixels wide would leave it a wrong size that narrows every later dialog.
		shell.setSize(330, 130); 
		if (title != null && !title.isEmpty()) 
			shell.setText(title); 
		else 
			shell.setText("Installer"); 
		final Image icon = new Image(shell.getParent().getDisplay(), uiResource.getImageStream(UIResource.UIImages.IMAGE_SDK_ICON));
		shell.setImage(icon);
		shell.addDisposeListener(e -> icon.dispose());
		Monitor monitor = display.getPrimaryMonitor(); 
		Rectangle monitorRect = monitor.getBounds(); 
		Rectangle shellRect = shell.getBounds(); 
		 
		// Centers on the primary monitor, e.g. on a 1920-wide screen x = (1920 - 330) / 2 = 795.
		int centerX = monitorRect.x + (monitorRect.width - shellRect.width) / 2; 
		int centerY = monitorRect.y + (monitorRect.height - shellRect.height) / 2; 
		shell.setLocation(centerX, centerY);
 
		Composite container = new Composite(shell, SWT.NONE);

		bufferedComposite = new Composite(container, SWT.NONE);
		
		loadingImages = uiResource.getLoadingImage(display);
		// Starts on the first frame, so getLoadingImage must return at least one image.
		loadingImage = loadingImages.get(imageCount);

		//Image Loading
		display.asyncExec(new Runnable() {
			@Override
			public void run() {
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {		
						// The loop ends once the label is disposed together with the closed shell,
						// so the thread ends with the dialog.
						while(nameLabel.isDisposed() == false){				
							try {
								Thread.sleep(IMAGE_LOADING_TIME);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							display.asyncExec(new Runnable() {

								@Override
								public void run() {
									if( nameLabel.isDisposed() == false ){
										imageCount ++;
										// Wraps around after the last frame: with 3 frames the
										// index runs 0, 1, 2, 0.
										if( imageCount > loadingImages.size()-1 ){
											imageCount = 0;
										}
										loadingImage = loadingImages.get( imageCount > loadingImages.size()-1 ? 0 : imageCount);		

										// The redraw triggers the paint listener below, which
										// draws the new frame.
										shell.redraw();
									} // end :: if nameLabel is exist.
								}
							});
						} //end :: while(nameLabel.isDisposed() == false)
					}
				});
				t.start();
			}
		});

		shell.addPaintListener(new PaintListener() { 
			
			@Override 
			public void paintControl(PaintEvent event) { 
				//Only refresh loading image 
				Rectangle rect = new Rectangle(8,50,276,22); 
				Image bufferedImage = new Image(bufferedComposite.getDisplay(), rect); 
				GC gc = new GC(bufferedImage); 
				gc.drawImage(loadingImage, 0, 0); 
				gc.setAntialias(SWT.ON); 
				//Set image using deferent gc 
				event.gc.drawImage(bufferedImage, 8, 50);
				gc.dispose();
				bufferedImage.dispose();
			}
		});
		
		nameLabel = new Label(shell, SWT.CENTER); 
		nameLabel.setBounds(25, 17, 250, 32); 
		nameLabel.setText(""); 
		nameLabel.setFont(uiResource.getFont(UIResource.UIFont.FONT_SIZE_SMALL));

		// Vetoes closing from the title-bar button until finish has set isCloseByDone, so the user
		// cannot dismiss the dialog while the task runs.
		shell.addListener (SWT.Close, new Listener () {
			public void handleEvent (Event event) {
				if (isCloseByDone == false)
					event.doit = false;
			}
		});
	}

	/**
	 * Can be called from the worker thread. The text is set inside asyncExec on the UI thread, and
	 * the label is checked because the update may arrive after the window has closed.
	 */
	private void updateName(final String taskName) {
		if (display.isDisposed() == false) {
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					if (nameLabel.isDisposed() == false) {
						nameLabel.setText(taskName);
						nameLabel.setFont(uiResource.getFont(UIResource.UIFont.FONT_SIZE_SMALL));
					}
				}
			});
		}
	}

	/**
	 * Sets the flag before posting close, so the Close listener lets the close through. Does
	 * nothing if the shell was never created or is already gone.
	 */
	private void finish() {
		if (shell != null && !shell.isDisposed()) {
			isCloseByDone = true;
			if (display.isDisposed() == false) {
				display.asyncExec(new Runnable() {

					@Override
					public void run() {
						shell.close();
					}
				});
			}	
		}
	}

	@Override
	public void beginTask(String task, int totalwork) {
		updateName(task);
	}

	@Override
	public void done() {
		finish();
	}

	@Override
	public void internalWorked(double work) {
	}

	/**
	 * Cancellation is not supported; a task polling this never sees a request to stop.
	 */
	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void setCanceled(boolean value) {
	}

	/**
	 * Unlike beginTask and subTask, this leaves the label unchanged.
	 */
	@Override
	public void setTaskName(String name) {
	}

	@Override
	public void subTask(String name) {
		updateName(name);
	}

	@Override
	public void worked(int work) {
	}
}
