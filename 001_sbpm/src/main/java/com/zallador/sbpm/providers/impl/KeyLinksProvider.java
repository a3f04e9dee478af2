/*
 * Builds "key links", which are saved task searches paired with their current task counts, and
 * lists the saved searches a user can choose from; it also produces grouped chart counts for one
 * saved search. For counts, getKeyLinksCounts resolves search content providers from explicit ids,
 * the user's stored preferences or the DefaultSearches set, and hands each to executeSearch.
 * executeSearch adds plain-name copies of business-data terms, refreshes the total and appends a
 * KeyLink to the shared keyLinks field. For listing, loadSavedSearches walks the three built-in
 * inbox folders and then the task-type folders, and processSavedSearches and addSavedSearch turn
 * each public and private search into a SavedSearch.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.KeyLink;
import com.zallador.sbpm.model.KeyLinks;
import com.zallador.sbpm.model.SavedSearch;
import com.zallador.sbpm.model.SavedSearches;
import com.zallador.sbpm.providers.IKeyLinksProvider;
import com.zallador.sbpm.util.DefaultSearches;
import com.zallador.sbpm.util.TaskPrivileges;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.caf.faces.data.dir.PrincipalModelList;
import com.webmethods.caf.faces.data.dir.UserModel;
import com.webmethods.caf.faces.data.task.TaskSavedSearchContentProvider;
import com.webmethods.caf.faces.render.util.HTMLUtils;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.mech.socialbpm.chart.IChartMechanics;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.service.socialbpm.chart.ChartData;
import com.webmethods.portal.service.task.TaskSearchQuery;
import com.webmethods.portal.service.task.TaskSearchQueryTerm;
import com.webmethods.portal.service.task.impl.TaskDefinitionView;
import com.webmethods.portal.service.view.IListView;
import com.webmethods.portal.socialbpm.charts.SocialBPMSearchQuery;
import com.webmethods.portal.system.IURI;
import com.webmethods.rtl.encode.HTMLEncoder;
import com.webmethods.rtl.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KeyLinksProvider implements IKeyLinksProvider {

	/**
	 * Holds the links built during the current getKeyLinksCounts call: each overload replaces it
	 * with a new list, and executeSearch appends to it, so executeSearch must run only after that
	 * reset.
	 */
	private List<KeyLink> keyLinks;
	
	/**
	 * Loads the saved search by id, rewrites its terms for the chart service, wraps it in a
	 * SocialBPMSearchQuery with the requested grouping and asks the chart mechanics for counts.
	 * With userSearch it counts only the user's tasks, otherwise all tasks; any failure comes back
	 * as an SbpmException.
	 */
	public List<ChartData> getChartdata(String keyLinkID,boolean userSearch,boolean groupByTaskType,String groupByField,String user) throws SbpmException{
		try {
			TaskSavedSearchContentProvider tscp=ProviderHelper.getSavedSearchProviders(keyLinkID);
			TaskSearchQuery tsq=tscp.getSearchQuery();
			// The query is evaluated for the given user rather than for whoever owns the saved
			// search.
			tsq.setPrincipalID(user);
			for(TaskSearchQueryTerm term:tsq.getTerms()){
				String[] fields = term.getFields();
				// Business-data field paths are renamed to taskInfo paths. For example
				// "#{currentTask.taskData.taskName}" first becomes
				// "#{currentTask.taskInfo.taskName}" and then, by the special case below,
				// "#{currentTask.taskInfo.name}". Only the first field of each term is examined.
				if((fields != null) && (fields.length > 0) && fields[0].contains("#{currentTask.taskData"))
				{
						fields[0] = fields[0].replace("#{currentTask.taskData", "#{currentTask.taskInfo");
						if (fields[0].equals("#{currentTask.taskInfo.taskName}"))
						{
							fields[0] = "#{currentTask.taskInfo.name}";
						}
						else if (fields[0].equals("#{currentTask.taskInfo.collaborationProcessIDOperator}"))
						{
							fields[0] = "#{currentTask.taskInfo.collaborationProcessID}";
							// For the collaboration operator field, the term's value is turned
							// into its operator, so a value "=" makes "=" the operator; with a
							// null value the operator is left as it was.
							term.setOperator((term.getValue() == null) ? term.getOperator() : term.getValue().toString());
						}
					
				}
				
				if (term.getValue() instanceof PrincipalModelList) 
                {
                    // A principal-list value is reduced to the principal ID of its first entry,
                    // which is cast to UserModel.
                    term.setValue(((UserModel) ((PrincipalModelList) term.getValue()).get(0)).getPrincipalID());
                }
			}
			SocialBPMSearchQuery query=new SocialBPMSearchQuery(tsq);
			query.setGroupByField(groupByField);
			query.setGroupByTaskType(groupByTaskType);
			IURI principalURI = ProviderHelper.getCurrentUserURI(user);
			IChartMechanics chartMech=ProviderHelper.getChartMechanics();
			// The context class loader is captured before the chart call and put back in the
			// finally block, on both return and exception, so any change made during the call does
			// not stay on this thread.
			ClassLoader currentClassLoader = Thread.currentThread().getContextClassLoader();
			try
			{
				if(userSearch){
					return chartMech.listUserTasksCount(principalURI, query, true, false);
				}else{
					return chartMech.listAllTasksCount(principalURI, query, true, false);
				}
				
			}finally{
				Thread.currentThread().setContextClassLoader(currentClassLoader);
			}
		}catch(Exception e) {
			// Lookup, rewriting and chart errors, checked or unchecked, all reach the caller
			// wrapped in SbpmException.
			throw new SbpmException(e);
		}
	}

	
	/**
	 * Counts the saved searches whose ids are given, each shown with the default icon. Links
	 * appear in the order the provider list returns them.
	 */
	public KeyLinks getKeyLinksCounts(Set<String> savedSearchIds,String userID) throws SbpmException {
		keyLinks=new ArrayList<KeyLink>();
		// The user id is quoted with HTMLUtils.quote, and that quoted form is used for the URI and
		// context lookups below; the task-type overload does not quote it.
		userID=HTMLUtils.quote(userID);
		try {
			UserModel userModel=new UserModel();
			userModel.setPrincipalURI(ProviderHelper.getCurrentUserURI(userID));
			// The user's portal context goes into thread-local storage before the providers are
			// resolved and the searches run.
			ThreadUtil.putTLS("portal.contextFactory.currentContext", ProviderHelper.getCurrentContext(userID));
			List<TaskSavedSearchContentProvider> providers =ProviderHelper.getSavedSearchProviders(savedSearchIds,userModel);
			for (TaskSavedSearchContentProvider search : providers){
				String displayName=search.getSavedSearch().getDisplayName();
				String icon="ck-icon-tab-fill-std";
				executeSearch(search, displayName, icon);
			}
			KeyLinks links=new KeyLinks();
			links.setKeyLinks(keyLinks);
			return links;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}
	
	
	/**
	 * return the keyLinks counts by the given tasktypeID
	 * 
	 */
	public KeyLinks getKeyLinksCounts(String taskTypeID,List<SavedSearch> savedSearchIds,String userID) throws SbpmException{
		keyLinks=new ArrayList<KeyLink>();
		try {
			UserModel userModel=new UserModel();
			userModel.setPrincipalURI(ProviderHelper.getCurrentUserURI(userID));
			ThreadUtil.putTLS("portal.contextFactory.currentContext", ProviderHelper.getCurrentContext(userID));
			List<TaskSavedSearchContentProvider> providers=null;
			// Starts as an empty map so the icon lookup in the loop still works when explicit ids
			// are supplied; in that case every link gets the default icon.
			Map<String, String> selectedKeyLinks=Collections.emptyMap();
			// Choice of searches: given ids win; with an empty list the user's preferences for
			// this task type are used; and if those are null or empty, the DefaultSearches set is
			// used. For example, an empty list with no stored preferences counts exactly the
			// default searches.
			if(savedSearchIds.isEmpty()){
				UserPreferencesProvider upp=new UserPreferencesProvider();
				selectedKeyLinks=upp.getSelectedKeyLinks(userID, taskTypeID,"sbpmPreferences");
				if(selectedKeyLinks==null||selectedKeyLinks.isEmpty()){
					List<SavedSearch> savedSearches=loadDefaultSavedSearches(userID);
					providers =ProviderHelper.getSavedSearchProviders(savedSearches,userModel);
				}else{
					providers =ProviderHelper.getSavedSearchProviders(selectedKeyLinks.keySet(),userModel);
				}
			}else{
				providers =ProviderHelper.getSavedSearchProviders(savedSearchIds,userModel);
			}
			
			for (TaskSavedSearchContentProvider search : providers){
				String displayName=search.getSavedSearch().getDisplayName();
				TaskSearchQuery searchQuery=search.getSearchQuery();
				// Restricts each search to the given task type by adding a taskTypeID equality
				// term; a null or empty id leaves the search unfiltered.
				if(taskTypeID!=null && !taskTypeID.isEmpty()){
					searchQuery.addQueryTerm(new String[]{"taskTypeID"},"=",taskTypeID);
				}
				// The preference map is keyed by saved search item ID and its values are icon
				// names, so a selected search keeps its chosen icon.
				String icon=selectedKeyLinks.containsKey(search.getSavedSearchItem().getItemID())?selectedKeyLinks.get(search.getSavedSearchItem().getItemID()):"ck-icon-tab-fill-std";
				executeSearch(search, displayName, icon);
			}
			KeyLinks links=new KeyLinks();
			links.setKeyLinks(keyLinks);
			return links;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}

	/**
	 * Gathers every saved search visible to the user, with public ones before private ones within
	 * each folder, and wraps them in a SavedSearches result.
	 */
	public SavedSearches getSavedSearches(String userID,String taskTypeID,String taskTypeName) throws SbpmException{
		
		List<SavedSearch> savedSearches=new ArrayList<SavedSearch>();
		
		loadSavedSearches(userID, taskTypeID, taskTypeName, savedSearches);
		
		SavedSearches ss=new SavedSearches();
		ss.setSavedSearches(savedSearches);
		return ss;
	}
	
	/*This method loads all the DefaultSearches */
	private List<SavedSearch> loadDefaultSavedSearches(String userID) throws SbpmException 
	{	List<SavedSearch> savedSearches=new ArrayList<SavedSearch>();

		try {
			// Builds one SavedSearch per DefaultSearches constant by resolving its alias. Each one
			// is marked global and unselected, gets the default icon, and uses the stored name as
			// both name and root name, while the display name is localized for the user.
			for(DefaultSearches ss:DefaultSearches.values()){
				IThingID savedSearchThing=(IThingID)ProviderHelper.getURI(ss.getAlias());
				Map<?, ?> savedSearchPropertiesMap=ProviderHelper.getIViewPropertiesMap(savedSearchThing, userID);
				String displayName=(String)savedSearchPropertiesMap.get("name");
				SavedSearch s=new SavedSearch();
				s.setDbID((Integer)savedSearchPropertiesMap.get("dbID"));
				s.setIsGlobal(true);
				s.setRootName(displayName);
				s.setIsUserModelRequired(ss.isUserRequired());
				s.setName((String)savedSearchPropertiesMap.get("name"));
				s.setIsSelected(false);
				s.setKeyLinkIcon("ck-icon-tab-fill-std");
				s.setDisplayName(ProviderHelper.getLocalizedName(userID, savedSearchPropertiesMap));
				savedSearches.add(s);
			}
			return savedSearches;
		} catch (Exception e) {
			throw new SbpmException(e);
		} 
	}

	/** This method executes a saved search
	 * @param search
	 * @param searchName
	 * @param icon
	 * @throws Exception
	 */
	private void executeSearch(TaskSavedSearchContentProvider search, String searchName, String icon) throws Exception 
	{
		// Set when any term targets a business-data field and passed to refreshTotalCount, so the
		// count knows the query includes such fields.
		boolean doesSearchQueryContainBusinessDataField = false; 
		TaskSearchQuery searchQuery = search.getSearchQuery();
		TaskSearchQueryTerm[] terms = searchQuery.getTerms();
		for( TaskSearchQueryTerm term:terms)
		{
			String[] fields = term.getFields();
			for(String fieldName:fields)
			{
				if(fieldName!= null	&& fieldName.startsWith("#{currentTask.taskData"))
				{	
					doesSearchQueryContainBusinessDataField = true;
					// Offset 23 skips the 22-character "#{currentTask.taskData" prefix plus the
					// following dot, and the next step drops the closing brace. For example
					// "#{currentTask.taskData.priority}" becomes "priority}" and then "priority".
					String termName = fieldName.substring(23);
					if(termName!=null && termName.length()>0){
						termName = termName.substring(0, termName.length()-1);
						// These five names are not given a plain-name copy; every other
						// business-data field is.
						if(!(termName.equalsIgnoreCase("lastModifiedBy") || termName.equalsIgnoreCase("lastAcceptedBy") || termName.equalsIgnoreCase("createdBy") 
								|| termName.equalsIgnoreCase("lastAcceptedDate")|| termName.equalsIgnoreCase("name"))){
							// Adds a second term on the bare field name with the same operator and
							// value, and the original term stays in the query.
							searchQuery.addQueryTerm(new String[]{termName},term.getOperator(),term.getValue());
						}
						
					}
				}
			}
		}
		// The total must be refreshed before it is read, or getTotalCount would not reflect this
		// query.
		search.refreshTotalCount(doesSearchQueryContainBusinessDataField);
		long tasksTotalCount = search.getTotalCount();
		KeyLink link=new KeyLink();
		link.setCount(tasksTotalCount);
		link.setKeyLinkName(searchName);
		String id=search.getSavedSearchItem().getItemID();
		// The item id and icon name are HTML-encoded before being stored on the link, while the
		// display name is stored as it is.
		id=htmlEncode(id);
		link.setId(id);
		icon=htmlEncode(icon);
		link.setKeyLinkIcon(icon);
		keyLinks.add(link);
		
	}
	
	/**
	 * Names of the three built-in inbox folders under the saved-search root. The TLM and STANDARD
	 * names also decide requestFrom and the user-model flag in addSavedSearch.
	 */
	private static enum OOBInboxes {		
		
		STANDARD("Standard Task Inbox"),
		
		TLM("Task List Management"), 
		
		COLLABORATION("Collaboration Process Search");
		
		private String folderName;
		
		private OOBInboxes( String folderName ) 
		{
			this.folderName = folderName;
		}
		
		public String getFolderName() 
		{
			return folderName;
		}
	}	
	
	/*Load the saved searches*/
	private void loadSavedSearches(String userID, String taskTypeID, String taskTypeName, List<SavedSearch> savedSearches) throws SbpmException 
	{
		try {
			IURI thingURI = ProviderHelper.getURI("folder.search.saved");
			// With no task type, the map stays empty and no listed search is marked selected.
			Map<String, String> selectedKeyLinks=Collections.emptyMap();
			if(taskTypeID!=null){
				UserPreferencesProvider upp=new UserPreferencesProvider();
				selectedKeyLinks=upp.getSelectedKeyLinks(userID, taskTypeID, "sbpmPreferences");
			}
			/** LOAD OOB Inboxes **/	
			
			for(OOBInboxes ib:OOBInboxes.values()) 
			{
				// Built-in folders are processed in declaration order: Standard, Task List
				// Management, then Collaboration.
				IThingID parentFolder = ProviderHelper.getFolder((IThingID) thingURI,ib.getFolderName());
				Map<?, ?> properties = ProviderHelper.getIViewPropertiesMap(parentFolder, userID);
				String parentFolderName=(String)properties.get("name");
				String parentFolderDisplayName=ProviderHelper.getLocalizedName(userID, properties);
				processSavedSearches(userID, selectedKeyLinks, parentFolder, parentFolderName, parentFolderDisplayName, savedSearches);
			}
			
			
			/** LOAD saved Searches from the task type folders **/
			IThingID parentFolder;
			IThingID parentFolder_taskType;

				//Get Saved Searches
				if(taskTypeID==null && taskTypeName ==null){
					// With neither task type id nor name, every task definition the user holds the
					// CUSTOM_INBOX privilege on is processed. Access is checked on
					// "<taskTypeID>.<verb>", and for each definition both the "<client> Saved
					// Searches" and "<client>_TLM Saved Searches" folders are read when present.
					IListView allTaskdefinitions = ProviderHelper.getAllTaskdefinitions();
					if(allTaskdefinitions!=null){
						Iterator<?> iterator = allTaskdefinitions.iterator();
						while (iterator.hasNext()) {
							TaskDefinitionView taskDefView = (TaskDefinitionView) iterator.next();
							if(TaskUtil.hasAccess(userID, taskDefView.getTaskTypeID() + "." + TaskPrivileges.CUSTOM_INBOX.getVerb())){
								parentFolder = ProviderHelper.getFolder((IThingID) thingURI, taskDefView.getTaskClientName()+" Saved Searches");
								
								/*
								 * Task type saved searches are kept in
								 * <TaskClientName>_TLM Saved Searches under the saved search folder.
								 */
								parentFolder_taskType = ProviderHelper.getFolder((IThingID) thingURI, taskDefView.getTaskClientName()+"_TLM Saved Searches");
								
								if(parentFolder!=null) {
									Map<?, ?> propertiesMap = ProviderHelper.getIViewPropertiesMap(parentFolder, userID);
									String parentFolderName=(String)propertiesMap.get("name");
									String parentFolderDisplayName=ProviderHelper.getLocalizedName(userID,propertiesMap);
									processSavedSearches(userID,selectedKeyLinks,parentFolder,parentFolderName,parentFolderDisplayName,savedSearches);
								}
								
								if(parentFolder_taskType!=null) {
									Map<?, ?> propertiesMap = ProviderHelper.getIViewPropertiesMap(parentFolder_taskType, userID);
									String parentFolderName=(String)propertiesMap.get("name");
									String parentFolderDisplayName=ProviderHelper.getLocalizedName(userID,propertiesMap);
									processSavedSearches(userID,selectedKeyLinks,parentFolder_taskType,parentFolderName,parentFolderDisplayName,savedSearches);
								}
							}	
						}
					}
				}else{
					// If either argument is given, the id is used for the access check and the
					// name builds the two folder names.
					if(TaskUtil.hasAccess(userID, taskTypeID + "." + TaskPrivileges.CUSTOM_INBOX.getVerb())){
						parentFolder = ProviderHelper.getFolder((IThingID) thingURI, taskTypeName+" Saved Searches");
						
						/*
						 * Task type saved searches are kept in
						 * <TaskClientName>_TLM Saved Searches under the saved search folder.
						 */
						parentFolder_taskType = ProviderHelper.getFolder((IThingID) thingURI, taskTypeName+"_TLM Saved Searches");
						
						if(parentFolder!=null) {
							Map<?, ?> propertiesMap = ProviderHelper.getIViewPropertiesMap(parentFolder, userID);
							String parentFolderName=(String)propertiesMap.get("name");
							String parentFolderDisplayName=ProviderHelper.getLocalizedName(userID,propertiesMap);
							processSavedSearches(userID,selectedKeyLinks,parentFolder,parentFolderName,parentFolderDisplayName,savedSearches);
						}
						
						if(parentFolder_taskType!=null) {
							Map<?, ?> propertiesMap = ProviderHelper.getIViewPropertiesMap(parentFolder_taskType, userID);
							String parentFolderName=(String)propertiesMap.get("name");
							String parentFolderDisplayName=ProviderHelper.getLocalizedName(userID,propertiesMap);
							processSavedSearches(userID,selectedKeyLinks,parentFolder_taskType,parentFolderName,parentFolderDisplayName,savedSearches);
						}
					}
				}
			
			
		} catch (RuntimeException re) {
			// Unchecked exceptions are wrapped in a Throwable before becoming an SbpmException,
			// while checked ones are printed and wrapped directly.
			throw new SbpmException(new Throwable(re));
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}
	
	/**
	 * Lists the public searches ("Global Searches" subfolder) and then the private ones (the
	 * user's DN subfolder) under the folder and appends each as a SavedSearch. A missing subfolder
	 * yields null and is skipped.
	 */
	private void processSavedSearches( String userID, Map<String, String> selectedKeyLinks,
			IThingID parentFolder, String parentFolderName, String parentFolderDisplayName,
			List<SavedSearch> savedSearches) throws SbpmException, PortalException {
		
		IThingIDList publicsavedSearchThings = getSavedSearchThings(userID, parentFolder,true);
		IThingIDList privatesavedSearchThings = getSavedSearchThings(userID,parentFolder,false);
		
		if(publicsavedSearchThings!=null){
			for(int j=0;j<publicsavedSearchThings.size();j++){
				IURI savedSearchThing=publicsavedSearchThings.getThingID(j);
				addSavedSearch(savedSearchThing, userID, true, parentFolderName, selectedKeyLinks, parentFolderDisplayName,savedSearches);
			}
		}
		if(privatesavedSearchThings!=null){
			for(int j=0;j<privatesavedSearchThings.size();j++){
				IURI savedSearchThing=privatesavedSearchThings.getThingID(j);
				addSavedSearch(savedSearchThing, userID, false, parentFolderName, selectedKeyLinks, parentFolderDisplayName,savedSearches);
			}
		}
		
	}

	/**
	 * Reads one saved search's properties and fills a SavedSearch: its dbID, its scope, its parent
	 * folder's name and display name, its localized display name, its search terms, and its
	 * selection state and icon from the preference map.
	 */
	private void addSavedSearch(IURI savedSearchThing, String userID, boolean global, String rootName,
			Map<String, String> selectedKeyLinks,String parentFolderDisplayName,List<SavedSearch> savedSearches)
					throws PortalException, SbpmException {
		Map<?, ?> savedSearchPropertiesMap=ProviderHelper.getIViewPropertiesMap(savedSearchThing, userID);
		
		SavedSearch s=new SavedSearch();
		s.setDbID((Integer)savedSearchPropertiesMap.get("dbID"));
		s.setIsGlobal(global);
		s.setRootName(rootName);
		s.setRootDisplayName(parentFolderDisplayName);
		// A user model is required for every root except the Task List Management folder, compared
		// case-insensitively.
		s.setIsUserModelRequired(!(OOBInboxes.TLM.getFolderName()).equalsIgnoreCase(rootName));
		s.setName((String)savedSearchPropertiesMap.get("name"));
		s.setDisplayName(ProviderHelper.getLocalizedName(userID, savedSearchPropertiesMap));
		
		// requestFrom is "tlm" for the TLM folder, "My Inbox" for the Standard folder, and empty
		// for the Collaboration folder and the task-type folders.
		String requestFrom="";
		if((OOBInboxes.TLM.getFolderName()).equalsIgnoreCase(rootName)) {
			requestFrom="tlm";

		}else if((OOBInboxes.STANDARD.getFolderName()).equalsIgnoreCase(rootName)) {
			requestFrom="My Inbox";
		}
		try {
			// A missing searchTerms property reaches the converter as the text "null", since
			// String.valueOf is applied to it.
			s.setSearchTerms(ProviderHelper.convertQueryStringToSearchTerms(String.valueOf(savedSearchPropertiesMap.get("searchTerms")),requestFrom));
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
		// Preferences are matched by dbID text, so dbID 42 counts as selected when the map has key
		// "42", and it then takes that entry's icon.
		boolean selected = selectedKeyLinks.containsKey(String.valueOf(s.getDbID()));
		s.setIsSelected(selected);
		
		s.setKeyLinkIcon(selected?selectedKeyLinks.get(String.valueOf(s.getDbID())):"ck-icon-tab-fill-std");
		savedSearches.add(s);
		
	}

	/**
	 * Global lookups pass a null user so the container is the shared "Global Searches" folder;
	 * private lookups use the user's own folder. Returns null when the container does not exist.
	 */
	public IThingIDList getSavedSearchThings(String userID,IThingID parentFolder,boolean global) throws SbpmException, PortalException 
	{
		IThingID searchFolder = getSearchContainer(global?null:userID,parentFolder);
		if(searchFolder!=null) {
			return ProviderHelper.getChildThings(searchFolder, userID);
		}
		return null;
	}
	
	/**
	 * A null user selects "Global Searches"; otherwise the folder is named by the user's
	 * distinguished name, and a PortalException from that lookup is wrapped in SbpmException.
	 */
	public IThingID getSearchContainer(String userID,IThingID parentFolder) throws SbpmException 
	{
		
		if(userID==null) {
			return ProviderHelper.getFolder(parentFolder, "Global Searches");
		}
		try {
			String principalDN = ProviderHelper.getUserDN(userID);
			return ProviderHelper.getFolder(parentFolder, principalDN);
		} catch (PortalException e) {
			throw new SbpmException(e);
		}
	}
	
	public String getDBIDByAlias(String alias) throws SbpmException {
		// A null alias returns null without any lookup.
		if(alias==null){
			return null;
		}
		return ProviderHelper.getDBIDByAlias(alias);
		
	}

	/**
	 * Encode the string for output
	 * 
	 * @param inputString
	 * @return encoded string
	 */
	private String htmlEncode(String inputString) {
		return HTMLEncoder.encoder().encode(inputString);
	}
	
}
