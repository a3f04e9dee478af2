/*
 * Carries a collection of TaskCommentsAll plus an int next as an XML root element; accessors only
 * store and return values, with no copying or checks.
 */
package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Model class to represent a list of tasks with their comments
 * 
 */
@XmlRootElement
public class TaskCommentsAllList {
	public Collection<TaskCommentsAll> getTaskCommentsAll() {
		return taskCommentsAll;
	}

	public void setTaskCommentsAll(Collection<TaskCommentsAll> taskCommentsAll) {
		this.taskCommentsAll = taskCommentsAll;
	}

	public int getNext() {
		return next;
	}

	public void setNext(int next) {
		this.next = next;
	}

	private Collection<TaskCommentsAll> taskCommentsAll;
	/**
	 * As a primitive, next reads 0 until setNext is called, so "never set" cannot be told apart
	 * from an explicit 0.
	 */
	private int next;
	
}
