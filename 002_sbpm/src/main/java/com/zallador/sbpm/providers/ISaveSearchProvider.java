/*
 * Declares saving, deleting and listing a user's saved searches, where SavedSearchInput carries
 * the search and each call also takes a request type or origin string.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.SavedSearchInput;

import java.util.List;

public interface ISaveSearchProvider {
	
	void saveSearch(String userId, String requestType, SavedSearchInput input) throws SbpmException;
	
	void deleteSearch(String userId, String requestFrom, String savedSearchId) throws SbpmException;
	
	List<SavedSearchInput> getAllSavedSearch(String userId, String requestFrom) throws SbpmException;

}
