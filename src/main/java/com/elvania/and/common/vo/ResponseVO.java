package com.elvania.and.common.vo;

/**
 * A server reply: one table of rows (never null, empty when the reply held none) and the error,
 * if any, with its code. The code reads 0 until set.
 */
public class ResponseVO {

	private TableVO table = new TableVO();
	private boolean errors;
	private String errorMessage;
	private int errorCode;

	public TableVO getTable() {
		return table;
	}

	/**
	 * A second error is appended to the first on a new line.
	 */
	public void addError(String error) {
		errors = true;
		if (errorMessage == null) {
			errorMessage = error;
		} else {
			errorMessage = errorMessage + "\n" + error;
		}
	}

	public boolean hasErrors() {
		return errors;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
