// Stand-in for My webMethods Server's task type definition view
// (com.webmethods.portal.service.task.impl.TaskDefinitionView): a task type of the in-memory task engine.
package com.webmethods.portal.service.task.impl;

import com.webmethods.portal.service.meta2.dbo.DisplayIndexTable;
import com.webmethods.portal.service.meta2.dbo.HpstraIndexTable;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.service.task.ITaskDefinition;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Its definition is a thing aliased by the task type id; the optional attributes come from the options map of
 * TaskEngine.addTaskType.
 */
public class TaskDefinitionView implements ITaskDefinition
{
    private final ThingID uri;
    private final String taskTypeID;
    private final String name;
    private final String applicationName;
    private final String clientName;
    private final ThingID delegationRulesFolder;
    private final Map<String, Object> options = new LinkedHashMap<String, Object>();

    TaskDefinitionView(ThingID uri, String taskTypeID, String name, String applicationName, String clientName,
        ThingID delegationRulesFolder, Map<String, Object> options)
    {
        this.uri = uri;
        this.taskTypeID = taskTypeID;
        this.name = name;
        this.applicationName = applicationName;
        this.clientName = clientName;
        this.delegationRulesFolder = delegationRulesFolder;
        if (options != null)
        {
            this.options.putAll(options);
        }
    }

    /** The definition's thing id. */
    public ThingID getURI()
    {
        return uri;
    }

    public IURI[] getCollaborationTasks()
    {
        List<IURI> result = new ArrayList<IURI>();
        Object ids = options.get("collaborationTasks");
        for (Object id : ids instanceof List ? (List<?>) ids : Collections.emptyList())
        {
            ThingID def = ThingService.getInstance().resolve(String.valueOf(id));
            if (def != null)
            {
                result.add(def);
            }
        }
        return result.toArray(new IURI[0]);
    }

    public IURI getDelegationRulesFolderURI()
    {
        return delegationRulesFolder;
    }

    /** The display text of the task type (option "description"; the name when not given). */
    public String getDescription()
    {
        Object value = options.get("description");
        return value == null ? name : value.toString();
    }

    /** The modeled description of the task type (option "taskDescription"). */
    public String getTaskDescription()
    {
        return (String) options.get("taskDescription");
    }

    public DisplayIndexTable getDisplayIndexTable()
    {
        return (DisplayIndexTable) options.get("displayIndexTable");
    }

    public HpstraIndexTable getHpstraIndexTable()
    {
        return (HpstraIndexTable) options.get("hpstraIndexTable");
    }

    public String getName()
    {
        return name;
    }

    public String[] getQueueTaskPortletURIs()
    {
        return (String[]) options.get("queueTaskPortletURIs");
    }

    public String getTaskApplicationName()
    {
        return applicationName;
    }

    public String getTaskClientName()
    {
        return clientName;
    }

    /** Option "taskDataImplClass"; java.util.HashMap when not given. */
    public String getTaskDataImplClass()
    {
        Object value = options.get("taskDataImplClass");
        return value == null ? "java.util.HashMap" : value.toString();
    }

    public String getTaskDetailGadgetURIs()
    {
        return (String) options.get("taskDetailGadgetURIs");
    }

    public String getTaskTypeID()
    {
        return taskTypeID;
    }

    public boolean isCollaborationEnabled()
    {
        return flag("collaborationEnabled", false);
    }

    public boolean isEnabled()
    {
        return flag("enabled", true);
    }

    public boolean isHpstraEnabled()
    {
        return flag("hpstraEnabled", false);
    }

    private boolean flag(String key, boolean otherwise)
    {
        Object value = options.get(key);
        return value == null ? otherwise : Boolean.parseBoolean(value.toString());
    }
}
