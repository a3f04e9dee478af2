/*
 * Builds one comment for the activity stream, bound to XML through fields and to JSON through
 * Jackson, which skips unknown properties. Four constructors fill it from four sources: a portal
 * ICommentEntry, a TaskComment, a CaseActivityComment or a SerializedComments. Each copies id,
 * text, display text, user, display name, timestamp and attachments into package-private fields.
 * currentUserID is marked @XmlTransient; the case-activity constructor takes it from its caller
 * and the other three read the session attribute "currentUserID". Only the ICommentEntry path
 * formats the timestamp for the current user and resolves the user URI to a plain ID. The others
 * copy values as given.
 */
package com.zallador.sbpm.model.activitystream;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.zallador.sbpm.apihelper.UserHelper;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.CaseActivityComment;
import com.zallador.sbpm.model.SessionHelper;
import com.zallador.sbpm.model.TaskComment;
import com.zallador.sbpm.model.serializable.SerializedComments;
import com.webmethods.caf.common.StringTools;
import com.webmethods.caf.faces.data.attachments.IAttachmentItem;
import com.webmethods.caf.faces.data.comments.ICommentEntry;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.system.PortalSystem;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@JsonIgnoreProperties(ignoreUnknown = true)
@edu.umd.cs.findbugs.annotations.SuppressWarnings({ "EI_EXPOSE_REP", "EI_EXPOSE_REP2" })
public class Comment {
	// Computed once, when the class loads, from UserHelper's case date format.
	@XmlTransient
	public static final String AA_DATE_FORMAT = UserHelper.getCaseDateFormat();
	@XmlTransient
	private String currentUserID;

	public Comment() {
	}

	// Dereferences the user session directly, so an active session is required.
	// includeAttachmentData is passed on to each TaskAttachment.
	public Comment(ICommentEntry comment,
			boolean includeAttachmentData) throws Exception {
		this.id = comment.getID();
		this.text = comment.getText();
		this.displayText = comment.getDisplayText();
		String userURI = comment.getUserID();
		this.userID = getUserIDFromURI(userURI);

		this.userDisplayName = comment.getUserDisplayName();
		IAttachmentItem[] list = comment.getAttachments();
		currentUserID = (String) SessionHelper.getUserSession().getAttribute(
				"currentUserID");
		this.timestamp = UserHelper.getFormattedTimeStamp(currentUserID,
				comment.getTimestamp());

		// A null or empty attachment list leaves attachments null rather than an empty array.
		if (list != null && list.length > 0) {
			attachments = new Attachment[list.length];
			for (int i = 0; i < list.length; i++) {
				attachments[i] = new Attachment(new TaskAttachment(list[i],
						includeAttachmentData));
			}
		}
	}

	// Unlike the portal-entry constructor, the timestamp is copied unformatted. The session is
	// optional here, and without one currentUserID stays null.
	public Comment(TaskComment comment) throws SbpmException {
		this.id = comment.getID();
		this.text = comment.getText();
		this.displayText = comment.getDisplayText();
		this.userID = comment.getUserID();
		this.userDisplayName = comment.getUserDisplayName();
		this.timestamp = comment.getTimestamp();

		if (SessionHelper.getUserSession() != null)
			this.currentUserID = (String) SessionHelper.getUserSession()
					.getAttribute("currentUserID");

		if (comment.getAttachments() != null) {
			this.attachments = new Attachment[comment.getAttachments().length];
			for (int i = 0; i < this.attachments.length; i++) {
				this.attachments[i] = new Attachment(comment.getAttachments()[i]);
			}
		}
		this.profilePhoto = comment.getProfilePhoto();

	}

	// The attachments string is a comma-separated list of colon pairs. For example,
	// "a.pdf:17,b.png:18" gives two Attachments built from ("a.pdf","17") and ("b.png","18"). Each
	// token must contain a colon, or indexing [1] throws.
	public Comment(String userId, CaseActivityComment comment) {
		this.currentUserID = userId;
		this.id = comment.getId();
		this.text = comment.getDescription();
		this.displayText = comment.getDescription();
		this.userID = comment.getModifiedId().getContent();
		this.userDisplayName = comment.getModifiedId().getDisplayValue();
		this.timestamp = comment.getDateModified();

			if (!"".equals(comment.getAttachments())) {
				String[] strTokens = comment.getAttachments().split(",");
				this.attachments = new Attachment[strTokens.length];
				for (int i = 0; i < strTokens.length; i++) {
					String[] strFileName_ID = strTokens[i].split(":");
					this.attachments[i] = new Attachment(strFileName_ID[0],
							strFileName_ID[1]);
				}
			}
		// A null or empty submitter photo ID falls back to the literal "default".
		if (StringTools.isEmpty(comment.getSubmitterPhotoId())) {
			this.profilePhoto = "default";
		} else {
			this.profilePhoto = comment.getSubmitterPhotoId();

		}
	}
	
	// Like the portal-entry constructor, this reads the session without a null check, so a session
	// must exist.
	public Comment(SerializedComments serializedComments) throws SbpmException {
		this.id = serializedComments.getID();
		this.text = serializedComments.getText();
		this.displayText = serializedComments.getDisplayText();
		this.userID = serializedComments.getUserID();
		this.userDisplayName = serializedComments.getUserDisplayName();
		this.currentUserID = (String) SessionHelper.getUserSession()
				.getAttribute("currentUserID");
		this.timestamp = serializedComments.getTimestamp();
		
		if (serializedComments.getAttachments() != null) {
			this.attachments = new Attachment[serializedComments.getAttachments().length];
			for (int i = 0; i < this.attachments.length; i++) {
				this.attachments[i] = new Attachment(serializedComments.getAttachments()[i]);
			}
		}
		this.profilePhoto = serializedComments.getProfilePhoto();
	}

	String id;
	String text;
	String displayText;
	String userID;
	String userDisplayName;
	String timestamp;
	Attachment[] attachments;
	String profilePhoto;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getUserID() {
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

	// Returns a new array holding the same Attachment objects, so callers can reorder or replace
	// entries without touching this comment's array.
	public Attachment[] getAttachments() {
		return (attachments != null ? Arrays.copyOf(attachments,
				attachments.length) : null);

	}

	public void setAttachments(Attachment[] attachments) {

		// Passing null leaves the current attachments unchanged instead of clearing them.
		if (attachments != null)
			this.attachments = Arrays.copyOf(attachments, attachments.length);
	}

	public String getProfilePhoto() {
		return profilePhoto;
	}

	public void setProfilePhoto(String profilePhoto) {
		this.profilePhoto = profilePhoto;
	}

	// Resolves a user URI through the portal. A ThingID yields its principal name. Otherwise the
	// URI is returned unchanged when TaskHelper finds a user for it, and the thing's toString is
	// returned when it does not. Any exception is printed and rethrown wrapped in SbpmException.
	private String getUserIDFromURI(String userURI) throws SbpmException {

		String target = null;
		IThingID userIThingID = null;
		try {
			userIThingID = (IThingID) PortalSystem.getPortalSystem()
					.acquireURI(userURI);

			if (userIThingID instanceof ThingID) {
				target = TaskHelper.principalName((ThingID) userIThingID);

			} else {
				// target is still null at this point, so the branch depends only on the lookupUser
				// result.
				if (target != null
						|| TaskHelper.lookupUser(userURI) == null) {
					target = userIThingID.toString();

				} else
					// otherwise input looks like a valid ID so returned as it
					// is.
					return userURI;
			}

		}

		catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
		return target;
	}

	public String getCurrentUserID() {
		return currentUserID;
	}
}
