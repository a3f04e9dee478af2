// Stand-in for My webMethods Server's task attachment record
// (com.webmethods.portal.service.socialbpm.comments.TaskAttachmentEntry).
package com.webmethods.portal.service.socialbpm.comments;

public class TaskAttachmentEntry
{
    private final String dbId;

    public TaskAttachmentEntry(String dbId)
    {
        this.dbId = dbId;
    }

    /** The database id of the attachment's thing. */
    public String getDbId()
    {
        return dbId;
    }
}
