/*
 * Looks up collaboration tasks in the MWS task engine under a user's context and converts the
 * search records into the model's Task objects. Each lookup builds a TaskSearchQueryV2 with
 * equality terms and an unbounded index range, runs it through the task biz policy, and returns an
 * empty result when nothing matches. The status-filtered lookup runs one search per status and
 * merges the hits, or falls back to the unfiltered lookup when no status list is given. The
 * whole-process lookup resolves the task's collaboration process ID, fetches the tasks carrying
 * that ID and links them into a parent/child tree. Caught exceptions are printed and rethrown as
 * SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.model.TaskList;
import com.zallador.sbpm.model.TaskQueueDao;
import com.zallador.sbpm.providers.ICollaborationTaskProvider;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.caf.faces.data.task.ITaskInfo;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.service.task.ITaskSearchRecord;
import com.webmethods.portal.service.task.TaskSearchQueryTerm;
import com.webmethods.portal.service.task.TaskSearchQueryV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollaborationTaskProvider implements ICollaborationTaskProvider {

	/**
	 * Gets the collaboration tasks whose parent task is the given task.
	 * 
	 * @param userId
	 * @param taskID
	 * @return TaskList - All the collaboration tasks
	 */

	@Override
	public TaskList getCollaborationTaskInstance(String userId, String taskID)
			throws SbpmException {
		TaskList taskList = new TaskList();
		try {

			// Obtain an IContext for a user in MWS
			IContext context = ProviderHelper.getCurrentContext(userId);
			TaskSearchQueryTerm parentTaskIDTerm = new TaskSearchQueryTerm(
					"parentTaskID",
					"=", taskID);
			TaskSearchQueryV2 searchQuery = new TaskSearchQueryV2();
			List<ITaskSearchRecord> tasks = null;

			int fromIndex = 0;
			int toIndex = Integer.MAX_VALUE;
			// Max results and the 0 to Integer.MAX_VALUE index window ask for every matching
			// record in one page rather than only a first page.
			searchQuery.setMaxResults(Integer.MAX_VALUE);
			searchQuery.setFromIndex(fromIndex);
			searchQuery.setToIndex(toIndex);
			searchQuery
					.setTerms(new TaskSearchQueryTerm[] { parentTaskIDTerm });

			tasks = ProviderHelper.getTaskBizPolicy().searchAllTasksPaged(
					context, searchQuery, false);

			// A TaskList with no tasks set is returned when the search finds nothing, so callers
			// still get a non-null object.
			if (tasks == null || tasks.isEmpty()) {
				return taskList;
			}
			taskList.setTasks(TaskUtil.copyTasks(tasks, context));
			return taskList;

		} catch (PortalException e) {
			// The PortalException is wrapped in an extra Throwable before SbpmException, so its
			// cause chain is one level deeper than in the other two branches.
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new SbpmException(re);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}

	}

	public TaskList getCollaborationTaskInstance(String userId, String taskID,
			List<String> statusList) throws SbpmException {
		TaskList taskList = new TaskList();
		try {

			// Obtain an IContext for a user in MWS
			IContext context = ProviderHelper.getCurrentContext(userId);
			TaskSearchQueryTerm parentTaskIDTerm = new TaskSearchQueryTerm(
					"parentTaskID",
					"=", taskID);
			TaskSearchQueryV2 searchQuery = new TaskSearchQueryV2();
			List<ITaskSearchRecord> tasks = null;

			int fromIndex = 0;
			int toIndex = Integer.MAX_VALUE;
			searchQuery.setMaxResults(Integer.MAX_VALUE);
			searchQuery.setFromIndex(fromIndex);
			searchQuery.setToIndex(toIndex);
			if (statusList != null) {
				List<TaskSearchQueryTerm> queryTermList = new ArrayList<TaskSearchQueryTerm>();
				for (String status : statusList) {
					// One query object and one term list are reused for every status. Clearing
					// first keeps exactly the parent term plus one status term per search, so
					// statuses [A, B] run two searches whose results are appended in that order.
					queryTermList.clear();
					queryTermList.add(parentTaskIDTerm);
					TaskSearchQueryTerm statusSearchTerm = new TaskSearchQueryTerm(
							"status",
							"=", status);
					queryTermList.add(statusSearchTerm);

					TaskSearchQueryTerm[] taskSearchQueryArray = new TaskSearchQueryTerm[queryTermList
							.size()];
					searchQuery.setTerms(queryTermList
							.toArray(taskSearchQueryArray));

					// The result list is created lazily, so an empty statusList leaves it null and
					// the method returns the empty TaskList.
					if (tasks == null) {
						tasks = new ArrayList<ITaskSearchRecord>();
					}
					tasks.addAll(ProviderHelper.getTaskBizPolicy()
							.searchAllTasksPaged(context, searchQuery, false));

				}
				if (tasks == null || tasks.isEmpty()) {
					return taskList;
				}
				taskList.setTasks(TaskUtil.copyTasks(tasks, context));
			} else {
				// A null statusList means no status filter, so the two-argument overload does the
				// search.
				taskList = getCollaborationTaskInstance(userId, taskID);
			}
			return taskList;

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

	}

	public Task getAllCollaborationTaskInstance(String userId, String taskId)
			throws SbpmException {
		Task rootTask = new Task();

		try {

			// Obtain an IContext for a user in MWS
			IContext context = ProviderHelper.getCurrentContext(userId);

			// The given task's collaboration process ID selects the whole group of related tasks,
			// not only its direct children.
			ITaskInfo taskInfo = ProviderHelper.getTaskInfo(taskId, context);
			String collaborationProcessID = taskInfo
					.getCollaborationProcessID();

			TaskSearchQueryTerm collaborationProcessIDTerm = new TaskSearchQueryTerm(
					"collaborationProcessID",
					"=", collaborationProcessID);
			TaskSearchQueryV2 searchQuery = new TaskSearchQueryV2();
			List<ITaskSearchRecord> tasks = null;

			int fromIndex = 0;
			int toIndex = Integer.MAX_VALUE;
			searchQuery.setMaxResults(Integer.MAX_VALUE);
			searchQuery.setFromIndex(fromIndex);
			searchQuery.setToIndex(toIndex);
			searchQuery
					.setTerms(new TaskSearchQueryTerm[] { collaborationProcessIDTerm });

			tasks = ProviderHelper.getTaskBizPolicy().searchAllTasksPaged(
					context, searchQuery, false);

			// A blank Task, not null, is returned when the search finds no tasks.
			if (tasks == null || tasks.isEmpty()) {
				return rootTask;
			}
			rootTask = createCollaborationTree(tasks, context);
			return rootTask;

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

	}

	/**
	 * Creates a Collaboration Task
	 * 
	 * @param userId
	 * @param taskQueueUI
	 * @return
	 * @throws SbpmException
	 */
	public String createCollaborationTask(String userId, TaskQueueDao taskQueueUI)
			throws SbpmException {
		// Creation is delegated entirely to TaskUtil, and its returned string is passed back
		// unchanged.
		return TaskUtil.createCollaborationTask(userId, taskQueueUI);
	}

	/**
	 * Creates the collaboration task tree
	 * 
	 * @param tasks
	 * @return
	 * @throws Exception
	 */

	private Task createCollaborationTree(List<ITaskSearchRecord> tasks,
			IContext context) throws Exception {
		// Two passes are used: the first converts each record and indexes it by id, and the second
		// attaches each task to its parent looked up in that index.
		Map<Integer, Task> taskMap = new HashMap<Integer, Task>();
		List<Task> taskList = new ArrayList<Task>();
		for (ITaskSearchRecord record : tasks) {
			ITask taskRecord = record.getTask();
			Task task = TaskUtil.getTaskDetails(taskRecord, context);
			taskList.add(task);
			taskMap.put(task.getId(), task);
		}

		Task rootTask = new Task();
		for (Task task : taskList) {
			int parentTaskId = task.getM_parentTaskID();
			Task parentTask = taskMap.get(parentTaskId);
			if (parentTask != null) {
				parentTask.addChildren(task);
			} else {
				rootTask = task;
			}
		}
		// The root is looked up again by id in the map, which returns the entry stored under that
		// id after the children were attached.
		return taskMap.get(rootTask.getId());
	}

}
