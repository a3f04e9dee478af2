package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.TaskBusinessDataField;
import com.zallador.sbpm.model.TaskType;
import com.zallador.sbpm.model.TaskTypes;

import java.util.Collection;
import java.util.List;

/**
 * This interface describes methods to be implemented for fetching Task Type details.
 * 
 * In particular, in this interface, 
 * 		we have few methods to determine the "Start Collaboration" privileges for a necessary activityname.
 */
public interface ITaskTypeProvider {
	/**
	 * Interface constants initialised from a literal are compile-time constants copied into each
	 * class that reads them, so changing this value needs those classes recompiled too.
	 */
	public static final String VIEW_TASK_DATA_VERB = "viewdata"; 
	
	/**
	 * determines all the eligible taskTypes of the current User.
	 * @return
	 * @throws SbpmException
	 */
	public TaskTypes getAllTaskTypes() throws SbpmException;	
	
	/**
	 * @param userId
	 * @param taskTypeId
	 * @return
	 * @throws SbpmException
	 * @throws BCLocalizedException
	 */
	public List<TaskBusinessDataField> getIndexedFieldnames(String userId,
			String taskTypeId) throws SbpmException, BCLocalizedException;
	
	/**
	 * @param userId
	 * @param taskTypeId
	 * @return
	 * @throws SbpmException
	 * @throws BCLocalizedException
	 */
	public List<TaskBusinessDataField> getIndexedFieldnamesFromIS(String userId,
			String taskTypeId) throws SbpmException, BCLocalizedException;
	
	
	/**
	 * determines the collaboration tasks that can be initiated with this task's input data.
	 * @param userId
	 * @param taskId
	 * @return
	 * @throws SbpmException
	 * @throws BCLocalizedException 
	 */
	public TaskType getAllowedCollaborationTasks(String userId, String taskId) throws SbpmException, BCLocalizedException;
	
	/**
	 * gets all the task types that are assigned to the current user
	 * @return
	 * @throws SbpmException
	 */
	public List<TaskType> getTaskTypeList() throws SbpmException;
	
	/**
	 * Takes a Collection rather than a List, so callers may pass any collection and
	 * implementations cannot assume an order or index access.
	 */
	public int syncTaskTypeWithECP(Collection<TaskType> list, String userId) throws SbpmException;
}
