package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.ProcessTask;
import com.zallador.sbpm.model.ProcessTasks;

import java.util.Map;

public interface IProcessTaskTypesProvider {
	
	String PROCESS_TYPES_URL = "/rest/rs/monitor/process/modelsWithTask";
	
	ProcessTasks getProcessTaskTypes(String type) throws SbpmException;
	
	ProcessTasks getProcessTaskTypes(int sort, String type) throws SbpmException;
	
	ProcessTasks getProcessTaskTypesPaged(String type, int start, int limit, int dir, int sortField) throws SbpmException;
	
	ProcessTasks getProcessTaskTypesFiltered(String type, int start, int limit, int dir, int gridFilter, String filter) throws SbpmException;
	
	ProcessTasks getProcessTaskTypesFiltered(int sort, String type, int start, int limit, int dir, int gridFilter, String filter) throws SbpmException;
	
	ProcessTasks getProcessTaskTypesPaged(int sort, String type, int start, int limit, int dir, int sortField) throws SbpmException;

	Map<String, ProcessTask> getAllAdminProcessTypes() throws SbpmException;

}
