// Stand-in for My webMethods Server's task type definition (com.webmethods.portal.service.task.ITaskDefinition).
package com.webmethods.portal.service.task;

import com.webmethods.portal.service.meta2.dbo.DisplayIndexTable;
import com.webmethods.portal.service.meta2.dbo.HpstraIndexTable;
import com.webmethods.portal.system.IURI;

public interface ITaskDefinition
{
    /** Definition URIs of the task types allowed as collaboration tasks. */
    IURI[] getCollaborationTasks();

    /** The folder thing that holds the task type's delegation rules. */
    IURI getDelegationRulesFolderURI();

    String getDescription();

    DisplayIndexTable getDisplayIndexTable();

    HpstraIndexTable getHpstraIndexTable();

    String getName();

    String[] getQueueTaskPortletURIs();

    String getTaskApplicationName();

    String getTaskClientName();

    String getTaskDataImplClass();

    String getTaskDetailGadgetURIs();

    String getTaskTypeID();

    boolean isCollaborationEnabled();

    boolean isEnabled();

    boolean isHpstraEnabled();
}
