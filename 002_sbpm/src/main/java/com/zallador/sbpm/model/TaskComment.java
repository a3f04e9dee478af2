package com.zallador.sbpm.model;

import com.zallador.sbpm.apihelper.UserHelper;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.activitystream.TaskAttachment;
import com.webmethods.caf.faces.data.attachments.IAttachmentItem;
import com.webmethods.caf.faces.data.comments.ICommentEntry;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.system.PortalSystem;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * This is the container for holding task comment details. This will be exposed to the REST layer in the form of a JSON. Hence the variables should be exposed with the getters and setters
 * The class must be serialized before sending it to the client side
 */
@XmlRootElement
@edu.umd.cs.findbugs.annotations.SuppressWarnings({
	"EI_EXPOSE_REP",
	"EI_EXPOSE_REP2"
})
public class TaskComment {

	/*
	 * Following attributes represent Task comments
	 */
	String id;
	String text;
	String displayText;
	String userID;
	String userDisplayName;
	String timestamp;
	String taskId = "";

	TaskAttachment[] attachments;

	private String profilePhoto;

	@XmlTransient
	private String currentUserID;

	public TaskComment() {

	}

	/**
	 * Constructor
	 * 
	 * @param comment
	 * @param attachmentID
	 * @param includeAttachmentData
	 * @throws Exception
	 */
	public TaskComment(ICommentEntry comment, String attachmentID,
			boolean includeAttachmentData) throws Exception {

		this.id = comment.getID();

		this.text = comment.getText();
		this.displayText = comment.getDisplayText();
		this.userID = comment.getUserID();
		this.userDisplayName = comment.getUserDisplayName();

		if (SessionHelper.getUserSession() != null) {
			this.currentUserID = (String) SessionHelper.getUserSession()
					.getAttribute("currentUserID");
		}

		this.timestamp = UserHelper.getFormattedTimeStamp(this.currentUserID,
				comment.getTimestamp());

		IAttachmentItem[] list = comment.getAttachments();

		if (list != null && list.length > 0) {
			// attachment ID value
			if (attachmentID != null) {
				for (int i = 0; i < list.length; i++) {
					if (attachmentID.equals(list[i].getId())) {
						// Get the attachment
						this.attachments = new TaskAttachment[1];
						this.attachments[0] = new TaskAttachment(list[i],
								includeAttachmentData);

						break;
					}
				}
			}
			// if attachmentID is not defined, then get all the attachments for
			// the comment
			else {
				this.attachments = new TaskAttachment[list.length];
				for (int i = 0; i < list.length; i++) {
					this.attachments[i] = new TaskAttachment(list[i],
							includeAttachmentData);
				}
			}
		}
	}

	/**
	 * Constructor
	 * 
	 * @param comment
	 * @param attachmentID
	 * @param includeAttachmentData
	 * @throws Exception
	 */
	public TaskComment(ICommentEntry comment, String attachmentID,
			boolean includeAttachmentData, String currentUserID)
			throws Exception {

		this.id = comment.getID();
		this.text = comment.getText();
		this.displayText = comment.getDisplayText();
		this.userID = comment.getUserID();
		this.userDisplayName = comment.getUserDisplayName();
		this.currentUserID = currentUserID;
		this.timestamp = UserHelper.getFormattedTimeStamp(currentUserID, comment.getTimestamp());

		IAttachmentItem[] list = comment.getAttachments();

		if (list != null && list.length > 0) {

			// attachment ID value
			if (attachmentID != null) {
				for (int i = 0; i < list.length; i++) {
					if (attachmentID.equals(list[i].getId())) {
						// Get the attachment
						this.attachments = new TaskAttachment[1];
						this.attachments[0] = new TaskAttachment(list[i],
								includeAttachmentData);

						break;
					}
				}
			}
			// if attachmentID is not defined, then get all the attachments for
			// the comment
			else {
				this.attachments = new TaskAttachment[list.length];
				for (int i = 0; i < list.length; i++) {
					this.attachments[i] = new TaskAttachment(list[i],
							includeAttachmentData);
				}
			}
		}
	}

	/**
	 * @return the attachments
	 */
	
	public TaskAttachment[] getAttachments() {
		return this.attachments;
	}

	/**
	 * @param attachments
	 *            the attachments to set
	 */
	public void setAttachments(TaskAttachment[] attachments) {
		this.attachments = attachments;
	}

	/**
	 * @return the text
	 */
	
	public String getText() {
		return this.text;
	}

	/**
	 * @param text
	 *            the text to set
	 */
	public void setText(String text) {
		this.text = text;
	}

	/**
	 * @return the displayText
	 */
	
	public String getDisplayText() {
		return this.displayText;
	}

	/**
	 * @param displayText
	 *            the displayText to set
	 */
	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	/**
	 * @return the userID
	 * @throws SbpmException
	 */
	public String getUserID() throws SbpmException {
		String target = null;
		String userURI = this.userID;

		IThingID userIThingID = null;

		try {
			userIThingID = (IThingID) PortalSystem.getPortalSystem()
					.acquireURI(userURI);

			// check if this is a Thing or not
			if (userIThingID instanceof ThingID) {
				// This is a Thing. Then this is user resource. Can't assume about the namespace
				target = TaskHelper.principalName((ThingID) userIThingID);
			}
			else if (target == null) {
				if (TaskHelper.lookupUser(this.userID) != null) {
					// This is the normal case where the URN has a username.
					target = this.userID;
				} else {
					target = userIThingID.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
		return target;

	}

	/**
	 * @param userID
	 *            the userID to set
	 */
	public void setUserID(String userID) {
		this.userID = userID;
	}

	/**
	 * @return the userDisplayName
	 */
	
	public String getUserDisplayName() {
		return this.userDisplayName;
	}

	/**
	 * @param userDisplayName
	 *            the userDisplayName to set
	 */
	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}

	/**
	 * @return the timestamp
	 */
	
	public String getTimestamp() {
		return this.timestamp;
	}

	/**
	 * @param timestamp
	 *            the timestamp to set
	 */
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	
	public String getID() {
		return this.id;
	}

	public void setID(String ID) {
		this.id = ID;
	}

	/**
     * @return the taskId
     */
	
    public String getTaskId() {
        return taskId;
    }

    /**
     * @param taskId the taskId to set
     */
    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

	// Fields to be used for displaying feed

	
	public String getProfilePhoto() {
		return this.profilePhoto;
	}

	public void setProfilePhoto(String profilePhoto) {
		this.profilePhoto = profilePhoto;
	}

	/**
	 * @return the currentUserID
	 */
	public String getCurrentUserID() {
		return currentUserID;
	}

	/**
	 * @param currentUserID the currentUserID to set
	 */
	public void setCurrentUserID(String currentUserID) {
		this.currentUserID = currentUserID;
	}
}
