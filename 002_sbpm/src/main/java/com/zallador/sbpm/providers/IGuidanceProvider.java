/*
 * Declares expert recommendation and tagging calls. Experts can be listed or counted by task id or
 * by task type name, with optional start and end indexes and an optional tag list passed as one
 * string. Tags can be added to or removed from a task, and users can be endorsed. Lookups return a
 * GuidanceList or an int count.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.GuidanceList;

public interface IGuidanceProvider {
	
	GuidanceList listRecommndedExpertsByTaskId(String taskId) throws SbpmException;
	GuidanceList listRecommndedExpertsByTaskId(String taskId, String tagList) throws SbpmException;
	
	/**
	 * The paged forms add a start and an end index to the same task id lookup.
	 */
	GuidanceList listRecommndedExpertsByTaskId(String taskId, int startIndex, int endIndex) throws SbpmException;
	GuidanceList listRecommndedExpertsByTaskId(String taskId, int startIndex, int endIndex, String tagList) throws SbpmException;

	GuidanceList listRecommndedExpertsByTaskTypeId(String taskTypeName) throws SbpmException;
	GuidanceList listRecommndedExpertsByTaskTypeId(String taskTypeName, String tagList) throws SbpmException;
	
	GuidanceList listRecommndedExpertsByTaskTypeId(String taskTypeName, int startIndex, int endIndex) throws SbpmException;
	GuidanceList listRecommndedExpertsByTaskTypeId(String taskTypeName, int startIndex, int endIndex, String tagList) throws SbpmException;
	
	int getExpertsCountByTaskTypeId(String taskTypeName) throws SbpmException;
	int getExpertsCountByTaskTypeId(String taskTypeName, String tagList) throws SbpmException;
	
	int getExpertsCountByTaskId(String taskId) throws SbpmException;
	int getExpertsCountByTaskId(String taskId, String tagList) throws SbpmException;
	
	/**
	 * Tags arrive here as a string array, while the listing methods take tags as a single string.
	 */
	void addTagsToTask(String userId, String[] tags, String taskId) throws SbpmException;
	void deleteTagsFromTask(String userId, String[] tags, String taskId) throws SbpmException;
	
	void endorseUser(String userId, String[] usersToBeEndorsed, String taskId) throws SbpmException;
	/**
	 * Unlike the other endorseUser, this one takes no task id, but a double rating and an array of
	 * keyword names.
	 */
	void endorseUser(String endorserId, String[] usersToBeEndorsed, double rating, String[] keywordNames) throws SbpmException;
	
	GuidanceList getAllTags() throws SbpmException;
	
	String getUserLocation(String userId) throws SbpmException;
	
	/**
	 * This is the only listing overload that also takes a user id.
	 */
	GuidanceList listRecommndedExpertsByTaskId(String taskId, int startIndex, int endIndex, String tagList, String userId) throws SbpmException;
}
