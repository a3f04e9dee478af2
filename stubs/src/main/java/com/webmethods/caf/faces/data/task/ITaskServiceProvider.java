// Stand-in for the CAF task service (com.webmethods.caf.faces.data.task.ITaskServiceProvider).
package com.webmethods.caf.faces.data.task;

import com.webmethods.portal.service.task.ITaskData;

public interface ITaskServiceProvider
{
    /** The info of a task by database id or URI text; PortalException when there is no such task. */
    ITaskInfo getTaskInfo(String taskID);

    /** Creates a task of a task type as the current context's user; returns the task's database id. */
    String queueNewTask(String taskTypeID, ITaskInfo info, ITaskData data);
}
