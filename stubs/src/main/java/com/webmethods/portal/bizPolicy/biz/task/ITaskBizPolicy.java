// Stand-in for My webMethods Server's task business policy (com.webmethods.portal.bizPolicy.biz.task.ITaskBizPolicy).
package com.webmethods.portal.bizPolicy.biz.task;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.service.task.ITaskSearchRecord;
import com.webmethods.portal.service.task.TaskSearchQueryV2;
import com.webmethods.portal.system.IURI;

import java.util.List;
import java.util.Map;

public interface ITaskBizPolicy
{
    /** Whether the context's user may do a verb ("viewinfo", "delete", "assign", ...) on a task or task type. */
    boolean canUser(IContext context, IURI uri, String verb, Object attributes);

    /** Creates a task of a task type from field values; returns the task's URI. */
    IURI createTask(IContext context, IURI taskDefinitionURI, Map<String, Object> properties);

    void delete(IContext context, IURI taskURI);

    /** A snapshot of the task, or null when there is no such task. */
    ITask getTask(IContext context, IURI taskURI);

    /** The principal that delegated the task to a delegate, or null. */
    IURI getTaskDelegatedBy(IContext context, IURI taskURI, IURI delegateURI);

    List<ITaskSearchRecord> searchAllTasksPaged(IContext context, TaskSearchQueryV2 query, boolean includeBusinessData);

    int searchAllTasksTotalCount(IContext context, TaskSearchQueryV2 query, boolean includeBusinessData);

    List<ITaskSearchRecord> searchUserTasksPaged(IContext context, IURI principal, TaskSearchQueryV2 query,
        boolean includeBusinessData);

    int searchUserTasksTotalCount(IContext context, IURI principal, TaskSearchQueryV2 query, boolean includeBusinessData);

    /** Applies changed fields without a version check. */
    void updateTask(IContext context, IURI taskURI, Map<String, Object> properties);

    /** Applies changed fields if the task still has the version; returns the new version. */
    int updateTask(IContext context, IURI taskURI, Map<String, ?> properties, int version, boolean checkVersion,
        boolean accept);
}
