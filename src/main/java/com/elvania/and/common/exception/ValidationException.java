package com.elvania.and.common.exception;

/**
 * Checked failure when user input or a server answer does not pass a check.
 */
public class ValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
