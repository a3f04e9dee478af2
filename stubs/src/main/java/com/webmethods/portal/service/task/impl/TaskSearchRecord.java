// Stand-in for My webMethods Server's task search hit: a task snapshot and, when asked for, its business data.
package com.webmethods.portal.service.task.impl;

import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.service.task.ITaskSearchRecord;

import java.util.Map;

public class TaskSearchRecord implements ITaskSearchRecord
{
    private final ITask task;
    private final Map<String, Object> businessData;

    public TaskSearchRecord(ITask task, Map<String, Object> businessData)
    {
        this.task = task;
        this.businessData = businessData;
    }

    public Map<String, Object> getBusinessData()
    {
        return businessData;
    }

    public ITask getTask()
    {
        return task;
    }
}
