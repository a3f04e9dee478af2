/*
 * Holds an array of TaskSearchQueryHolder. The setter keeps the caller's array reference as-is.
 */
package com.zallador.sbpm.model;

public class TaskSearchQueriesHolder {
	
	private TaskSearchQueryHolder[] taskSearchQueryHolder;

	public TaskSearchQueryHolder[] getTaskSearchQueryHolder() {
		return taskSearchQueryHolder;
	}

	public void setTaskSearchQueryHolder(TaskSearchQueryHolder[] taskSearchQueryHolder) {
		this.taskSearchQueryHolder = taskSearchQueryHolder;
	}

}
