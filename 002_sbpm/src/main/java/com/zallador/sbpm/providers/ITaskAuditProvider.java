/*
 * Returns one page of audit entries for a task, chosen by page number and page size.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.TaskAuditEntries;

public interface ITaskAuditProvider {
	
	TaskAuditEntries getTaskAudit(String userId, String taskId, int pageNumber, int pageSize) throws SbpmException;

}
