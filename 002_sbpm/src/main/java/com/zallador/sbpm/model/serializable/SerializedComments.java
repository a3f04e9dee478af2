/*
 * Flat, XML-serializable copy of a comment, built from either a TaskComment or an activity-stream
 * Comment by passing each value through the matching setter. The two sources differ in how
 * attachments arrive: task attachments are converted one by one into Attachment objects, while a
 * Comment's attachments are stored as given. The task id is filled only from a TaskComment.
 */
package com.zallador.sbpm.model.serializable;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.TaskComment;
import com.zallador.sbpm.model.activitystream.Attachment;
import com.zallador.sbpm.model.activitystream.Comment;
import com.zallador.sbpm.model.activitystream.TaskAttachment;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
public class SerializedComments {

  String id;
  String text;
  String displayText;
  String userID;
  String userDisplayName;
  String timestamp;
  Attachment[] attachments;
  /**
   * Starts as an empty string; the Comment constructor never sets it, so instances built from a
   * Comment keep this value unless setTaskId is called.
   */
  String taskId = "";
  
  private String profilePhoto;
  
  @XmlTransient private String currentUserID;

  public SerializedComments() {
  }

   
  public SerializedComments(TaskComment tc) throws SbpmException {
      setID(tc.getID());
      setText(tc.getText());
      setDisplayText(tc.getDisplayText());
      setUserID(tc.getUserID());
      setUserDisplayName(tc.getUserDisplayName());
      setTaskAttachments(tc.getAttachments());
      setTaskId(tc.getTaskId());
      setProfilePhoto(tc.getProfilePhoto());
      this.setCurrentUserID(tc.getCurrentUserID());     
      setTimestamp(tc.getTimestamp());
  }
  
  /**
   * Unlike the TaskComment constructor, it stores the Comment's Attachment array directly and
   * leaves taskId at its default.
   */
  public SerializedComments(Comment comment) throws SbpmException {
      setID(comment.getId());
      setText(comment.getText());
      setDisplayText(comment.getDisplayText());
      setUserID(comment.getUserID());
      setUserDisplayName(comment.getUserDisplayName());
      setAttachments(comment.getAttachments());
      setProfilePhoto(comment.getProfilePhoto());
      this.setCurrentUserID(comment.getCurrentUserID());     
      setTimestamp(comment.getTimestamp());
  }


  public Attachment[] getAttachments() {
      return attachments;
  }


  /**
   * Builds one new Attachment per TaskAttachment, keeping their order, so three inputs give a
   * three-element array and an empty input gives an empty array. A null argument leaves
   * attachments untouched, which means null on a fresh instance, rather than clearing them.
   */
  public void setTaskAttachments(TaskAttachment[] ta) {
      if (ta != null) {
          Attachment[] attachment = new Attachment[ta.length];
          for (int i = 0; i < ta.length; i++) {
              attachment[i] = new Attachment(ta[i]);
          }
          this.attachments = attachment;
      }
  }
  
  /**
   * Keeps the caller's array reference without copying or a null check, so later writes to that
   * array show up here.
   */
  public void setAttachments(Attachment[] attachments) {
     
            this.attachments = attachments;
    }

  public String getText() {
      return text;
  }

  public void setText(String text) {
      this.text = text;
  }

  public String getDisplayText() {
      return displayText;
  }

  public void setDisplayText(String displayText) {
      this.displayText = displayText;
  }

  /**
   * Declares SbpmException even though it only returns the field, so callers still have to handle
   * it.
   */
  public String getUserID() throws SbpmException {
      return userID;
  }

  public void setUserID(String userID) {
      this.userID = userID;
  }

  public String getUserDisplayName() {
      return userDisplayName;
  }

  public void setUserDisplayName(String userDisplayName) {
      this.userDisplayName = userDisplayName;
  }

  public String getTimestamp() {
      return timestamp;
  }

  public void setTimestamp(String timestamp) {
      this.timestamp = timestamp;
  }

  public String getID() {
      return id;
  }

  public void setID(String id) {
      this.id = id;
  }


  public String getTaskId() {
      return taskId;
  }


  public void setTaskId(String taskId) {
      this.taskId = taskId;
  }


	public String getProfilePhoto() {
		return profilePhoto;
	}


	public void setProfilePhoto(String profilePhoto) {
		this.profilePhoto = profilePhoto;
	}


	public String getCurrentUserID() {
		return currentUserID;
	}


	public void setCurrentUserID(String currentUserID) {
		this.currentUserID = currentUserID;
	}
 
  
}
