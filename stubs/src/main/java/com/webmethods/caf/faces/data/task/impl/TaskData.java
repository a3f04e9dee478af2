// Stand-in for the CAF task business data bean (com.webmethods.caf.faces.data.task.impl.TaskData).
package com.webmethods.caf.faces.data.task.impl;

import com.webmethods.portal.service.task.ITaskData;

import java.util.LinkedHashMap;
import java.util.Map;

public class TaskData implements ITaskData
{
    private final Map<String, Object> data = new LinkedHashMap<String, Object>();

    public Map<String, Object> getData()
    {
        return data;
    }
}
