package com.zallador.sbpm.model;

import com.zallador.sbpm.model.activitystream.TaskAttachment;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
	This will be exposed to the javascript layer in the form of a JSON
	Hence the variables should be exposed with the getters and setters
*/

@XmlRootElement
public class TaskAttachmentList {
	private int attachmentsTotalCount;
	private Collection<TaskAttachment> taskAttachments;

	public TaskAttachmentList() {

	}

	public int getAttachmentCount() {
		return this.attachmentsTotalCount;
	}

	public void setAttachmentCount(int attachmentCount) {
		this.attachmentsTotalCount = attachmentCount;
	}
	

	@XmlElement
	public Collection<TaskAttachment> getTaskAttachments() {
		return this.taskAttachments;
	}

	public void setTaskAttachments(Collection<TaskAttachment> taskAttachments) {
		this.taskAttachments = taskAttachments;
	}
}
