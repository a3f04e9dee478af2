// Stand-in for the CAF task service factory (com.webmethods.caf.faces.data.task.impl.TaskServiceProviderFactory).
package com.webmethods.caf.faces.data.task.impl;

import com.webmethods.caf.faces.data.task.ITaskServiceProvider;

public class TaskServiceProviderFactory
{
    private TaskServiceProviderFactory()
    {
    }

    public static ITaskServiceProvider getTaskServiceProvider()
    {
        return new TaskServiceProvider();
    }
}
