package com.zallador.sbpm.model.activitystream;

import com.webmethods.caf.faces.data.attachments.IAttachmentItem;
import com.webmethods.portal.mech.IMechanicsManager;
import com.webmethods.portal.mech.storage.IContentMechanics;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.view.IView;
import com.webmethods.portal.system.PortalSystem;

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
	 * Creates the attachment of a comment entry or task from the attachment's thing:
	 * its id, name, mime type, length, last modification date and content link. No
	 * attachment data is included.
	 *
	 * @param item the comment entry's attachment
	 * @param includeAttachmentData whether the caller asked for the attachment data
	 */
	public TaskAttachment(IAttachmentItem item, boolean includeAttachmentData) {
		Object itemId = item.getId();
		this.id = itemId != null ? itemId.toString() : null;
		IThingID thing = (IThingID) PortalSystem.getPortalSystem().resolveURIByPath(this.id);
		IContentMechanics content = (IContentMechanics) ((IMechanicsManager) PortalSystem.getMechanicsProvider()).getMechanics(thing);
		IView view = content.view(thing);
		this.fileName = (String) view.getProperty("name");
		this.contentType = (String) view.getProperty("mimeType");
		this.contentLength = (Long) view.getProperty("contentLength");
		this.downloadLink = content.getLink(thing, "content");
		this.lastModifiedDate = String.valueOf(view.getProperty("lastModifiedDate"));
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
