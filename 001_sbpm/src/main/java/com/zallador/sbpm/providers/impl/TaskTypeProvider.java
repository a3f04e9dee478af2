/*
 * Reads task definitions from the portal and turns them into TaskType and TaskBusinessDataField
 * objects for callers. getTaskTypeMap walks every task definition view and builds one DTO per task
 * type ID; getTaskTypeList and getAllTaskTypes wrap that map's values. The indexed-field methods
 * check the user's viewdata permission, confirm the task's business-data class can be loaded, then
 * read either the HPSTRA index table or the display index table while the thread's context class
 * loader is temporarily switched. Other methods look up a task's allowed collaboration task types
 * and push task types to ECP, counting failures.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.TaskBusinessDataField;
import com.zallador.sbpm.model.TaskType;
import com.zallador.sbpm.model.TaskTypes;
import com.zallador.sbpm.providers.ITaskTypeProvider;
import com.zallador.sbpm.util.ECP_BC_syncUp_util;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.meta2.dbo.DisplayField;
import com.webmethods.portal.service.meta2.dbo.DisplayIndexTable;
import com.webmethods.portal.service.meta2.dbo.HpstraIndexTable;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.service.task.ITaskDefinition;
import com.webmethods.portal.service.task.impl.TaskDefinitionView;
import com.webmethods.portal.service.view.IListView;
import com.webmethods.portal.system.IURI;
import com.webmethods.rtl.encode.HTMLEncoder;
import com.webmethods.rtl.util.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskTypeProvider implements ITaskTypeProvider {

	public TaskTypes getAllTaskTypes() throws SbpmException {
		TaskTypes taskTypes = new TaskTypes();
		List<TaskType> taskTypeList = getTaskTypeList();
		taskTypes.setTaskTypes(taskTypeList);
		return taskTypes;
	}

	/**
	 * Returns all TaskDefinitions modeled
	 * 
	 * @return List
	 */
	public List<TaskType> getTaskTypeList() throws SbpmException {
		// The list copies the map's values, so it holds one entry per task type ID, in HashMap
		// order, which is unspecified.
		return new ArrayList<TaskType>(getTaskTypeMap().values());
	}

	/**
	 * Returns all TaskDefinitions modeled, keyed by task type ID
	 * 
	 * @return Map
	 */
	public Map<String, TaskType> getTaskTypeMap() throws SbpmException {
		Map<String, TaskType> taskTypeMap = new HashMap<String, TaskType>();

		try {

			// A null view yields an empty map rather than an exception.
			IListView allTaskDefs = ProviderHelper.getAllTaskdefinitions();

			if (allTaskDefs != null) {
				Iterator<?> iterator = allTaskDefs.iterator();

				while (iterator.hasNext()) {

					TaskDefinitionView taskDefView = (TaskDefinitionView) iterator
							.next();
					TaskType taskTypeDTO = new TaskType();
					taskTypeDTO.setTaskTypeName(ProviderHelper.getTaskTypeDisplayName(taskDefView));					
					String taskTypeID = taskDefView.getTaskTypeID();
					taskTypeDTO.setTaskTypeID(taskTypeID);
					taskTypeDTO.setEnabled(taskDefView.isEnabled());
					taskTypeDTO.setCollaborationEnabled(taskDefView.isCollaborationEnabled());
					String taskAppName = taskDefView.getTaskApplicationName();
					taskTypeDTO.setTaskAppName(taskAppName);
					String taskClientName = taskDefView.getTaskClientName();
					// For application Orders and client Approve the portlet name is
					// /portlet/Orders___Approveview.
					String taskViewPortletName = "/portlet/" + taskAppName + "___" + taskClientName + "view";
					taskTypeDTO.setTaskViewPortletName(taskViewPortletName);

					// To check if the task type has a start task defined
					if (taskDefView.getQueueTaskPortletURIs() == null
							|| taskDefView.getQueueTaskPortletURIs().length == 0)
						taskTypeDTO.setTaskStartPortletDefined(false);
					else
						taskTypeDTO.setTaskStartPortletDefined(true);

					// Set description
					taskTypeDTO.setDescription(taskDefView.getTaskDescription());
					
					// Set Allowed Collaboration Tasks
					IURI[] collaborationTasks = taskDefView.getCollaborationTasks();
					// getCollaborationTasks must not return null, since its length sizes the
					// array. Each entry takes its name from the collaboration task's client name,
					// not its display name.
					TaskType.CollaborationTasks[] allowedCollaborationTasks = new TaskType.CollaborationTasks[collaborationTasks.length];
					
					for (int k = 0; k < collaborationTasks.length; k++) {
						
						IURI collabURI= collaborationTasks[k];
						ITaskDefinition collaborationTaskDefinition = ProviderHelper
								.getTaskDefinition(collabURI);

						allowedCollaborationTasks[k] = new TaskType.CollaborationTasks();
						allowedCollaborationTasks[k]
								.setTaskTypeID(collaborationTaskDefinition.getTaskTypeID());
						allowedCollaborationTasks[k]
								.setTaskTypeName(collaborationTaskDefinition.getTaskClientName());
					}
					
					taskTypeDTO.setAllowedCollaborationTasks(allowedCollaborationTasks);

					// A repeated task type ID replaces the earlier DTO.
					taskTypeMap.put(taskTypeID, taskTypeDTO);
				}
			}

		} catch (PortalException e) {
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));

		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new SbpmException(re);

		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}

		return taskTypeMap;
	}

	@Override
	public List<TaskBusinessDataField> getIndexedFieldnames(String userId, String taskTypeID)
			throws SbpmException, BCLocalizedException {

		List<TaskBusinessDataField> returnVal = new ArrayList<TaskBusinessDataField>(10);
		boolean isHpstraEnabledAtTaskTypeLevel = false;
		boolean isHpstraEnabledAtBCLevel = false;
		// The ID is HTML-encoded before both the permission check and the URI lookup, so both see
		// the encoded form.
		taskTypeID = htmlEncode(taskTypeID);
		try {
			if (!TaskUtil.canUser(userId, taskTypeID, "viewdata")) {
				throw new BCLocalizedException("SBPAPIE0006", ProviderHelper.getUserLocale(userId));
			}

			IURI taskDefinitionURI = ProviderHelper.acquireURI(taskTypeID);
			ITaskDefinition taskDef = ProviderHelper.getTaskDefinition(taskDefinitionURI);
			String taskDataClassName = taskDef.getTaskDataImplClass();

			ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
			DisplayIndexTable indexTable = null;
			HpstraIndexTable hpstraindexTable = null;
			Class<?> taskData = null;
			try {
				isHpstraEnabledAtTaskTypeLevel = taskDef.isHpstraEnabled();
				// The BC-level switch is the user's "isHpstraEnabled" preference in
				// "sbpmPreferences"; a missing value parses as false.
				isHpstraEnabledAtBCLevel = Boolean.parseBoolean((String)ProviderHelper.getUserPreference("isHpstraEnabled", userId, "sbpmPreferences"));
				ClassLoader classLoader = TaskHelper.getClassLoader(taskDef);
				// The class is loaded without being initialised; its only use is as the later
				// non-null check that the business-data class exists.
				taskData = Class.forName(taskDataClassName, false,classLoader);

				classLoader = ProviderHelper.getTaskImplClassLoader();
				// The task implementation class loader is installed only while the index tables
				// are read, and the finally block restores the caller's loader even when this
				// throws.
				Thread.currentThread().setContextClassLoader(classLoader);

				if(isHpstraEnabledAtTaskTypeLevel && isHpstraEnabledAtBCLevel){
					hpstraindexTable = taskDef.getHpstraIndexTable();
				}else{
					indexTable = taskDef.getDisplayIndexTable();
				}
			} catch (ClassNotFoundException cnfe) {
				// When the data class is missing, taskData stays null, neither index table is
				// read, and the method falls through to the empty list.
				Debug.warn("Business Data not available");
			} catch (Exception e) {
				throw new SbpmException(e);
			} finally {

				Thread.currentThread().setContextClassLoader(currentClassLoader);
			}

			TaskBusinessDataField indexField = null;
			if (taskData != null) {
				// The HPSTRA table is used only when both the task type and the user preference
				// enable it. Its fields use the field name as the display name and get no data
				// type.
				if(isHpstraEnabledAtBCLevel && isHpstraEnabledAtTaskTypeLevel && hpstraindexTable != null){
					for (HpstraIndexTable.DisplayField displayField : hpstraindexTable.getFields()) {
						indexField = new TaskBusinessDataField(displayField.getFieldName(),
								displayField.getFieldName());
						indexField.setIndexed(true);
						returnVal.add(indexField);
					}
					return returnVal;
				}else if(indexTable != null){
					for (DisplayField displayField : indexTable.getFields()) {
						indexField = new TaskBusinessDataField(displayField.getFieldName(),
								displayField.getDisplayFieldName());
						indexField.setIndexed(true);
						indexField.setType(displayField.getBizDataType());
						returnVal.add(indexField);
					}
				}
				// If both tables are null, this returns the still-empty list.
				return returnVal;
			}

		} catch (PortalException pe) {
			throw new SbpmException(pe);
		}
		return Collections.emptyList();
	}

	@Override
	public List<TaskBusinessDataField> getIndexedFieldnamesFromIS(String userId, String taskTypeID)
			throws SbpmException, BCLocalizedException {

		List<TaskBusinessDataField> returnVal = new ArrayList<TaskBusinessDataField>(10);
		boolean isHpstraEnabledAtTaskTypeLevel = false;
		boolean isHpstraEnabledAtBCLevel = false;
		taskTypeID = htmlEncode(taskTypeID);
		
		try {
			if (!TaskUtil.canUser(userId, taskTypeID, "viewdata")) {
				throw new BCLocalizedException("SBPAPIE0006", ProviderHelper.getUserLocale(userId));
			}

			IURI taskDefinitionURI = ProviderHelper.acquireURI(taskTypeID);
			ITaskDefinition taskDef = ProviderHelper.getTaskDefinition(taskDefinitionURI);
			String taskDataClassName = taskDef.getTaskDataImplClass();

			ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
			DisplayIndexTable indexTable = null;
			HpstraIndexTable hpstraindexTable = null;
			Class<?> taskData = null;
			try {
				isHpstraEnabledAtTaskTypeLevel = taskDef.isHpstraEnabled();
				ClassLoader classLoader = TaskHelper.getClassLoader(taskDef);
				taskData = Class.forName(taskDataClassName, false,classLoader);

				classLoader = ProviderHelper.getTaskImplClassLoader();
				Thread.currentThread().setContextClassLoader(classLoader);

				if(isHpstraEnabledAtTaskTypeLevel && isHpstraEnabledAtBCLevel){
					hpstraindexTable = taskDef.getHpstraIndexTable();
				}else{
					indexTable = taskDef.getDisplayIndexTable();
				}
			} catch (ClassNotFoundException cnfe) {
				Debug.warn("Business Data not available");
			} catch (Exception e) {
				throw new SbpmException(e);
			} finally {

				// Restores the caller's context class loader whatever happened in the try block.
				Thread.currentThread().setContextClassLoader(currentClassLoader);
			}

			TaskBusinessDataField indexField = null;
			if (taskData != null) {
				if(isHpstraEnabledAtBCLevel && isHpstraEnabledAtTaskTypeLevel && hpstraindexTable != null){
					for (HpstraIndexTable.DisplayField displayField : hpstraindexTable.getFields()) {
						indexField = new TaskBusinessDataField(displayField.getFieldName(),
								displayField.getFieldName());
						indexField.setIndexed(true);
						returnVal.add(indexField);
					}
					return returnVal;
				}else if(indexTable != null){
					for (DisplayField displayField : indexTable.getFields()) {
						indexField = new TaskBusinessDataField(displayField.getFieldName(),
								displayField.getDisplayFieldName());
						indexField.setIndexed(true);
						indexField.setType(displayField.getBizDataType());
						returnVal.add(indexField);
					}
				}
				return returnVal;
			}

		} catch (PortalException pe) {
			throw new SbpmException(pe);
		}
		return Collections.emptyList();
	}

	/**
	 * Gets allowed collaboration task types and collaboration enablement information
	 * 
	 * @param userId
	 *            the user
	 * @param taskId
	 *            the task id
	 * @return task type detail with collaboration enablement and
	 *         allowedCollaborationTasks
	 */
	public TaskType getAllowedCollaborationTasks(String userId, String taskId)
			throws SbpmException, BCLocalizedException {

		// A null task ID is rejected before any lookup, with the message in the user's locale.
		if (taskId == null)
			throw new BCLocalizedException("SBPAPIE0007", ProviderHelper.getUserLocale(userId));

		TaskType taskTypeDTO = new TaskType();

		try {
			// The task is loaded in the user's own context, and the collaboration data comes from
			// that task's definition.
			IURI taskURI = ProviderHelper.getTaskDefinitionURI(taskId);

			IContext context = ProviderHelper.getCurrentContext(userId);

			ITask task = ProviderHelper.getTaskBizPolicy().getTask(context,
					taskURI);

			TaskDefinitionView taskDefView = (TaskDefinitionView) ProviderHelper
					.getTaskDefinition(task.getTaskDefinitionURI());

			// Set collaboration capabilities
			taskTypeDTO.setCollaborationEnabled(taskDefView
					.isCollaborationEnabled());

			IURI[] collaborationTasks = taskDefView.getCollaborationTasks();

			// Only the collaboration fields of the returned DTO are filled; all other TaskType
			// fields keep their defaults.
			TaskType.CollaborationTasks[] allowedCollaborationTasks = new TaskType.CollaborationTasks[collaborationTasks.length];

			for (int k = 0; k < collaborationTasks.length; k++) {
				IURI collabURI= collaborationTasks[k];

				ITaskDefinition collaborationTaskDefinition = ProviderHelper
						.getTaskDefinition(collabURI);
				
				allowedCollaborationTasks[k] = new TaskType.CollaborationTasks();
				allowedCollaborationTasks[k]
						.setTaskTypeID(collaborationTaskDefinition.getTaskTypeID());
				allowedCollaborationTasks[k]
						.setTaskTypeName(collaborationTaskDefinition.getTaskClientName());
			}
			
			taskTypeDTO
					.setAllowedCollaborationTasks(allowedCollaborationTasks);

		} catch (PortalException e) {
			throw new SbpmException(e);
		}

		return taskTypeDTO;

	}
	
	/**
	 * Gets Task Type Collection as input to this method
	 * and returns the Count of Non Sync TaskTypes to ECP 
	 * @param taskTypeList the task types to sync
	 * @param user the user
	 * @return int taskTypes Failure Count [which are not sync with ECP server]
	 * @throws SbpmException
	 */
	@Override
	public int syncTaskTypeWithECP(Collection<TaskType> taskTypeList, String user) throws SbpmException{		
		int failureCount=0;
		for(TaskType taskType : taskTypeList){			
			String taskTypeId  	=	taskType.getTaskTypeID();
			String taskTypeName	=	taskType.getTaskTypeName()+"#"+taskType.getTaskAppName();
			boolean created = ECP_BC_syncUp_util.createTaskType(taskTypeId, taskTypeName,user);
			if(!created) failureCount+=1;
		}
		return failureCount;
	}
	
	/**
	 * Encodes through the portal's HTMLEncoder; the index-field methods use it on task type IDs
	 * from callers.
	 */
	public String htmlEncode(String inputString){
		HTMLEncoder htmlEncoder = HTMLEncoder.encoder();
		return htmlEncoder.encode(inputString);
	}

}
