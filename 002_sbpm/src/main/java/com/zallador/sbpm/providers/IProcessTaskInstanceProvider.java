/*
 * Declares process instance queries that return String results: paged lists, searches, badges,
 * details and referenced instances. It also declares task, attachment and comment lists for one
 * process instance, and a priority change. The constants are relative REST paths, plus one portlet
 * alias.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.ProcessInstancesInput;
import com.zallador.sbpm.model.TaskAttachmentList;
import com.zallador.sbpm.model.TaskCommentList;
import com.zallador.sbpm.model.TaskList;

public interface IProcessTaskInstanceProvider {
	
	/**
	 * All these paths share the /rest/rs/monitor/process prefix, so moving the service root means
	 * editing each constant.
	 */
	String PROCESS_INSTANCE_LIST = "/rest/rs/monitor/process/instance";
	String PROCESS_INSTANCE_LIST_COUNT_GET  ="/rest/rs/monitor/process/instanceCount";
	String PROCESS_INSTANCE_SEARCH = "/rest/rs/monitor/process/instanceSearch";
	String PROCESS_MODEL_KEYLINKINFO = "/rest/rs/monitor/process/model";
	/**
	 * A portlet alias, not a REST path like its neighbours.
	 */
	String PROCESS_DETAILS_PORTLET_ALIAS = "webm.apps.mon.biz.process.instance.bpmdetail.info";
	String PROCESS_INSTANCE_DETAIL = "/rest/rs/monitor/process/instanceDetails";
	String PROCESS_PRIORITY = "/rest/rs/monitor/process/changeUserTaskPriority";
	
	String getProcessInstancesPaged(String userId, ProcessInstancesInput input) throws SbpmException, BCLocalizedException;
	
	String getProcessInstancesSearchPaged(String userId, ProcessInstancesInput input) throws SbpmException, BCLocalizedException;
	
	String getProcessBadges(String userId, String processKey) throws SbpmException;
	
	String getProcessDetails(String userId, String instanceId) throws SbpmException, BCLocalizedException;
	
	/**
	 * Paging arguments arrive as Strings here, unlike the int page number and size used by the
	 * list methods below.
	 */
	String getProcessDetailsWithCase(String userId, String instanceId, String pageNumber, String pageSize) throws SbpmException, BCLocalizedException;
	
	String getReferenceProcessInstances(String userId, ProcessInstancesInput input) throws SbpmException, BCLocalizedException;
	
	TaskList getProcessTaskInstance(String userId, String processInstanceId) throws SbpmException;
	
	/**
	 * Only this overload carries paging and the includeBusinessData flag; the two-argument form
	 * above takes neither.
	 */
	TaskList getProcessTaskInstance(String userId, String processInstanceId, int pageNumber, int pageSize, boolean includeBusinessData) throws SbpmException;
	
	TaskAttachmentList getProcessAttachments(String userId, String processInstanceId, int pageNumber, int pageSize) throws SbpmException;
	
	TaskCommentList getProcessComments(String userId, String processInstanceId, int pageNumber, int pageSize) throws SbpmException;
	
	/**
	 * Priority is passed and returned as a String.
	 */
	String setProcessPriority(String userId, String processInstanceId, String priority) throws SbpmException, BCLocalizedException;

}
