// Stand-in for the CAF task service over the in-memory task engine.
package com.webmethods.caf.faces.data.task.impl;

import com.webmethods.caf.faces.data.task.ITaskInfo;
import com.webmethods.caf.faces.data.task.ITaskServiceProvider;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.bizPolicy.biz.task.impl.TaskInfoExtended;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.task.ITaskData;
import com.webmethods.portal.service.task.impl.TaskEngine;
import com.webmethods.portal.service.task.impl.TaskRecord;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskServiceProvider implements ITaskServiceProvider
{
    public ITaskInfo getTaskInfo(String taskID)
    {
        TaskRecord task = TaskEngine.getInstance().getTask(ThingService.getInstance().resolve(taskID));
        if (task == null)
        {
            throw new PortalException("No such task: " + taskID);
        }
        return new TaskInfoExtended(task);
    }

    public String queueNewTask(String taskTypeID, ITaskInfo info, ITaskData data)
    {
        Map<String, Object> properties = new LinkedHashMap<String, Object>();
        put(properties, "name", info.getName());
        put(properties, "description", info.getDescription());
        put(properties, "customTaskID", info.getCustomTaskID());
        put(properties, "priority", info.getPriority());
        put(properties, "status", info.getStatus());
        put(properties, "expireDate", info.getExpireDate());
        put(properties, "taskScheduleDate", info.getTaskScheduleDate());
        put(properties, "assignedToList", info.getAssignedToList());
        properties.put("isMandatory", info.getIsMandatory());
        if (data != null)
        {
            properties.put("taskData", data.getData());
        }
        IThingID task = TaskEngine.getInstance().createTask(ContextFactory.acquireContext(true),
            ThingService.getInstance().resolve(taskTypeID), properties);
        return String.valueOf(task.getDbID());
    }

    private static void put(Map<String, Object> properties, String key, Object value)
    {
        if (value != null)
        {
            properties.put(key, value);
        }
    }
}
