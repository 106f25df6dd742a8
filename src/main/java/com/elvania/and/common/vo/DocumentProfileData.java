/*
 * Pairs a document profile id with an object type and a document type, on top of whatever
 * CommonData provides; the accessors store and return values unchanged, and unset Strings stay
 * null.
 */
package com.elvania.and.common.vo;

public class DocumentProfileData extends CommonData {

	private int  documentProfileId;
	private String  objectType;
	private String documentType;

	public int getDocumentProfileId() {
		return documentProfileId;
	}

	public void setDocumentProfileId(int documentProfileId) {
		this.documentProfileId = documentProfileId;
	}

	public String getDocumentType() {
		return documentType;
	}

	public void setDocumentType(String documentType) {
		this.documentType = documentType;
	}

	public String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
}
