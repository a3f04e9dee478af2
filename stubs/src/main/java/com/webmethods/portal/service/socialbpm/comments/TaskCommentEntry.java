// Stand-in for My webMethods Server's task comment record (com.webmethods.portal.service.socialbpm.comments.TaskCommentEntry).
package com.webmethods.portal.service.socialbpm.comments;

public class TaskCommentEntry
{
    private final String dbId;
    private final int taskId;

    public TaskCommentEntry(String dbId, int taskId)
    {
        this.dbId = dbId;
        this.taskId = taskId;
    }

    /** The database id of the comment's thing. */
    public String getDbId()
    {
        return dbId;
    }

    public int getTaskId()
    {
        return taskId;
    }
}
