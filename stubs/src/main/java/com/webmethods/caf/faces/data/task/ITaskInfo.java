// Stand-in for the CAF task info bean (com.webmethods.caf.faces.data.task.ITaskInfo): a task's main fields,
// principals as URI texts.
package com.webmethods.caf.faces.data.task;

import java.util.Date;

public interface ITaskInfo
{
    String[] getAcceptedByList();

    String[] getAssignedToList();

    String getCollaborationProcessID();

    String getCustomTaskID();

    String[] getDelegatedToList();

    String getDescription();

    Date getExpireDate();

    int getIsMandatory();

    String getName();

    /** Priority name ("Critical", "High", "Medium", "Low", "Normal") or number text. */
    String getPriority();

    /** Status name ("new", "active", "completed", "cancelled", "expired", "suspended", "error", "undefined"). */
    String getStatus();

    Date getTaskScheduleDate();

    /** Principals by name, URI text or database id. */
    void setAssignedToList(String[] assignedToList);

    void setDescription(String description);

    void setExpireDate(Date expireDate);

    void setName(String name);

    void setPriority(String priority);

    void setStatus(String status);
}
