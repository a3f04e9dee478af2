// Stand-in for My webMethods Server's task business data (com.webmethods.portal.service.task.ITaskData).
package com.webmethods.portal.service.task;

import java.util.Map;

public interface ITaskData
{
    /** The business data fields, read and written in place. */
    Map<String, Object> getData();
}
