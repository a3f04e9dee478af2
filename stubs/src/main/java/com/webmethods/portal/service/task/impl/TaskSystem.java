// Stand-in for My webMethods Server's task system over the in-memory task engine.
package com.webmethods.portal.service.task.impl;

import com.webmethods.portal.service.task.ITaskDefinitionService;
import com.webmethods.portal.service.task.ITaskSystem;

public class TaskSystem implements ITaskSystem
{
    public ITaskDefinitionService getTaskDefinitionService()
    {
        return new TaskDefinitionService();
    }
}
