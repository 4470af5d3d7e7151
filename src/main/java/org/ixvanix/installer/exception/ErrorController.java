/*
 * Keeps process-wide error state in static fields, shared by every part of the installer and never
 * reset. The last setter wins. setError stores a code and its message together, while
 * setErrorMessage replaces only the message, so getErrorCode can still name an earlier error.
 */
package org.ixvanix.installer.exception;

/**
 * Installer-wide error state: the last error message and code, whether the installation
 * succeeded, and the exit code the installer ends with.
 */
public class ErrorController {

	public enum ErrorCode {
		CANNOT_ACCESS_FILE("Cannot access the file."),
		CANNOT_UNZIP_FILE("Cannot unzip the file."),
		INSTALLATION_CANCEL("Installation was canceled."),
		INVALID_INSTALL_SIZE("Installation size is not valid."),
		UNSUPPORTED_JAVA("Installed Java is not supported."),
		UNSUPPORTED_PLATFORM("This platform is not supported.");

		private final String errorMessage;

		private ErrorCode(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}

	/**
	 * Starting state: an empty message, no code, success true and exit code 0.
	 */
	private static String errorMessage = "";
	private static ErrorCode errorCode = null;
	private static boolean installationSuccess = true;
	private static int exitCode = 0;

	/**
	 * A null code throws NullPointerException when its message is read.
	 */
	public static void setError(ErrorCode code) {
		errorCode = code;
		errorMessage = code.getErrorMessage();
	}

	public static ErrorCode getErrorCode() {
		return errorCode;
	}

	public static void setErrorMessage(String message) {
		errorMessage = message;
	}

	public static String getErrorMessage() {
		return errorMessage;
	}

	public static void setInstallationSuccess(boolean success) {
		installationSuccess = success;
	}

	public static boolean checkInstallationSuccess() {
		return installationSuccess;
	}

	public static void setExitCode(int code) {
		exitCode = code;
	}

	public static int getExitCode() {
		return exitCode;
	}
}
