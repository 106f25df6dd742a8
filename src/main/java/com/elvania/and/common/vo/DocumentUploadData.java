package com.elvania.and.common.vo;

import java.util.Date;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A document to add or edit, handed from the document lists to the upload screens in an Intent.
 * Built from a DocumentData under the upload screens' names: documentrefId becomes documentRefId,
 * startTime startDate and expirationTime expirationDate. createdTime comes from CommonData.
 */
public class DocumentUploadData extends CommonData implements Parcelable {

	private int documentId;
	private String objectType;
	private int objectId;
	private String documentRefId;
	private String comments;
	private long startDate;
	private long expirationDate;
	private String fileName;
	/**
	 * True once a new file has been picked or captured, so the upload sends the file.
	 */
	private boolean fileUpdated;

	public DocumentUploadData() { }

	public DocumentUploadData(DocumentData documentData) {
		documentId = documentData.getDocumentId();
		objectType = documentData.getObjectType();
		objectId = documentData.getObjectId();
		documentRefId = documentData.getDocumentrefId();
		comments = documentData.getComments();
		startDate = documentData.getStartTime();
		expirationDate = documentData.getExpirationTime();
		fileName = documentData.getFileName();
	}

	public int getDocumentId() {
		return documentId;
	}
	public String getObjectType() {
		return objectType;
	}
	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}
	public int getObjectId() {
		return objectId;
	}
	public void setObjectId(int objectId) {
		this.objectId = objectId;
	}
	public String getDocumentRefId() {
		return documentRefId;
	}
	public void setDocumentRefId(String documentRefId) {
		this.documentRefId = documentRefId;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	public long getStartDate() {
		return startDate;
	}
	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}
	public long getExpirationDate() {
		return expirationDate;
	}
	public void setExpirationDate(long expirationDate) {
		this.expirationDate = expirationDate;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public boolean isFileUpdated() {
		return fileUpdated;
	}
	public void setFileUpdated(boolean fileUpdated) {
		this.fileUpdated = fileUpdated;
	}

	/*Parcelling related code*/
    public static final Parcelable.Creator<DocumentUploadData> CREATOR = new Parcelable.Creator<DocumentUploadData>() {
        public DocumentUploadData createFromParcel(Parcel in) {
            return new DocumentUploadData(in);
        }

        public DocumentUploadData[] newArray(int size) {
            return new DocumentUploadData[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel writes them. A null createdTime travels as -1.
     */
    protected DocumentUploadData(Parcel in) {
		documentId = in.readInt();
		objectType = in.readString();
		objectId = in.readInt();
		documentRefId = in.readString();
		comments = in.readString();
		startDate = in.readLong();
		expirationDate = in.readLong();
		fileName = in.readString();
		fileUpdated = in.readInt() == 1;
		long created = in.readLong();
		setCreatedTime(created == -1 ? null : new Date(created));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(documentId);
        dest.writeString(objectType);
        dest.writeInt(objectId);
        dest.writeString(documentRefId);
        dest.writeString(comments);
        dest.writeLong(startDate);
        dest.writeLong(expirationDate);
        dest.writeString(fileName);
        dest.writeInt(fileUpdated ? 1 : 0);
        dest.writeLong(getCreatedTime() == null ? -1 : getCreatedTime().getTime());
    }
}
