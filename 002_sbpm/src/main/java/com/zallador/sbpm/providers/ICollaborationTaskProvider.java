/*
 * Declares how collaboration tasks are read for a user and a task id, as a TaskList or a single
 * Task, and how one is created from a TaskQueueDao.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.model.TaskList;
import com.zallador.sbpm.model.TaskQueueDao;

import java.util.List;

public interface ICollaborationTaskProvider {
	
	TaskList getCollaborationTaskInstance(String userId, String taskId) throws SbpmException;
	/**
	 * Same lookup as above, with a list of status strings as an extra argument.
	 */
	TaskList getCollaborationTaskInstance(String userId, String taskId, List<String> statusList) throws SbpmException;
	Task getAllCollaborationTaskInstance(String userId, String taskId) throws SbpmException;
	String createCollaborationTask(String userId, TaskQueueDao taskQueueDao) throws SbpmException;

}
