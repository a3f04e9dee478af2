/*
 * Thread-pool work item that creates one collaboration task under a parent task for a user. It
 * returns the new task ID paired with the template entry's index, since results may complete in
 * any order.
 */
package com.zallador.sbpm.util;

import com.zallador.sbpm.model.groupTask.GroupTaskExecutorResult;
import com.zallador.sbpm.model.groupTask.TaskTemplateEntry;
import com.webmethods.rtl.util.Debug;

import java.util.concurrent.Callable;

public class GroupTaskExecutor implements Callable<GroupTaskExecutorResult> {

	private TaskTemplateEntry taskEntry;
	private GroupTaskExecutorResult result;
	private String parentTaskId;
	private String user;
	
	GroupTaskExecutor(TaskTemplateEntry taskEntry, String parentTaskId, String user)
	{
		this.taskEntry = taskEntry;
		this.parentTaskId = parentTaskId;
		this.user = user;
	}
	
	@Override
	public GroupTaskExecutorResult call() throws Exception {
		if(taskEntry !=null)
		{
			// parentTaskId must parse as an int. Otherwise NumberFormatException escapes call and
			// reaches the caller through the Future.
			String taskId = TaskUtil.createCollaborationTask(user, taskEntry, Integer.parseInt(parentTaskId));
			result = new GroupTaskExecutorResult(taskId,taskEntry.getIndex());
		}	
		// When taskEntry is null, no task is created, and the held result is logged and returned;
		// it is null unless setResult was called.
		Debug.info("Create Collaboration Task for parent "+parentTaskId+" with TaskID "+result);
		return result;
	}

	public TaskTemplateEntry getTaskEntry() {
		return taskEntry;
	}
	
	public void setTaskEntry(TaskTemplateEntry taskEntry) {
		this.taskEntry = taskEntry;
	}

	public GroupTaskExecutorResult getResult() {
		return result;
	}

	public void setResult(GroupTaskExecutorResult result) {
		this.result = result;
	}
	
}
