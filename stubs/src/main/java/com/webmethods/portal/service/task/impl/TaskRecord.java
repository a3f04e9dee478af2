// Stand-in for My webMethods Server's task instance: one task of the in-memory task engine (its thing is a
// ThingService thing); the engine keeps the live record and hands out copies.
package com.webmethods.portal.service.task.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.system.IURI;
import com.webmethods.rtl.util.obj.DifferenceMap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskRecord implements ITask
{
    private final ThingID uri;
    private final TaskDefinitionView definition;
    private final Map<String, Object> fields = new LinkedHashMap<String, Object>();
    private final Map<String, Object> businessData = new LinkedHashMap<String, Object>();
    private final List<Integer> contributedBy = new ArrayList<Integer>();
    private int childTaskCount;
    private int version = 1;

    TaskRecord(ThingID uri, TaskDefinitionView definition)
    {
        this.uri = uri;
        this.definition = definition;
        fields.put("status", 1);
        fields.put("priority", 0);
        fields.put("isMandatory", 0);
        fields.put("createdDate", new Date());
        for (String list : new String[] { "assignedToList", "acceptedByList", "delegatedFromList", "delegatedToList" })
        {
            fields.put(list, new ArrayList<IURI>());
        }
    }

    /** A snapshot of this record. */
    TaskRecord copy()
    {
        TaskRecord copy = new TaskRecord(uri, definition);
        for (Map.Entry<String, Object> e : fields.entrySet())
        {
            Object value = e.getValue();
            copy.fields.put(e.getKey(), value instanceof List ? new ArrayList<Object>((List<?>) value)
                : value instanceof Date ? new Date(((Date) value).getTime()) : value);
        }
        copy.businessData.putAll(businessData);
        copy.contributedBy.addAll(contributedBy);
        copy.childTaskCount = childTaskCount;
        copy.version = version;
        return copy;
    }

    /**
     * Sets one field from a create/update map, recording the change. Principal lists take IURIs or principal
     * names/URI texts (a List or an array); dates take a Date or milliseconds; "taskData"/"businessData" take a Map
     * merged into the business data; keys the engine does not know are kept as plain fields.
     */
    void apply(String key, Object value, DifferenceMap difference)
    {
        Object newValue;
        if (key.endsWith("List") && fields.containsKey(key))
        {
            List<IURI> principals = new ArrayList<IURI>();
            for (Object item : items(value))
            {
                principals.add(TaskHelper.toPrincipal(item));
            }
            newValue = principals;
        }
        else if (key.endsWith("Date"))
        {
            newValue = date(value);
        }
        else if ("status".equals(key))
        {
            newValue = value instanceof Number ? ((Number) value).intValue() : TaskHelper.getIntStatus(String.valueOf(value));
        }
        else if ("priority".equals(key))
        {
            newValue = TaskHelper.getIntPriority(value);
        }
        else if ("isMandatory".equals(key))
        {
            newValue = value instanceof Boolean ? (((Boolean) value) ? 1 : 0)
                : value == null ? 0 : Integer.valueOf(value.toString().trim());
        }
        else if ("parentTaskID".equals(key) || key.endsWith("Iteration"))
        {
            newValue = value == null ? 0 : Integer.valueOf(value.toString().trim());
        }
        else if (("taskData".equals(key) || "businessData".equals(key)) && value instanceof Map)
        {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet())
            {
                Object old = businessData.put(String.valueOf(e.getKey()), e.getValue());
                difference.put(String.valueOf(e.getKey()), old, e.getValue());
            }
            return;
        }
        else
        {
            newValue = value;
        }
        Object old = fields.put(key, newValue);
        if (old == null ? newValue != null : !old.equals(newValue))
        {
            difference.put(key, old, newValue);
        }
    }

    private static Date date(Object value)
    {
        if (value == null || value instanceof Date)
        {
            return (Date) value;
        }
        if (value instanceof Number)
        {
            return new Date(((Number) value).longValue());
        }
        if (value.toString().trim().matches("\\d+"))
        {
            return new Date(Long.parseLong(value.toString().trim()));
        }
        throw new PortalException("Not a date: " + value);
    }

    static List<Object> items(Object value)
    {
        List<Object> items = new ArrayList<Object>();
        if (value instanceof Collection)
        {
            items.addAll((Collection<?>) value);
        }
        else if (value instanceof Object[])
        {
            for (Object item : (Object[]) value)
            {
                items.add(item);
            }
        }
        else if (value != null && !"".equals(value))
        {
            items.add(value);
        }
        return items;
    }

    /** After an update by a user: modifier, date, version. */
    void touched(IURI user, boolean accepted)
    {
        fields.put("lastModifiedBy", user);
        fields.put("lastModifiedDate", new Date());
        Integer userID = TaskHelper.dbID(user);
        if (userID != null && !contributedBy.contains(userID))
        {
            contributedBy.add(userID);
        }
        if (accepted)
        {
            List<IURI> acceptedBy = getAcceptedByList();
            fields.put("lastAcceptedBy", acceptedBy.isEmpty() ? null : acceptedBy.get(acceptedBy.size() - 1));
            fields.put("lastAcceptedDate", acceptedBy.isEmpty() ? null : new Date());
        }
        version++;
    }

    void setChildTaskCount(int count)
    {
        childTaskCount = count;
    }

    Map<String, Object> fields()
    {
        return fields;
    }

    /** The task's business data, read and written in place. */
    public Map<String, Object> getBusinessData()
    {
        return businessData;
    }

    public TaskDefinitionView getDefinition()
    {
        return definition;
    }

    @SuppressWarnings("unchecked")
    private List<IURI> list(String key)
    {
        return (List<IURI>) fields.get(key);
    }

    private String text(String key)
    {
        Object value = fields.get(key);
        return value == null ? null : value.toString();
    }

    private int number(String key)
    {
        Object value = fields.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public List<IURI> getAcceptedByList()
    {
        return list("acceptedByList");
    }

    public List<IURI> getAssignedToList()
    {
        return list("assignedToList");
    }

    public int getChildTaskCount()
    {
        return childTaskCount;
    }

    public String getCollaborationProcessID()
    {
        return text("collaborationProcessID");
    }

    public String getCollaborationStepID()
    {
        return text("collaborationStepID");
    }

    public List<Integer> getContributedByList()
    {
        return contributedBy;
    }

    public IURI getCreatedBy()
    {
        return (IURI) fields.get("createdBy");
    }

    public Date getCreatedDate()
    {
        return (Date) fields.get("createdDate");
    }

    public String getCustomTaskID()
    {
        return text("customTaskID");
    }

    public List<IURI> getDelegatedFromList()
    {
        return list("delegatedFromList");
    }

    public List<IURI> getDelegatedToList()
    {
        return list("delegatedToList");
    }

    public String getDescription()
    {
        return text("description");
    }

    public Date getExpireDate()
    {
        return (Date) fields.get("expireDate");
    }

    public Integer getIsMandatory()
    {
        return number("isMandatory");
    }

    public IURI getLastAcceptedBy()
    {
        return (IURI) fields.get("lastAcceptedBy");
    }

    public Date getLastAcceptedDate()
    {
        return (Date) fields.get("lastAcceptedDate");
    }

    public IURI getLastModifiedBy()
    {
        return (IURI) fields.get("lastModifiedBy");
    }

    public Date getLastModifiedDate()
    {
        return (Date) fields.get("lastModifiedDate");
    }

    public String getName()
    {
        return text("name");
    }

    public int getParentTaskID()
    {
        return number("parentTaskID");
    }

    public int getPriority()
    {
        return number("priority");
    }

    public String getProcessInstanceID()
    {
        return text("processInstanceID");
    }

    public int getProcessIteration()
    {
        return number("processIteration");
    }

    public String getProcessModelID()
    {
        return text("processModelID");
    }

    public String getProcessModelVersion()
    {
        return text("processModelVersion");
    }

    public int getStatus()
    {
        return number("status");
    }

    public String getStepID()
    {
        return text("stepID");
    }

    public int getStepIteration()
    {
        return number("stepIteration");
    }

    public IURI getTaskDefinitionURI()
    {
        return definition.getURI();
    }

    public Date getTaskScheduleDate()
    {
        return (Date) fields.get("taskScheduleDate");
    }

    public ThingID getURI()
    {
        return uri;
    }

    public int getVersionNumber()
    {
        return version;
    }

    public boolean hasChildTasks()
    {
        return childTaskCount > 0;
    }
}
