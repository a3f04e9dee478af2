/*
 * Stores, updates, deletes and lists a user's saved searches through a portal saved-search
 * provider. Each public method resolves the user's directory URI and builds a provider whose root
 * folder depends on requestFrom: "My Inbox" and "tlm" map to folder aliases, and any other value
 * maps to a folder named after it. The app's SavedSearchTerm lists are converted to and from a
 * serialized query, whose refine fields hold the terms in a shape chosen by the same requestFrom
 * value. PortalException, runtime and other exceptions are printed and rethrown wrapped in
 * SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.IConstants;
import com.zallador.sbpm.model.SavedSearchInput;
import com.zallador.sbpm.model.SavedSearchTerm;
import com.zallador.sbpm.providers.ISaveSearchProvider;
import com.webmethods.caf.faces.data.dir.IPrincipalProvider;
import com.webmethods.caf.faces.data.dir.PrincipalModelList;
import com.webmethods.caf.faces.data.dir.UserModel;
import com.webmethods.caf.faces.data.object.DateRange;
import com.webmethods.caf.faces.data.task.impl.DynamicSearchQueryTerm;
import com.webmethods.caf.faces.search.query.DefaultSearchQueryFactory;
import com.webmethods.caf.faces.search.query.ISearchQuery;
import com.webmethods.caf.faces.search.query.ISearchQueryFactory;
import com.webmethods.caf.faces.search.query.SearchStateOptions;
import com.webmethods.caf.faces.search.query.SerializableSearchQuery;
import com.webmethods.caf.faces.search.saved.DboSavedSearchProvider;
import com.webmethods.caf.faces.search.saved.ISavedSearch;
import com.webmethods.caf.faces.search.saved.SavedSearch;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.meta2.thing.IThing;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.util.Debug;
import com.webmethods.rtl.util.ObjectUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This Class is used for performing saved search operations.
 * 
 */
public class SavedSearchProvider implements ISaveSearchProvider {


	/** Static variable INBOX_SAVED_SEARCH_FOLDER_ALIAS */
	private static final String INBOX_SAVED_SEARCH_FOLDER_ALIAS = "folder.search.saved.inbox";
	
	/** Static variable TLM_SAVED_SEARCH_FOLDER_ALIAS */
	private static final String TLM_SAVED_SEARCH_FOLDER_ALIAS = "folder.search.saved.tlm";
	
	
	/**
	 * Builds a SavedSearch whose display name and ID both come from the input's ID, and serializes
	 * the terms into its query state string. An "Add" requestType (any case) creates the search;
	 * any other value updates the search with that ID.
	 */
	@Override
	public void saveSearch(String userId, String requestType, SavedSearchInput savedSearchObj) throws SbpmException {
		Debug.info("Inside saveSearch() with params, savedSearchObj :" + savedSearchObj + " , userId :" + userId + " ,requestType :" + requestType);
		
		try {
			// The principal URI is passed to the provider, so the search is stored under this
			// user.
			IURI principalURI = getPrincipalURI(userId);
			
			// The provider folder and the query shape below are both chosen from the same
			// requestFrom value, so getAllSavedSearch can read the search back with the matching
			// helper.
			DboSavedSearchProvider savedSearchProvider = this.getSavedSearchProvider(savedSearchObj.getRequestFrom(), userId);
			
			ISavedSearch savedSearch = new SavedSearch();
			savedSearch.setDisplayName(savedSearchObj.getID());
			savedSearch.setID(savedSearchObj.getID());
			savedSearch.setDescription(savedSearchObj.getDescription());
			savedSearch.setPublic(savedSearchObj.isGlobal());		
			
			ISearchQuery query = new SerializableSearchQuery();
			List<SavedSearchTerm> searchTerms = savedSearchObj.getSearchTerms();
			
			// "My Inbox" and "tlm" store the terms as one "searchTerms" list of dynamic terms. The
			// process-instance value stores one flat value per term, and every other value is
			// handled as a task type. All comparisons ignore case.
			if (savedSearchObj.getRequestFrom().equalsIgnoreCase("My Inbox")) {				
				query = this.getInboxSearchQuery(query, searchTerms);
			} else if (savedSearchObj.getRequestFrom().equalsIgnoreCase("tlm")) {				
				query = this.getInboxSearchQuery(query, searchTerms);
			} else if (savedSearchObj.getRequestFrom().equalsIgnoreCase("DBO_PROCESS_INSTANCE_SAVED_SEARCH")) {				
				query = this.getProcessSearchQuery(query, searchTerms);
			} else {
				query = this.getTaskTypeSearchQuery(query, searchTerms);
			}
			
			// The refined-search option is set before serializing the query, which holds the terms
			// in its refine fields.
			SearchStateOptions options = new SearchStateOptions();
			options.setRefinedSearch(true);		
			savedSearch.setQueryStateString(query.toSearchStateString(options));
			
			if (requestType.equalsIgnoreCase("Add")) {
				savedSearchProvider.saveSearch(savedSearch, principalURI);
			} else {
				savedSearchProvider.updateSavedSearch(savedSearch.getID(), savedSearch, principalURI);
			}
			
		} catch (PortalException e) {
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new SbpmException(re);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zallador.sbpm.providers.ISaveSearchProvider#deleteSearch(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void deleteSearch(String userId, String requestFrom, String savedSearchID) throws SbpmException {
		// Deletes by ID in the folder chosen by requestFrom, so the same requestFrom used when
		// saving must be given or a different folder is targeted.
		Debug.debug("Inside deleteSearch() with params, requestFrom :" + requestFrom + ", savedSearchID " + savedSearchID);
		try {
			IURI principalURI = getPrincipalURI(userId);
			DboSavedSearchProvider savedSearchProvider = this.getSavedSearchProvider(requestFrom, userId);
			savedSearchProvider.deleteSavedSearch(savedSearchID, principalURI);	
		} catch (PortalException e) {
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new SbpmException(re);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.zallador.sbpm.providers.ISaveSearchProvider#getAllSavedSearch(java.lang.String, java.lang.String)
	 */
	public List<SavedSearchInput> getAllSavedSearch(String userId, String requestFrom) throws SbpmException {
		// Returns one SavedSearchInput per stored search. Each one's terms are rebuilt from its
		// stored query state string with the helper that matches requestFrom.
		Debug.debug("Inside getAllSavedSearch() with params, requestFrom :" + requestFrom);
		List<SavedSearchInput> savedSearches = new ArrayList<SavedSearchInput>(); 
		
		// A request ending with "_TLM" also collects the searches of the TLM folder in a second pass
		while (true) {
			// The user and provider are resolved anew on each pass. On a second pass requestFrom
			// is "TLM", which the case-insensitive checks treat like "tlm". For example, "X_TLM"
			// first reads the "X_TLM Saved Searches" folder as task types, then appends the TLM
			// folder's searches to the same list.
			try {			
				IURI principalURI = getPrincipalURI(userId);
				DboSavedSearchProvider savedSearchProvider = this.getSavedSearchProvider(requestFrom, userId);
					
				ISavedSearch[] savedSearchList = savedSearchProvider.getSavedSearches(principalURI);
				
				SavedSearchInput searchObj = null;
				ISearchQuery query = null;
				
				for (ISavedSearch search : savedSearchList) {
					searchObj = new SavedSearchInput();
					searchObj.setID(search.getID());
					searchObj.setDisplayName(search.getDisplayName());
					searchObj.setDescription(search.getDescription());
					searchObj.setGlobal(search.isPublic());
					String queryString = search.getQueryStateString();
		
					query = new SerializableSearchQuery();
					// Parsing the stored string restores the refine fields written by saveSearch,
					// so each branch reads them in the shape its save helper produced.
					query.populateFromSearchStateString(queryString);
					List<SavedSearchTerm> searchTerms = null;
					
					if (requestFrom.equalsIgnoreCase("My Inbox")) {
						@SuppressWarnings("unchecked")
						List<DynamicSearchQueryTerm> dynamicTerms = (List<DynamicSearchQueryTerm>)query.getRefineFields().get("searchTerms");
						searchTerms = ProviderHelper.getInboxSearchTermsFromSavedSearch(dynamicTerms);
					} else if (requestFrom.equalsIgnoreCase("tlm")) {
						@SuppressWarnings("unchecked")
						List<DynamicSearchQueryTerm> dynamicTerms = (List<DynamicSearchQueryTerm>)query.getRefineFields().get("searchTerms");
						
						// For "tlm", a search with no "searchTerms" list keeps null terms instead
						// of calling the helper. The "My Inbox" branch passes the list on without
						// this check.
						if (dynamicTerms != null) {
							searchTerms = ProviderHelper.getInboxSearchTermsFromSavedSearch(dynamicTerms);
						} 
					} else if (requestFrom.equalsIgnoreCase("DBO_PROCESS_INSTANCE_SAVED_SEARCH")) {
						Map<String, Object> searchTermsMap = query.getRefineFields();
						searchTerms = ProviderHelper.getProcessSavedSearch(searchTermsMap);
					} else {
						Map<String, Object> searchTermsMap = query.getRefineFields();	
						searchTerms = ProviderHelper.getTaskTypeSearchTermsFromSavedSearch(searchTermsMap);
					}
					
					searchObj.setSearchTerms(searchTerms);			
					savedSearches.add(searchObj);
				}
			} catch (PortalException e) {
				e.printStackTrace();
				throw new SbpmException(new Throwable(e));
			} catch (RuntimeException re) {
				re.printStackTrace();
				throw new SbpmException(re);
			} catch (Exception e) {
				e.printStackTrace();
				throw new SbpmException(e);
			}
			
			// Only a name ending in "_TLM" loops. After the pass with "TLM" this check fails, so
			// the loop runs at most twice before returning the combined list.
			if (!requestFrom.endsWith("_TLM")) {
				return savedSearches;
			}
			requestFrom = "TLM";
		}
	}
	
	/**
	 * To populate task search query 
	 * @param query
	 * @param searchTerms
	 * @return
	 */
	private ISearchQuery getTaskTypeSearchQuery(ISearchQuery query, List<SavedSearchTerm> searchTerms) {
		// Flattens each term into one refine field keyed by its term name. A later term with the
		// same name replaces an earlier one in the map.
		DateRange dateRange = null;
		Map<String, Object> termMap = new HashMap<String, Object>();
		ArrayList<IPrincipalProvider> principalProviders = null;	
		UserModel userModel = null;
		PrincipalModelList principalModelList = null;
		Object value = null;
		
		for (SavedSearchTerm searchTerm : searchTerms) {
			value = null;
			
			// For a date term, a first value that parses as a long becomes a fixed range;
			// otherwise the text is kept as a relative range. For example, "12" gives a fixed
			// range of 12, while "abc" gives a relative range "abc".
			if (searchTerm.getTermType().equalsIgnoreCase("date")) {
				dateRange = new DateRange();
				try {
					long fixedRange = Long.parseLong(searchTerm.getTermValue().get(0));
					dateRange.setFixedRange(fixedRange);
				} catch (NumberFormatException e) {
					dateRange.setRelativeRange(searchTerm.getTermValue().get(0));
				}
				value = dateRange;
			} else if (searchTerm.getTermType().equalsIgnoreCase("principal")) {
				// Every value of a principal term becomes a UserModel carrying that ID, and all of
				// them are wrapped in one PrincipalModelList.
				principalProviders = new ArrayList<IPrincipalProvider>();
				for (String principalName : searchTerm.getTermValue()) {
					userModel = new UserModel();
					userModel.setPrincipalID(principalName);
					principalProviders.add(userModel);
				}
				principalModelList = new PrincipalModelList(principalProviders);
				value = principalModelList;
			} else {
				// Other term types keep only their first value. An empty value list throws
				// IndexOutOfBoundsException, which saveSearch wraps in SbpmException.
				value = searchTerm.getTermValue().get(0);				
			}
			
			termMap.put(searchTerm.getTermName(), value);
		}
		
		// Clearing before putAll leaves only this call's terms in the query.
		query.getRefineFields().clear();
		query.getRefineFields().putAll(termMap);
		
		return query;
	}
	
	/**
	 * To populate process search query 
	 * @param query
	 * @param searchTerms
	 * @return
	 */
	private ISearchQuery getProcessSearchQuery(ISearchQuery query, List<SavedSearchTerm> searchTerms) {
		// Terms with a null or empty value list are skipped. Each remaining term stores only its
		// first value as a plain string, with later duplicates of a name overwriting earlier ones.
		Map<String, Object> termMap = new HashMap<String, Object>();		
		for (SavedSearchTerm searchTerm : searchTerms) {
			if (searchTerm.getTermValue() != null && searchTerm.getTermValue().size() > 0) {
				termMap.put(searchTerm.getTermName(), searchTerm.getTermValue().get(0));
			}
		}		
		
		query.getRefineFields().clear();
		query.getRefineFields().putAll(termMap);
		
		return query;
	}
	
	/**
	 * To populate My Inbox search query
	 * @param query
	 * @param searchTerms
	 * @return
	 */
	private ISearchQuery getInboxSearchQuery(ISearchQuery query, List<SavedSearchTerm> searchTerms) {
		// Uses the same date and principal conversion as the task-type helper. Here each term
		// becomes a DynamicSearchQueryTerm, duplicates and order are kept, and the list goes under
		// the single "searchTerms" key read back for "My Inbox" and "tlm".
		List<DynamicSearchQueryTerm> dynamicTerms = new ArrayList<DynamicSearchQueryTerm>();
		DynamicSearchQueryTerm dynamicTerm = null;
		DateRange dateRange = null;
		ArrayList<IPrincipalProvider> principalProviders = null;	
		UserModel userModel = null;
		PrincipalModelList principalModelList = null;
		
		for (SavedSearchTerm searchTerm : searchTerms) {
			dynamicTerm = new DynamicSearchQueryTerm();
			dynamicTerm.setFieldName(searchTerm.getTermName());
			if (searchTerm.getTermType().equalsIgnoreCase("date")) {
				dateRange = new DateRange();
				try {
					long fixedRange = Long.parseLong(searchTerm.getTermValue().get(0));
					dateRange.setFixedRange(fixedRange);
				} catch (NumberFormatException e) {
					dateRange.setRelativeRange(searchTerm.getTermValue().get(0));
				}
				dynamicTerm.setFieldValue(dateRange);
			} else if (searchTerm.getTermType().equalsIgnoreCase("principal")) {
				principalProviders = new ArrayList<IPrincipalProvider>();
				for (String principalName : searchTerm.getTermValue()) {
					userModel = new UserModel();
					userModel.setPrincipalID(principalName);
					principalProviders.add(userModel);
				}
				principalModelList = new PrincipalModelList(principalProviders);
				dynamicTerm.setFieldValue(principalModelList);
			} else {
				dynamicTerm.setFieldValue(searchTerm.getTermValue().get(0));
			}
			
			dynamicTerms.add(dynamicTerm);
		}
		
		query.getRefineFields().clear();
		query.getRefineFields().put("searchTerms", dynamicTerms);
		
		return query;
	}
	
	/**
	 * It would return a DboSavedSearchProvider for proper context
	 * @param requestFrom
	 * @return
	 * @throws PortalException
	 */
	private DboSavedSearchProvider getSavedSearchProvider(String requestFrom, String userID) throws PortalException {
		// "My Inbox" and "tlm" resolve a folder alias to a thing ID through the portal system. Any
		// other value names the root folder by text, e.g. "Orders" gives "Orders Saved Searches".
		// Every branch passes userID so display names can be localized.
		String savedSearchFolder = null;
		DboSavedSearchProvider searchProvider = null;
		
		if (requestFrom.equalsIgnoreCase("My Inbox")) {
			savedSearchFolder = INBOX_SAVED_SEARCH_FOLDER_ALIAS;
			IThingID containerId = (IThingID)PortalSystem.getPortalSystem().acquireURI(savedSearchFolder); 		
			searchProvider = new DboSavedSearchProviderBC(new DefaultSearchQueryFactory(), containerId, userID);
		} else if (requestFrom.equalsIgnoreCase("tlm")) {
		    savedSearchFolder = TLM_SAVED_SEARCH_FOLDER_ALIAS;
		    IThingID containerId = (IThingID)PortalSystem.getPortalSystem().acquireURI(savedSearchFolder);                
            searchProvider = new DboSavedSearchProviderBC(new DefaultSearchQueryFactory(), containerId, userID);
		} else {
			savedSearchFolder = requestFrom;
			searchProvider = new DboSavedSearchProviderBC(new DefaultSearchQueryFactory(), savedSearchFolder + " Saved Searches", userID);
		}
		return searchProvider;
	}
	
	/**
	 * @desc Saved search provider that builds saved searches with display names localized for the current user
	 */
	private class DboSavedSearchProviderBC extends DboSavedSearchProvider {
		
		private static final long serialVersionUID = -8037703617463231748L;
		/**
		 * Stays null when the provider is built by a two-argument constructor;
		 * getSavedSearchProvider only uses the three-argument ones.
		 */
		private String currentUser = null;
		
		public DboSavedSearchProviderBC(ISearchQueryFactory searchQueryFactory, IThingID rootFolder) {
			super(searchQueryFactory, rootFolder);
		}

		public DboSavedSearchProviderBC(ISearchQueryFactory searchQueryFactory, IThingID rootFolder, String userID) {
			super(searchQueryFactory, rootFolder);
			currentUser = userID;
		}

		public DboSavedSearchProviderBC(ISearchQueryFactory searchQueryFactory, String rootSearchFolderName, String userID) {
			super(searchQueryFactory, rootSearchFolderName);
			currentUser = userID;
		}
		
		public DboSavedSearchProviderBC(ISearchQueryFactory searchQueryFactory, String rootSearchFolderName) {
			super(searchQueryFactory, rootSearchFolderName);
		}
				
		/**
		 * Builds each saved search from its stored portal thing. The display name comes from the
		 * user's localized view properties rather than the stored name, the ID is the thing's
		 * name, and the query state is read from its "searchTerms" property. The globalSearch flag
		 * becomes the public flag.
		 */
		protected ISavedSearch convertDboToSavedSearch(IThingID dboThingID, boolean globalSearch) throws PortalException {
			ISavedSearch retSearch = null;
			IThing savedSearchThing = dboThingID.getThing();
			retSearch = new SavedSearch();
			
			retSearch.setDisplayName(ProviderHelper.getLocalizedName(currentUser, ProviderHelper.getIViewPropertiesMap(dboThingID, currentUser)));
			retSearch.setID(savedSearchThing.getName());
			retSearch.setDescription(savedSearchThing.getDescription());
			retSearch.setPublic(globalSearch);
			
			String searchTermsString = (String)ObjectUtil.getProperty(dboThingID.getThing(), "searchTerms");
			retSearch.setQueryStateString(searchTermsString);
			retSearch.setID(savedSearchThing.getName());
			return retSearch;
		}
	}
	
	/**
     * Get the URI of a principal by Principal ID
     * @param userId
     * @return
     * @throws PortalException
     */
    private IURI getPrincipalURI(String userId) throws PortalException {
        // Looks up the user-type principal by ID and returns its directory URI, which every
        // provider call uses as the owner.
        IDirPrincipal dirPrincipal = ProviderHelper.getDirSystemMechanics().lookupPrincipalByID(userId, IConstants.TYPE_USER);
        return dirPrincipal.getDirectoryURI();
    }
}
