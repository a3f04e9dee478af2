// Stand-in for My webMethods Server's task audit entry (com.webmethods.portal.service.task.ITaskAuditEntry):
// one recorded create/update/delete of a task.
package com.webmethods.portal.service.task;

import com.webmethods.portal.system.IURI;

import java.util.Date;
import java.util.Map;

public interface ITaskAuditEntry
{
    Date getCreatedDate();

    int getID();

    /** Operation code; TaskProviderUtils.getTaskResource("com.webmethods.caf.task.audit.operation." + code) names it. */
    int getOperation();

    /** "difference" -> DifferenceMap of the changed fields (old and new values). */
    Map<String, Object> getProperties();

    /** The user that made the change. */
    IURI getSourceURI();

    IURI getTaskURI();

    int getTaskVersionNumber();
}
