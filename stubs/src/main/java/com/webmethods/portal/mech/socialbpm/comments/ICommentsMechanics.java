// Stand-in for My webMethods Server's task comments mechanics
// (com.webmethods.portal.mech.socialbpm.comments.ICommentsMechanics).
package com.webmethods.portal.mech.socialbpm.comments;

import com.webmethods.portal.service.socialbpm.comments.TaskAttachmentEntry;
import com.webmethods.portal.service.socialbpm.comments.TaskCommentEntry;
import com.webmethods.portal.system.IURI;

import java.util.List;

public interface ICommentsMechanics
{
    List<TaskAttachmentEntry> getAllTaskAttachments(String taskIDs, int fromIndex, int toIndex);

    int getAllTaskAttachmentsCount(String taskIDs);

    List<TaskCommentEntry> getTaskComments(String taskIDs, int fromIndex, int toIndex);

    int getTaskCommentsCount(String taskIDs);

    List<TaskCommentEntry> getTaskCommentsAll(IURI user, int numOfTasks, int numOfCommentsPerTask);

    List<TaskCommentEntry> getTaskCommentsAll(IURI user, int startIndex, int endIndex, int numOfCommentsPerTask);

    List<TaskCommentEntry> getTaskCommentsByProcessModelId(String processModelID, int startIndex, int endIndex,
        int numOfCommentsPerTask);

    List<TaskCommentEntry> getTaskCommentsByTaskTypeId(IURI user, String taskTypeID, int numOfTasks,
        int numOfCommentsPerTask);

    List<TaskCommentEntry> getTaskCommentsByTaskTypeId(IURI user, String taskTypeID, int startIndex, int endIndex,
        int numOfCommentsPerTask);
}
