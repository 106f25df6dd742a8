package com.elvania.and.common.vo;

/**
 * One code value (a contact, a vehicle, ...) of a code type.
 */
public class CodeValueData {
	
	private String code;
	private String value;
	private String type;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public void setType(String type) {
		this.type = type;
	}
}
