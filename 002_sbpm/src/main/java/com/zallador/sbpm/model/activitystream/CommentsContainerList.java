/*
 * Collects CommentsContainer objects for XML output with field access, so both the collection and
 * the array field are marshalled. Two constructors convert either a TaskCommentsAllList or a
 * TaskCommentsByTaskTypeList, adding one container per source entry in iteration order.
 * getCommentContainerArray builds a fresh array from the collection on every call instead of
 * returning the stored array field.
 */
package com.zallador.sbpm.model.activitystream;

import com.zallador.sbpm.model.TaskCommentsAll;
import com.zallador.sbpm.model.TaskCommentsAllList;
import com.zallador.sbpm.model.TaskCommentsByTaskTypeId;
import com.zallador.sbpm.model.TaskCommentsByTaskTypeList;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CommentsContainerList {
	private Collection<CommentsContainer> commentsContainerAll = null;
	private CommentsContainer[] commentContainerArray;

	public CommentsContainerList() {
		commentsContainerAll = new ArrayList<CommentsContainer>();
	}

	/**
	 * The number is only an initial capacity, so the list still starts empty. A null or negative
	 * value leaves the collection null, and addCommentContainer fails until
	 * setCommentsContainerAll supplies one.
	 */
	public CommentsContainerList(Integer numOfContainer) {
		if (numOfContainer != null && numOfContainer >= 0) {
			commentsContainerAll = new ArrayList<CommentsContainer>(
					numOfContainer.intValue());
		}
	}

	public CommentsContainerList(TaskCommentsAllList taskCommentsAllList) {
		commentsContainerAll = new ArrayList<CommentsContainer>();
		for (TaskCommentsAll taskCommentsAll : taskCommentsAllList.getTaskCommentsAll()) {
			addCommentContainer(new CommentsContainer(taskCommentsAll));
		}
	}
	
	public CommentsContainerList(TaskCommentsByTaskTypeList taskCommentsByTaskTypeList) {
		commentsContainerAll = new ArrayList<CommentsContainer>();
		for (TaskCommentsByTaskTypeId taskCommentsByTaskTypeId : taskCommentsByTaskTypeList
				.getTaskCommentsByTaskTypeId()) {
			addCommentContainer(new CommentsContainer(taskCommentsByTaskTypeId));
		}
	}

	public Collection<CommentsContainer> getCommentsContainerAll() {
		return commentsContainerAll;
	}

	public void setCommentsContainerAll(
			Collection<CommentsContainer> commentsContainerAll) {
		this.commentsContainerAll = commentsContainerAll;
	}

	/**
	 * Appends without checking for duplicates or null entries.
	 */
	public final void addCommentContainer(CommentsContainer commentsContainer) {
		commentsContainerAll.add(commentsContainer);
	}

	/**
	 * The returned array is a snapshot, so changing it does not change the collection.
	 */
	public final CommentsContainer[] getCommentContainerArray() {
		return commentsContainerAll
				.toArray(new CommentsContainer[commentsContainerAll.size()]);
	}

	/**
	 * Stores the array in its own field, which getCommentContainerArray does not read.
	 */
	public void setCommentContainerArray(
			CommentsContainer[] commentContainerArray) {
		this.commentContainerArray = commentContainerArray;
	}
}
