// Stand-in for My webMethods Server's task definition service: the task types of the in-memory task engine.
package com.webmethods.portal.service.task.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.task.ITaskDefinition;
import com.webmethods.portal.service.task.ITaskDefinitionService;
import com.webmethods.portal.service.view.IListView;
import com.webmethods.portal.service.view.impl.SimpleListView;
import com.webmethods.portal.system.IURI;

public class TaskDefinitionService implements ITaskDefinitionService
{
    public IListView getAllTaskDefinitions()
    {
        SimpleListView view = new SimpleListView();
        for (TaskDefinitionView definition : TaskEngine.getInstance().definitions())
        {
            view.add(definition);
        }
        return view;
    }

    /** The definition behind a definition URI (or the task type id as URI text); PortalException when none. */
    public ITaskDefinition getTaskDefinition(IURI definitionURI)
    {
        TaskDefinitionView definition = TaskEngine.getInstance().definition(definitionURI);
        if (definition == null)
        {
            throw new PortalException("No task type: " + definitionURI);
        }
        return definition;
    }
}
