// Stand-in for My webMethods Server's task mechanics (com.webmethods.portal.mech.task.ITaskMechanics).
package com.webmethods.portal.mech.task;

public interface ITaskMechanics
{
}
