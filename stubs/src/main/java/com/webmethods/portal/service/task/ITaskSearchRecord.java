// Stand-in for My webMethods Server's task search hit (com.webmethods.portal.service.task.ITaskSearchRecord).
package com.webmethods.portal.service.task;

import java.util.Map;

public interface ITaskSearchRecord
{
    /** The task's business data, or null when the search did not ask for it. */
    Map<String, Object> getBusinessData();

    ITask getTask();
}
