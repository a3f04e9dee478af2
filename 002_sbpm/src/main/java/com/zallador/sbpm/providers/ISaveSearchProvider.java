package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.SavedSearchInput;

import java.util.List;

public interface ISaveSearchProvider {
	
	void saveSearch(String param, String name, SavedSearchInput input) throws SbpmException;
	
	void deleteSearch(String param, String usrLoc, String dbId) throws SbpmException;
	
	List<SavedSearchInput> getAllSavedSearch(String param, String usrLoc) throws SbpmException;

}
