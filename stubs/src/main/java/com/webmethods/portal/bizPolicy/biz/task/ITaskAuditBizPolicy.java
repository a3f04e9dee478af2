// Stand-in for My webMethods Server's task audit business policy
// (com.webmethods.portal.bizPolicy.biz.task.ITaskAuditBizPolicy).
package com.webmethods.portal.bizPolicy.biz.task;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.service.task.ITaskAuditEntry;
import com.webmethods.portal.system.IURI;

import java.util.List;

public interface ITaskAuditBizPolicy
{
    /** All audit entries of a task, oldest first. */
    List<ITaskAuditEntry> getTaskAudit(IContext context, IURI taskURI);

    /** The audit entries from fromIndex to toIndex (1-based, both included), oldest first. */
    List<ITaskAuditEntry> getTaskAudit(IContext context, IURI taskURI, int fromIndex, int toIndex);
}
