// Stand-in for My webMethods Server's task system (com.webmethods.portal.service.task.ITaskSystem).
package com.webmethods.portal.service.task;

public interface ITaskSystem
{
    ITaskDefinitionService getTaskDefinitionService();
}
