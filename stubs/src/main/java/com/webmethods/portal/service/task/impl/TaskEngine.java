// Stand-in for My webMethods Server's task engine: the in-memory store of task types, tasks, their audit trail
// and attachments. Task types, tasks and attachments are ThingService things; the engine keeps the records of task
// types and tasks by database id.
package com.webmethods.portal.service.task.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.mech.socialbpm.comments.impl.CommentStore;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.system.IURI;
import com.webmethods.rtl.util.obj.DifferenceMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaskEngine
{
    private static final TaskEngine INSTANCE = new TaskEngine();

    /** Alias of the folder of task inboxes; each task type gets an inbox thing aliased "<taskTypeID>.task.app". */
    private static final String INBOXES_ALIAS = "webm.apps.workflow";

    private final Map<Integer, TaskDefinitionView> definitions = new LinkedHashMap<Integer, TaskDefinitionView>();
    private final Map<Integer, TaskRecord> tasks = new LinkedHashMap<Integer, TaskRecord>();
    private final Map<Integer, List<TaskAuditEntry>> audit = new HashMap<Integer, List<TaskAuditEntry>>();
    private int nextAuditID = 1;

    public static TaskEngine getInstance()
    {
        return INSTANCE;
    }

    /**
     * Loading method: adds a task type. Its definition thing is aliased by the task type id (so acquireURI(taskTypeID)
     * finds it) and gets a "Delegation Rules" folder; an inbox thing aliased "<taskTypeID>.task.app" is put under the
     * "webm.apps.workflow" folder (made when missing). Options (all optional): "description" (display text; default
     * name), "taskDescription", "enabled" (default true), "collaborationEnabled", "hpstraEnabled" (Boolean, default
     * false), "collaborationTasks" (List of task type ids), "queueTaskPortletURIs" (String[]), "taskDataImplClass"
     * (default java.util.HashMap), "taskDetailGadgetURIs" (String), "displayIndexTable" (DisplayIndexTable),
     * "hpstraIndexTable" (HpstraIndexTable).
     */
    public synchronized TaskDefinitionView addTaskType(String taskTypeID, String name, String applicationName,
        String clientName, Map<String, Object> options)
    {
        ThingService things = ThingService.getInstance();
        if (definition(things.resolve(taskTypeID)) != null)
        {
            throw new PortalException("Task type exists: " + taskTypeID);
        }
        Thing definition = things.create(null, name, "wm_xt_taskdefinition", null);
        things.setAliases(definition.getID(), Collections.singletonList(taskTypeID));
        Thing rules = things.create(null, "Delegation Rules", "folder", definition.getID());
        ThingID inboxes = things.resolve(INBOXES_ALIAS);
        if (inboxes == null)
        {
            inboxes = things.create(null, "Tasks", "folder", null).getID();
            things.setAliases(inboxes, Collections.singletonList(INBOXES_ALIAS));
        }
        if (things.resolve(taskTypeID + ".task.app") == null)
        {
            Thing inbox = things.create(null, clientName, "folder", inboxes);
            things.setAliases(inbox.getID(), Collections.singletonList(taskTypeID + ".task.app"));
        }
        TaskDefinitionView view = new TaskDefinitionView(definition.getID(), taskTypeID, name, applicationName, clientName,
            rules.getID(), options);
        definition.setDescription(view.getDescription());
        definitions.put(definition.getDbID(), view);
        return view;
    }

    /**
     * Loading method: adds an attachment to a task, a content thing under the task's thing (xtype "attachment"; name =
     * file name; properties "mimeType", "content" = the bytes); returns its id, the thing's URI text.
     */
    public synchronized String addAttachment(int taskDbID, String name, String mimeType, byte[] data)
    {
        TaskRecord task = tasks.get(taskDbID);
        if (task == null)
        {
            throw new PortalException("No such task: " + taskDbID);
        }
        Thing attachment = ThingService.getInstance().create(null, name, CommentStore.ATTACHMENT, task.getURI());
        attachment.getProperties().put("mimeType", mimeType);
        attachment.getProperties().put("content", data == null ? new byte[0] : data);
        return attachment.getID().toString();
    }

    /** The task type behind a definition URI (or task type id URI text), or null. */
    public synchronized TaskDefinitionView definition(IURI uri)
    {
        Integer id = uri == null ? null : TaskHelper.dbID(uri);
        TaskDefinitionView view = id == null ? null : definitions.get(id);
        if (view != null && ThingService.getInstance().getThing(view.getURI()) == null)
        {
            definitions.remove(id);
            return null;
        }
        return view;
    }

    public synchronized List<TaskDefinitionView> definitions()
    {
        List<TaskDefinitionView> result = new ArrayList<TaskDefinitionView>();
        for (TaskDefinitionView view : new ArrayList<TaskDefinitionView>(definitions.values()))
        {
            if (definition(view.getURI()) != null)
            {
                result.add(view);
            }
        }
        return result;
    }

    /** The live record of a task, or null (also when its thing was deleted). */
    synchronized TaskRecord record(IURI uri)
    {
        Integer id = uri == null ? null : TaskHelper.dbID(uri);
        TaskRecord record = id == null ? null : tasks.get(id);
        if (record != null && ThingService.getInstance().getThing(record.getURI()) == null)
        {
            tasks.remove(id);
            return null;
        }
        return record;
    }

    /** A snapshot of a task, or null. */
    public synchronized TaskRecord getTask(IURI uri)
    {
        TaskRecord record = record(uri);
        return record == null ? null : record.copy();
    }

    /** Snapshots of all tasks, oldest first. */
    public synchronized List<TaskRecord> getTasks()
    {
        List<TaskRecord> result = new ArrayList<TaskRecord>();
        for (TaskRecord record : new ArrayList<TaskRecord>(tasks.values()))
        {
            if (record(record.getURI()) != null)
            {
                result.add(record.copy());
            }
        }
        return result;
    }

    /** Creates a task of a task type from a field map (see TaskRecord.apply); returns its thing id. */
    public synchronized ThingID createTask(IContext context, IURI definitionURI, Map<String, ?> properties)
    {
        TaskDefinitionView definition = definition(definitionURI);
        if (definition == null)
        {
            throw new PortalException("No task type: " + definitionURI);
        }
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        values.put("name", definition.getName());
        if (properties != null)
        {
            values.putAll(properties);
        }
        Thing thing = ThingService.getInstance().create(null, String.valueOf(values.get("name")), "wm_xt_task", null);
        TaskRecord record = new TaskRecord(thing.getID(), definition);
        IURI user = context == null ? null : context.getUserID();
        record.fields().put("createdBy", user);
        DifferenceMap difference = new DifferenceMap();
        try
        {
            for (Map.Entry<String, Object> e : values.entrySet())
            {
                record.apply(e.getKey(), e.getValue(), difference);
            }
        }
        catch (RuntimeException e)
        {
            ThingService.getInstance().delete(thing.getID());
            throw e;
        }
        TaskRecord parent = record.getParentTaskID() > 0 ? tasks.get(record.getParentTaskID()) : null;
        if (parent != null)
        {
            parent.setChildTaskCount(parent.getChildTaskCount() + 1);
        }
        if (record.getCollaborationProcessID() == null)
        {
            record.fields().put("collaborationProcessID",
                parent != null && parent.getCollaborationProcessID() != null ? parent.getCollaborationProcessID()
                    : String.valueOf(thing.getDbID()));
        }
        record.fields().put("lastModifiedBy", user);
        record.fields().put("lastModifiedDate", new Date());
        if (!record.getAcceptedByList().isEmpty())
        {
            record.fields().put("lastAcceptedBy", record.getAcceptedByList().get(record.getAcceptedByList().size() - 1));
            record.fields().put("lastAcceptedDate", new Date());
        }
        Integer userID = TaskHelper.dbID(user);
        if (userID != null)
        {
            record.getContributedByList().add(userID);
        }
        tasks.put(thing.getDbID(), record);
        addAudit(TaskAuditEntry.CREATE, user, record, difference);
        return thing.getID();
    }

    /**
     * Applies changed fields to a task (see TaskRecord.apply), bumps its version and records an audit entry;
     * expectedVersion < 0 skips the version check. Returns the new version.
     */
    public synchronized int updateTask(IContext context, IURI uri, Map<String, ?> properties, int expectedVersion)
    {
        TaskRecord record = record(uri);
        if (record == null)
        {
            throw new PortalException("No such task: " + uri);
        }
        if (expectedVersion >= 0 && expectedVersion != record.getVersionNumber())
        {
            throw new PortalException("Task " + uri + " has version " + record.getVersionNumber() + ", not "
                + expectedVersion);
        }
        TaskRecord before = record.copy();
        DifferenceMap difference = new DifferenceMap();
        try
        {
            for (Map.Entry<String, ?> e : properties == null ? Collections.<String, Object>emptyMap().entrySet()
                : properties.entrySet())
            {
                record.apply(e.getKey(), e.getValue(), difference);
            }
        }
        catch (RuntimeException e)
        {
            tasks.put(record.getURI().getDbID(), before);
            throw e;
        }
        if (properties != null && properties.containsKey("name"))
        {
            ThingService.getInstance().getThing(record.getURI()).setName(record.getName());
        }
        IURI user = context == null ? null : context.getUserID();
        record.touched(user, properties != null && properties.containsKey("acceptedByList"));
        ThingService.getInstance().getThing(record.getURI()).setModified(user instanceof IThingID ? (IThingID) user : null);
        addAudit(operation(properties), user, record, difference);
        return record.getVersionNumber();
    }

    /** Deletes a task (and the things under it, such as comments); the audit trail stays. */
    public synchronized void deleteTask(IContext context, IURI uri)
    {
        TaskRecord record = record(uri);
        if (record == null)
        {
            throw new PortalException("No such task: " + uri);
        }
        TaskRecord parent = tasks.get(record.getParentTaskID());
        if (parent != null)
        {
            parent.setChildTaskCount(Math.max(0, parent.getChildTaskCount() - 1));
        }
        Integer id = record.getURI().getDbID();
        ThingService.getInstance().delete(record.getURI());
        tasks.remove(id);
        addAudit(TaskAuditEntry.DELETE, context == null ? null : context.getUserID(), record, new DifferenceMap());
    }

    /** The audit entries of a task, oldest first. */
    public synchronized List<TaskAuditEntry> getAudit(IURI uri)
    {
        Integer id = TaskHelper.dbID(uri);
        List<TaskAuditEntry> entries = id == null ? null : audit.get(id);
        return entries == null ? new ArrayList<TaskAuditEntry>() : new ArrayList<TaskAuditEntry>(entries);
    }

    private void addAudit(int operation, IURI user, TaskRecord task, DifferenceMap difference)
    {
        Integer id = task.getURI().getDbID();
        List<TaskAuditEntry> entries = audit.get(id);
        if (entries == null)
        {
            entries = new ArrayList<TaskAuditEntry>();
            audit.put(id, entries);
        }
        entries.add(new TaskAuditEntry(nextAuditID++, operation, user, task.getURI(), task.getVersionNumber(), difference));
    }

    /** Status, accept, assign or delegate when an update changes only that; update otherwise. */
    private static int operation(Map<String, ?> properties)
    {
        if (properties == null || properties.isEmpty())
        {
            return TaskAuditEntry.UPDATE;
        }
        Set<String> keys = properties.keySet();
        if (keys.equals(Collections.singleton("status")))
        {
            return TaskAuditEntry.STATUS;
        }
        if (keys.equals(Collections.singleton("acceptedByList")))
        {
            return TaskAuditEntry.ACCEPT;
        }
        if (keys.equals(Collections.singleton("assignedToList")))
        {
            return TaskAuditEntry.ASSIGN;
        }
        Set<String> delegation = new HashSet<String>(Arrays.asList("delegatedFromList",
            "delegatedToList"));
        return delegation.containsAll(keys) ? TaskAuditEntry.DELEGATE : TaskAuditEntry.UPDATE;
    }
}
