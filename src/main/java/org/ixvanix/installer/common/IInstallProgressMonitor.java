/*
 * Adds installer callbacks to the Eclipse IProgressMonitor: per-file progress, cancel and start or
 * end messages, deleted-file names and pause state.
 */
package org.ixvanix.installer.common;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IInstallProgressMonitor extends IProgressMonitor {

	/**
	 * Interface fields are implicitly static and final, so this is a constant false, separate from
	 * the isCanceled() method.
	 */
	public boolean isCanceled = false;

	public void workedInstall(String percentValue, String workingSize, String workingFile);

	public void setCancelMessage();

	public void initialize(String message);

	public void done(String message);

	public void setDeletingFileName(String fileName);

	public void setPause(boolean value);

	public boolean getIsPaused();
}
