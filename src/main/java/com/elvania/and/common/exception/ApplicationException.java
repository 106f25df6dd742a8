package com.elvania.and.common.exception;

/**
 * Checked failure of a server request or of an application step. The error code is the one the
 * ResponseVO carried (1 timeout, 2 encoding or protocol, 3 parse, 4 connect or I/O), 0 when none.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	private int errorCode;

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}
}
