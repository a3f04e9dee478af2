package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.GuidanceList;

public interface IGuidanceProvider {
	
	GuidanceList listRecommndedExpertsByTaskId(String userId) throws SbpmException;
	GuidanceList listRecommndedExpertsByTaskId(String userId, String userLoc) throws SbpmException;
	
	GuidanceList listRecommndedExpertsByTaskId(String userId, int startIndex, int count) throws SbpmException;
	GuidanceList listRecommndedExpertsByTaskId(String userId, int startIndex, int count, String userLoc) throws SbpmException;

	GuidanceList listRecommndedExpertsByTaskTypeId(String userId) throws SbpmException;
	GuidanceList listRecommndedExpertsByTaskTypeId(String userId, String userLoc) throws SbpmException;
	
	GuidanceList listRecommndedExpertsByTaskTypeId(String userId, int startIndex, int count) throws SbpmException;
	GuidanceList listRecommndedExpertsByTaskTypeId(String userId, int startIndex, int count, String userLoc) throws SbpmException;
	
	int getExpertsCountByTaskTypeId(String userId) throws SbpmException;
	int getExpertsCountByTaskTypeId(String userId, String userLoc) throws SbpmException;
	
	int getExpertsCountByTaskId(String userId) throws SbpmException;
	int getExpertsCountByTaskId(String userId, String userLoc) throws SbpmException;
	
	void addTagsToTask(String userId, String[] tags, String userLoc) throws SbpmException;
	void deleteTagsFromTask(String userId, String[] tags, String userLoc) throws SbpmException;
	
	void endorseUser(String userId, String[] tags, String userLoc) throws SbpmException;
	void endorseUser(String userId, String[] tags, double weight, String[] endorsedUsers) throws SbpmException;
	
	GuidanceList getAllTags() throws SbpmException;
	
	String getUserLocation(String userId) throws SbpmException;
	
	GuidanceList listRecommndedExpertsByTaskId(String userId, int startIndex, int count, String requestID, String isNewRequest) throws SbpmException;
}
