// Stand-in for My webMethods Server's task definition service (com.webmethods.portal.service.task.ITaskDefinitionService).
package com.webmethods.portal.service.task;

import com.webmethods.portal.service.view.IListView;
import com.webmethods.portal.system.IURI;

public interface ITaskDefinitionService
{
    /** Every task definition (TaskDefinitionView rows), in the order they were added. */
    IListView getAllTaskDefinitions();

    /** The definition behind a definition URI; PortalException when there is none. */
    ITaskDefinition getTaskDefinition(IURI definitionURI);
}
