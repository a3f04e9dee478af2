package com.zallador.sbpm.model.activitystream;

import com.webmethods.caf.faces.data.attachments.IAttachmentItem;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An attachment of a task comment: its id, file name, content type and length,
 * download link and last modification date.
 */
@XmlRootElement
public class TaskAttachment {
	private String id;
	private String fileName;
	private String contentType;
	private long contentLength;
	private String downloadLink;
	private String lastModifiedDate;

	public TaskAttachment() {
	}

	/**
	 * Creates the attachment of a comment entry. The entry gives its id; the other
	 * properties stay unset, and no attachment data is included.
	 *
	 * @param item the comment entry's attachment
	 * @param includeAttachmentData whether the caller asked for the attachment data
	 */
	public TaskAttachment(IAttachmentItem item, boolean includeAttachmentData) {
		Object itemId = item.getId();
		this.id = itemId != null ? itemId.toString() : null;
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
