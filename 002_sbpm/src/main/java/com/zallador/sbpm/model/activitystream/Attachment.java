/*
 * Holds one activity stream attachment as a plain bean for XML and JSON binding. The constructors
 * fill it from a file name and id, from a TaskAttachment, or by copying another Attachment, and
 * the setters change fields afterwards.
 */
package com.zallador.sbpm.model.activitystream;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An attachment of an activity stream comment: its id and file name, and for a
 * task attachment also its content type and length, download link and last
 * modification date.
 */
@XmlRootElement
public class Attachment {
	private String id;
	private String fileName;
	private String contentType;
	/**
	 * A primitive long, so it reads 0 rather than null when unset, as after the no-argument or the
	 * file name and id constructor.
	 */
	private long contentLength;
	private String downloadLink;
	private String lastModifiedDate;

	/**
	 * JAXB needs this no-argument constructor to create instances before the fields are filled.
	 */
	public Attachment() {
	}

	/**
	 * @param fileName the file name
	 * @param id the attachment id
	 */
	public Attachment(String fileName, String id) {
		this.fileName = fileName;
		this.id = id;
	}

	/**
	 * Copies all six fields; a null task attachment fails with a NullPointerException at the first
	 * getter.
	 */
	public Attachment(TaskAttachment attachment) {
		this.id = attachment.getId();
		this.fileName = attachment.getFileName();
		this.contentType = attachment.getContentType();
		this.contentLength = attachment.getContentLength();
		this.downloadLink = attachment.getDownloadLink();
		this.lastModifiedDate = attachment.getLastModifiedDate();
	}

	/**
	 * Copies field by field; the values are Strings and a long, so later setter calls on either
	 * object don't affect the other.
	 */
	public Attachment(Attachment attachment) {
		this.id = attachment.getId();
		this.fileName = attachment.getFileName();
		this.contentType = attachment.getContentType();
		this.contentLength = attachment.getContentLength();
		this.downloadLink = attachment.getDownloadLink();
		this.lastModifiedDate = attachment.getLastModifiedDate();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public long getContentLength() {
		return contentLength;
	}

	public void setContentLength(long contentLength) {
		this.contentLength = contentLength;
	}

	public String getDownloadLink() {
		return downloadLink;
	}

	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}

	public String getLastModifiedDate() {
		return lastModifiedDate;
	}

	public void setLastModifiedDate(String lastModifiedDate) {
		this.lastModifiedDate = lastModifiedDate;
	}

}
