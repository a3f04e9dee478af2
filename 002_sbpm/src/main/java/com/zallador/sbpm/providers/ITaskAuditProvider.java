package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.TaskAuditEntries;

public interface ITaskAuditProvider {
	
	TaskAuditEntries getTaskAudit(String argFunction, String taskInstId, int startIndex, int limit) throws SbpmException;

}
