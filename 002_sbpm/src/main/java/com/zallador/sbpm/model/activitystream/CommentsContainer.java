package com.zallador.sbpm.model.activitystream;

import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.CaseActivityComment;
import com.zallador.sbpm.model.InnerCaseField;
import com.zallador.sbpm.model.TaskComment;
import com.zallador.sbpm.model.TaskCommentsAll;
import com.zallador.sbpm.model.TaskCommentsBase;
import com.zallador.sbpm.model.TaskCommentsByTaskTypeId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The comments of one item of the activity stream (a task, a case or a case task):
 * the item's id and name, its type's id and name, the comments category and the comments,
 * newest first. The additional properties carry request data ("text" of a comment to add,
 * "commentid" of a comment to delete) and extra item data (e.g. "taskAppName").
 */
@XmlRootElement
public class CommentsContainer {
	private static final String CASE_TASK_OBJECT = "tasks";

	private String id;
	private String name;
	private String typeId;
	private String typeName;
	private CommentsCategory commentsCategory;
	private List<Comment> comments = new ArrayList<Comment>();
	private Map<String, Object> additionalProperties = new HashMap<String, Object>();

	public CommentsContainer() {
	}

	/**
	 * A task's comments.
	 */
	public CommentsContainer(TaskCommentsAll taskComments) {
		initFromTask(taskComments);
	}

	/**
	 * A task's comments, listed by task type.
	 */
	public CommentsContainer(TaskCommentsByTaskTypeId taskComments) {
		initFromTask(taskComments);
	}

	/**
	 * The container of the case or case task a case comment is related to; the comment itself
	 * is not added.
	 */
	public CommentsContainer(CaseActivityComment caseComment) {
		InnerCaseField relatedTo = caseComment.getRelatedTo();
		if (relatedTo != null) {
			this.id = relatedTo.getContent();
			this.name = relatedTo.getDisplayValue();
			this.typeId = relatedTo.getType() != null ? relatedTo.getType() : relatedTo.getTypeAttribute();
		}
		this.commentsCategory = CASE_TASK_OBJECT.equals(this.typeId) ? CommentsCategory.CASE_TASK : CommentsCategory.CASE;
	}

	private void initFromTask(TaskCommentsBase taskComments) {
		this.commentsCategory = CommentsCategory.task;
		this.id = taskComments.getTaskId() != null ? String.valueOf(taskComments.getTaskId()) : null;
		this.name = taskComments.getTaskName();
		this.typeId = taskComments.getTaskTypeId();
		this.typeName = taskComments.getTaskTypeName();
		if (taskComments.getTaskAppName() != null) {
			additionalProperties.put("taskAppName", taskComments.getTaskAppName());
		}
		if (taskComments.getCustomId() != null) {
			additionalProperties.put("customId", taskComments.getCustomId());
		}
		if (taskComments.getTaskComments() != null) {
			for (TaskComment taskComment : taskComments.getTaskComments()) {
				try {
					addComment(new Comment(taskComment));
				} catch (SbpmException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public CommentsCategory getCommentsCategory() {
		return commentsCategory;
	}

	public void setCommentsCategory(CommentsCategory commentsCategory) {
		this.commentsCategory = commentsCategory;
	}

	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments != null ? new ArrayList<Comment>(comments) : new ArrayList<Comment>();
	}

	public void addComment(Comment comment) {
		comments.add(comment);
	}

	public Map<String, Object> getAdditionalProperties() {
		return additionalProperties;
	}

	/**
	 * Adds the given properties; properties already held (e.g. request members read
	 * before the "additionalProperties" member) are kept unless overwritten.
	 */
	public void setAdditionalProperties(Map<String, ?> additionalProperties) {
		if (additionalProperties != null) {
			this.additionalProperties.putAll(additionalProperties);
		}
	}

	/**
	 * Request data sent as top-level members (e.g. "text") is kept with the additional properties.
	 */
	@JsonAnySetter
	private void setAdditionalProperty(String name, Object value) {
		additionalProperties.put(name, value);
	}

}
