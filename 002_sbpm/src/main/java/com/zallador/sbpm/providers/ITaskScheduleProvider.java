package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.ScheduleTask;

/**
 * This interface describes methods to be implemented for My Schedules module.
 */
public interface ITaskScheduleProvider {
	
	/**
	 * Rest API to schedule a task
	 * @param userId
	 * @param task
	 * @throws SbpmException
	 */
	public void addScheduleRule(String userId, ScheduleTask task)
			throws SbpmException;
	
	/**
	 * Rest API to update a schedule task
	 * @param userId
	 * @param task
	 * @param recordId
	 * @throws SbpmException
	 */
	public void updateScheduleRule(String userId, ScheduleTask task,
			String recordId) throws SbpmException;

	/**
	 * Rest API to list scheduled tasks
	 * @param userId
	 * @param taskTypeId
	 * @return
	 * @throws SbpmException
	 */
	public String listScheduleRule(String userId, String taskTypeId)
			throws SbpmException;
	
	/**
	 * Rest API to delete a scheduled task
	 * @param userId
	 * @param recordId
	 * @return
	 * @throws SbpmException
	 */
	public String deleteScheduleRule(String userId, String recordId)
			throws SbpmException;
	
}
