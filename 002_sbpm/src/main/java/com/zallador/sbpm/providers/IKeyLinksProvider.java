/*
 * Declares counts, saved search lists and chart data for key links. Saved searches are identified
 * either by SavedSearch objects with a task type id or by a set of saved search ids.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.KeyLinks;
import com.zallador.sbpm.model.SavedSearch;
import com.zallador.sbpm.model.SavedSearches;
import com.webmethods.portal.service.socialbpm.chart.ChartData;

import java.util.List;
import java.util.Set;

public interface IKeyLinksProvider {
	
	/**
	 * Alias of the root folder for saved searches, the kind of string getDBIDByAlias takes.
	 */
	String SAVED_SEARCH_ROOT_FOLDER_ALIAS = "folder.search.saved";
	String SAVED_SEARCH_PROPERTY_DBID = "dbID";
	String SAVED_SEARCH_PROPERTY_DISPLAY_NAME = "name";
	String GLOBAL_SEARCHES = "Global Searches";
	
	KeyLinks getKeyLinksCounts(String taskTypeId, List<SavedSearch> searches, String userId) throws SbpmException;
	KeyLinks getKeyLinksCounts(Set<String> savedSearchIds, String userId) throws SbpmException;
	
	SavedSearches getSavedSearches(String userId, String taskTypeId, String taskTypeName) throws SbpmException;
	String getDBIDByAlias(String alias) throws SbpmException;
	/**
	 * The two boolean flags and groupByField are passed through with the key link id and user id.
	 */
	List<ChartData> getChartdata(String keyLinkId, boolean userSearch, boolean groupByTaskType, String groupByField, String userId)
	throws SbpmException;

}
