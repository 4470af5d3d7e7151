/*
 * Console progress monitor that prints installer messages and per-file progress to standard output
 * and ignores the other callbacks. It never reports cancellation or a pause, so callers polling
 * isCanceled or getIsPaused always see false.
 */
package org.ixvanix.installer.cli;

import org.ixvanix.installer.common.IInstallProgressMonitor;

public class InstallProgressMonitor implements IInstallProgressMonitor {

	@Override
	public void beginTask(String name, int totalWork) {

	}

	@Override
	public void done() {

	}

	@Override
	public void internalWorked(double work) {

	}

	@Override
	public boolean isCanceled() {
		return false;
	}

	@Override
	public void setCanceled(boolean value) {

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
	public void workedInstall(String percentValue, String workingSize, String workingFile) {
		// The workingSize argument is ignored; for example ("45%", size, "a.zip") prints "[45%] =>
		// a.zip " with a trailing space.
		System.out.println(String.format("[%s] => %s ", percentValue, workingFile));
	}

	@Override
	public void setCancelMessage() {
		System.out.println(Messages.MSG_CLI_WAIT_FOR_CANCELING);
	}

	@Override
	public void initialize(String message) {
		System.out.println(message);
	}

	@Override
	public void done(String message) {
		System.out.println(message);
	}

	@Override
	public void setDeletingFileName(String fileName) {

	}

	@Override
	public boolean getIsPaused() {
		return false;
	}

	@Override
	public void setPause(boolean isPaused) {

	}

}
