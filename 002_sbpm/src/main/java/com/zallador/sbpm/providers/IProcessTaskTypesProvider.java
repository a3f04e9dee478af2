/*
 * Declares listing of process models with their task types for a user: unpaged, paged with both
 * start/end indexes and page number/size, or filtered by a keyword. Each form is also offered with
 * a leading int type argument. PROCESS_TYPES_URL is the relative REST path for models with tasks.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.ProcessTask;
import com.zallador.sbpm.model.ProcessTasks;

import java.util.Map;

public interface IProcessTaskTypesProvider {
	
	String PROCESS_TYPES_URL = "/rest/rs/monitor/process/modelsWithTask";
	
	ProcessTasks getProcessTaskTypes(String userId) throws SbpmException;
	
	ProcessTasks getProcessTaskTypes(int type, String userId) throws SbpmException;
	
	ProcessTasks getProcessTaskTypesPaged(String userId, int startIndex, int endIndex, int pageNumber, int pageSize) throws SbpmException;
	
	ProcessTasks getProcessTaskTypesFiltered(String userId, int startIndex, int endIndex, int pageNumber, int pageSize, String keyword) throws SbpmException;
	
	ProcessTasks getProcessTaskTypesFiltered(int type, String userId, int startIndex, int endIndex, int pageNumber, int pageSize, String keyword) throws SbpmException;
	
	ProcessTasks getProcessTaskTypesPaged(int type, String userId, int startIndex, int endIndex, int pageNumber, int pageSize) throws SbpmException;

	/**
	 * Returns admin process types in a map keyed by String, taking no user id.
	 */
	Map<String, ProcessTask> getAllAdminProcessTypes() throws SbpmException;

}
