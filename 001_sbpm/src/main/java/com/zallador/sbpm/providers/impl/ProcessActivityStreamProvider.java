package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.TaskComment;
import com.zallador.sbpm.model.activitystream.Comment;
import com.zallador.sbpm.model.activitystream.CommentsCategory;
import com.zallador.sbpm.model.activitystream.CommentsContainer;
import com.zallador.sbpm.model.activitystream.CommentsContainerList;
import com.zallador.sbpm.providers.IProcessActivityStreamProvider;
import com.zallador.sbpm.util.TaskPrivileges;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.caf.faces.data.comments.impl.CommentEntry;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.socialbpm.comments.TaskCommentEntry;
import com.webmethods.portal.service.task.ITaskDefinition;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Groups the comments of a process model's tasks into one container per task.
 */
public class ProcessActivityStreamProvider implements IProcessActivityStreamProvider {

	@Override
	public CommentsContainerList getCommentsByProcessType(String processModelID, String userID, int numOfContainerInstances, int numOfCommentPerInstance) throws SbpmException {

		CommentsContainerList commentsContainerList = new CommentsContainerList();
		// Insertion order keeps the containers in the order each task's first comment arrives.
		// Re-putting an existing key does not move it.
		Map<String, CommentsContainer> tempCommentsContainerMap = new LinkedHashMap<>();
		try {
			// The result is not used; an exception from this call aborts the whole request as
			// SbpmException.
			ProviderHelper.getCurrentUserURI(userID);
			List<TaskCommentEntry> taskCommentEntries = ProviderHelper.getCommentsMechanics().getTaskCommentsByProcessModelId(processModelID, 0, numOfContainerInstances, numOfCommentPerInstance);
			for (TaskCommentEntry commentEntry : taskCommentEntries) {
				int taskId = commentEntry.getTaskId();
				try {
					// Tasks the user may not view comments on, or whose privilege check throws
					// PortalException, are skipped silently instead of failing the list.
					if (!TaskUtil.canUser(userID, String.valueOf(taskId), TaskPrivileges.VIEW_COMMENT.getVerb())) {
						 continue;
					}
				} catch (PortalException pe) {
					continue;
				}
				IThingID thingID = (IThingID)ProviderHelper.getURI(commentEntry.getDbId());
				TaskComment taskComment = new TaskComment(new CommentEntry(thingID), null, false);
				taskComment.setTaskId(String.valueOf(taskId));
				Comment comment = new Comment(taskComment);
				CommentsContainer updatedCommentsContainer = getCommentsContainer(tempCommentsContainerMap, String.valueOf(taskId), userID, comment, processModelID);
				tempCommentsContainerMap.put(String.valueOf(taskId), updatedCommentsContainer);
			}

			commentsContainerList.setCommentsContainerAll(tempCommentsContainerMap.values());

		} catch (PortalException e) {
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new SbpmException(re);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}

		return commentsContainerList;
	}

	private CommentsContainer getCommentsContainer(Map<String, CommentsContainer> tempCommentsContainerMap, String taskId, String userId, Comment comment, String processModelId) throws SbpmException {
		CommentsContainer commentsContainer;
		// The first comment of a task builds the container and runs the name, type and definition
		// lookups. Later comments reuse it, so these lookups run once per task.
		if (tempCommentsContainerMap.containsKey(taskId)) {
			commentsContainer = tempCommentsContainerMap.get(taskId);
		} else {
			commentsContainer = new CommentsContainer();
			commentsContainer.setCommentsCategory(CommentsCategory.task);
			commentsContainer.setId(taskId);
			commentsContainer.setName(ProviderHelper.getTaskName(taskId, userId));
			commentsContainer.setTypeId(ProviderHelper.getTaskTypeIdForTask(taskId, userId));

			try {
				Map<String, String> additionalProperties = new HashMap<>();
				// A task ID that does not parse, or a failed definition lookup, fails the whole
				// call rather than just this task.
				ITaskDefinition taskDefinition = ProviderHelper.getTaskDefinitionFromTaskId(Integer.parseInt(taskId), userId);
				additionalProperties.put("taskAppName", taskDefinition.getTaskApplicationName());
				additionalProperties.put("ProcessModelId", processModelId);
				commentsContainer.setAdditionalProperties(additionalProperties);
				commentsContainer.setTypeName(taskDefinition.getTaskClientName());
			} catch (Exception e) {
				e.printStackTrace();
				throw new SbpmException(e);
			}
		}
		commentsContainer.addComment(comment);
		return commentsContainer;
	}
}
