// Stand-in for My webMethods Server's task business policy over the in-memory task engine
// (com.webmethods.portal.bizPolicy.biz.task.impl.TaskBizPolicy).
package com.webmethods.portal.bizPolicy.biz.task.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.IBizPolicy;
import com.webmethods.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.mech.access.impl.AccessMechanics;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.service.task.ITaskSearchRecord;
import com.webmethods.portal.service.task.TaskSearchQuery;
import com.webmethods.portal.service.task.TaskSearchQueryV2;
import com.webmethods.portal.service.task.impl.TaskDefinitionView;
import com.webmethods.portal.service.task.impl.TaskEngine;
import com.webmethods.portal.service.task.impl.TaskRecord;
import com.webmethods.portal.service.task.impl.TaskSearch;
import com.webmethods.portal.service.task.impl.TaskSearchRecord;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Access: administrators (Administrator and members of the administrators role) and contexts without access
 * checks may do everything; on a task, its creator and the principals it is assigned to, accepted by or
 * delegated to (directly or through a group or role) may do every verb; on a task type every user with read access
 * to its definition (open unless an access list says otherwise) may do every verb; on anything else no one but
 * administrators.
 */
public class TaskBizPolicy implements ITaskBizPolicy, IBizPolicy
{
    public boolean canUser(IContext context, IURI uri, String verb, Object attributes)
    {
        if (uri == null || context == null)
        {
            return false;
        }
        if (ContextFactory.ADMIN_USER.equalsIgnoreCase(context.getUserName())
            || DirectoryStore.getInstance().isAdministrator(context.getUserID())
            || context.getTraits() != null && !context.getTraits().hasAccess())
        {
            return true;
        }
        TaskDefinitionView definition = TaskEngine.getInstance().definition(uri);
        if (definition != null)
        {
            return (new AccessMechanics().getAccess(definition.getURI(), context.getUserID(), null) & 1) == 1;
        }
        TaskRecord task = TaskEngine.getInstance().getTask(uri);
        if (task == null)
        {
            return false;
        }
        Set<Integer> keys = TaskHelper.principalKeys(context.getUserID());
        return TaskSearch.involves(task, keys) || task.getCreatedBy() != null
            && keys.contains(TaskHelper.dbID(task.getCreatedBy()));
    }

    public IURI createTask(IContext context, IURI taskDefinitionURI, Map<String, Object> properties)
    {
        return TaskEngine.getInstance().createTask(context, taskDefinitionURI, properties);
    }

    public void delete(IContext context, IURI taskURI)
    {
        TaskEngine.getInstance().deleteTask(context, taskURI);
    }

    public ITask getTask(IContext context, IURI taskURI)
    {
        return TaskEngine.getInstance().getTask(taskURI);
    }

    public IURI getTaskDelegatedBy(IContext context, IURI taskURI, IURI delegateURI)
    {
        ITask task = getTask(context, taskURI);
        if (task == null)
        {
            throw new PortalException("No such task: " + taskURI);
        }
        List<IURI> to = task.getDelegatedToList();
        List<IURI> from = task.getDelegatedFromList();
        for (int i = 0; i < to.size() && i < from.size(); i++)
        {
            if (TaskHelper.principalMatches(to.get(i), delegateURI))
            {
                return from.get(i);
            }
        }
        return null;
    }

    public List<ITaskSearchRecord> searchAllTasksPaged(IContext context, TaskSearchQueryV2 query, boolean includeBusinessData)
    {
        return records(TaskSearch.page(TaskSearch.find(null, query(query)), query), includeBusinessData);
    }

    public int searchAllTasksTotalCount(IContext context, TaskSearchQueryV2 query, boolean includeBusinessData)
    {
        return TaskSearch.find(null, query(query)).size();
    }

    public List<ITaskSearchRecord> searchUserTasksPaged(IContext context, IURI principal, TaskSearchQueryV2 query,
        boolean includeBusinessData)
    {
        return records(TaskSearch.page(TaskSearch.find(principal(context, principal), query(query)), query),
            includeBusinessData);
    }

    public int searchUserTasksTotalCount(IContext context, IURI principal, TaskSearchQueryV2 query,
        boolean includeBusinessData)
    {
        return TaskSearch.find(principal(context, principal), query(query)).size();
    }

    public void updateTask(IContext context, IURI taskURI, Map<String, Object> properties)
    {
        TaskEngine.getInstance().updateTask(context, taskURI, properties, -1);
    }

    /** With accept, the context's user is added to the task's acceptors. */
    public int updateTask(IContext context, IURI taskURI, Map<String, ?> properties, int version, boolean checkVersion,
        boolean accept)
    {
        Map<String, Object> changes = new LinkedHashMap<String, Object>();
        if (properties != null)
        {
            changes.putAll(properties);
        }
        if (accept && context != null && !changes.containsKey("acceptedByList"))
        {
            ITask task = getTask(context, taskURI);
            List<Object> acceptedBy = new ArrayList<Object>(task == null ? new ArrayList<IURI>() : task.getAcceptedByList());
            acceptedBy.add(context.getUserID());
            changes.put("acceptedByList", acceptedBy);
        }
        return TaskEngine.getInstance().updateTask(context, taskURI, changes, checkVersion ? version : -1);
    }

    private static TaskSearchQuery query(TaskSearchQueryV2 query)
    {
        return query == null ? new TaskSearchQueryV2() : query;
    }

    private static IURI principal(IContext context, IURI principal)
    {
        return principal != null ? principal : context == null ? null : context.getUserID();
    }

    private static List<ITaskSearchRecord> records(List<TaskRecord> tasks, boolean includeBusinessData)
    {
        List<ITaskSearchRecord> records = new ArrayList<ITaskSearchRecord>();
        for (TaskRecord task : tasks)
        {
            records.add(new TaskSearchRecord(task, includeBusinessData ? task.getBusinessData() : null));
        }
        return records;
    }
}
