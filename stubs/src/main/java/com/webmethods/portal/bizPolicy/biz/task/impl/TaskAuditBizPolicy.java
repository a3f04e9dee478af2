// Stand-in for My webMethods Server's task audit business policy over the in-memory task engine.
package com.webmethods.portal.bizPolicy.biz.task.impl;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.IBizPolicy;
import com.webmethods.portal.bizPolicy.biz.task.ITaskAuditBizPolicy;
import com.webmethods.portal.service.task.ITaskAuditEntry;
import com.webmethods.portal.service.task.impl.TaskEngine;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.List;

public class TaskAuditBizPolicy implements ITaskAuditBizPolicy, IBizPolicy
{
    public List<ITaskAuditEntry> getTaskAudit(IContext context, IURI taskURI)
    {
        return new ArrayList<ITaskAuditEntry>(TaskEngine.getInstance().getAudit(taskURI));
    }

    public List<ITaskAuditEntry> getTaskAudit(IContext context, IURI taskURI, int fromIndex, int toIndex)
    {
        List<ITaskAuditEntry> all = getTaskAudit(context, taskURI);
        int from = Math.max(1, fromIndex);
        int to = Math.min(all.size(), toIndex);
        return from > to ? new ArrayList<ITaskAuditEntry>() : new ArrayList<ITaskAuditEntry>(all.subList(from - 1, to));
    }
}
