package com.elvania.and.common.exception;

/**
 * Checked failure of a server request or of an application step. The code given with the message
 * is the one the ResponseVO carried; nothing reads it back.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(String message, int errorCode) {
		super(message);
	}
}
