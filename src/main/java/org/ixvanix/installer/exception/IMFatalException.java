package org.ixvanix.installer.exception;

/**
 * Unchecked error that stops the installer. Built from a message or from an error code, whose
 * message it carries.
 */
public class IMFatalException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public IMFatalException(String message) {
		super(message);
	}

	public IMFatalException(ErrorController.ErrorCode errorCode) {
		super(errorCode.getErrorMessage());
	}
}
