/*
 * Builds the relative REST paths and query strings that case-management calls send to a server,
 * and holds the fixed strings those calls share: path segments, header names, error codes,
 * property keys and JSON node keys. Each builder is a static method that concatenates these
 * constants with ids, filter values and paging numbers supplied by the caller. No builder keeps
 * state or URL-encodes its inputs, so values must already be safe to place in a URL. Every
 * returned path begins with a slash and has no scheme or host. A static initializer fills two
 * shared collections: a list of field type names and a map from filter value keys to display
 * labels.
 */
package com.zallador.sbpm.providers.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has only static members, so nothing in it needs an instance.
 */
public class CaseManagementConstants {
	public static final String AA_HOST_NAME = "http://qa-server.example";
	/**
	 * Prefix placed before the shorter relative paths below. For example, with
	 * CASE_ACTIVITY_HISTORY_URL it gives "/networking/rest/record/history".
	 */
	public static final String AA_REST_BASE_URL = "/networking/rest";

	public static final String AA_REST_DOWNLOAD_URL = "/networking/RepositoryDocDownloadV2";
	
	/**
	 * These are the standard HTTP header names: Cookie is sent on a request and Set-Cookie is read
	 * from a response.
	 */
	public static final String AA_REQUEST_HEADER_COOKIE = "Cookie";
	public static final String AA_RESPONSE_HEADER_COOKIE = "Set-Cookie";
	
	public static final String AA_LOGIN_URL = "/networking/rest/login";
	/**
	 * Base for most record builders below, including add, bulk update, process start and stop,
	 * actions and views. Its trailing slash lets the next segment follow directly, so appending
	 * "CT1" gives "/networking/rest/record/CT1".
	 */
	public static final String GET_CASE_RECORD_LIST_URL = "/networking/rest/record/";
	/**
	 * Opens the query string with "?", so every parameter after it must begin with "&".
	 */
	public static final String AA_FIELD_LIST_QUERY_PARAM = "?fieldList=*";
	public static final String JSON_TYPE = "application/json";
	public static final String AA_LOGOUT_URL = "/networking/rest/logout";
	
	public static final String CASE_SERVER_LOGIN_ERROR_MSG = "Invalid AA Server URL / Credentials";
	public static final String SBPM_ERROR_CODE_SBPAPIE0000 = "SBPAPIE0000";
	public static final String SBPM_ERROR_CODE_SBPAPIE0005 = "SBPAPIE0005";
	
	public static final String AA_SSO_LOGIN_URL = "/networking/rest/login/samlAssertion";
	public static final String AA_SSO_FIRSTNAME = "firstName";
	public static final String AA_SSO_LASTNAME = "lastName";
	public static final String AA_SSO_EMAILADDRESS = "emailAddress";
	public static final String AA_SSO_NAMEID = "NameID";
	
	public static final String CASE_USER_SESSION_PATH = "/user/isSessionValid";
	
	public static final String AA_URL_PARAM_NAME = "AgileAppsURL";
	
	public static final String SBPM_ERROR_CODE_SBPAPIE0050 = "SBPAPIE0050";
	public static final String CASE_MANAGEMENT_ENABLE_SYSTEM_PROPERTY = "casemanagement.enable";
	public static final String CASE_RECORD_PATH = "/record/";
	public static final String CASE_RECORD_URL = "/networking/rest/record/";
	public static final String CASE_RESPONSE_CODE_ZERO = "0";
	public static final String CASE_RESPONSE_CODE_SUCCESS = "Success";
	
	/**
	 * These two carry no leading separator, so builders put "&" or "?" in front of them, as
	 * getCaseListPagedUrl does.
	 */
	public static final String CASE_LIST_PAGE_SIZE_QUERY_PARAM = "pageSize=";
	public static final String CASE_LIST_PAGE_NUMBER_QUERY_PARAM = "page=";
	/**
	 * Begins with "&", so it always follows an earlier query parameter and never opens a query.
	 */
	public static final String AA_JSON_RESPONSE_QUERY_PARAM = "&alt=json";
	
	public static final String PUT_CASE_RECORD_URL = "/networking/rest/record/";
	public static final String GET_CASE_TYPE_URL = "/networking/rest/application/casetypes";
	
	/**
	 * The paged builders append this name as a query parameter in the form
	 * getTotalRecordCount=true. CASE_TOTAL_RECORD_COUNT and CASE_RECORD_COUNT hold different
	 * strings.
	 */
	public static final String CASE_LIST_TOTAL_RECORD_COUNT = "getTotalRecordCount";
	public static final String CASES_LIST = "casesList";
	public static final String CASE_RECORD_COUNT = "recordCount";
	public static final String BOOLEAN_TRUE_STRING = "true";
	
	/**
	 * Passed as the mode argument of getCaseFormURL, where it becomes "?mode=view".
	 */
	public static final String CASE_FORM_VIEW_MODE = "view";
	public static final String CASE_MANAGEMENT_SERVER_URL_SYSTEM_PROPERTY = "casemanagement.server.url";
	public static final String USE_SSO_SAMLRESPONSE_AUTH = "casemanagement.samlsso.useSAMLResponse";
	public static final String AA_SAMLSSO_URI = "/networking/saml/ssoResponse";
	public static final String BOOLEAN_FALSE_STRING = "false";
	public static final String CASE_ACTIVITY_HISTORY_URL = "/record/history";
	/**
	 * Like AA_JSON_RESPONSE_QUERY_PARAM, these begin with "&". The field name or direction follows
	 * directly, as in "&sortBy=date_modified&sortOrder=desc".
	 */
	public static final String CASE_SORT_BY_QUERY_PARAM = "&sortBy=";
	public static final String CASE_SORT_ORDER_QUERY_PARAM = "&sortOrder=";
	/**
	 * The start segment has a singular and a plural spelling. getStartCaseProcessUrl uses the
	 * plural CASE_PROCESS_START_URL_FIX.
	 */
	public static final String CASE_PROCESS_START_URL = "/BPMActivity/start/";
	public static final String CASE_PROCESS_START_URL_FIX = "/BPMActivities/start/";
	public static final String CASE_PROCESS_STOP_URL = "/BPMActivity/stop/";
	public static final String CASE_RECORD_BASE_URL = "/record/";
	public static final String CASE_HOURS_LOGGED_URL = "/record/hoursLogged";
	/**
	 * A filter expression follows directly. The builders write that expression inline, some with
	 * raw spaces and quotes and others with %20 and %27.
	 */
	public static final String FILTER_QUERY_PARAM = "&filter=";
	public static final String MULTIPART_MEDIA_TYPE = "multipart/form-data";
	public static final String CASE_DOWNLOAD_ATTACHMENT_URL = "/document/";
	public static final String SEND_EMAIL_URL = "/record/mail";
	/**
	 * Used by getCaseSavedSearchesUrl. It sits under the object configuration path, not the record
	 * path.
	 */
	public static final String CASE_CONFIGURATION = "/networking/rest/objectconfiguration/";
	public static final String CASE_START_PROCESS_ERR_MSG = "SBPAPII0021";
	public static final String CASE_STOP_PROCESS_ERR_MSG = "SBPAPIC0022";
	public static final String CASE_VIEW_BASE_URL = "view/";
	public static final String CASE_GET_RECORD_PERMISSIONS = "retrieveRecordPermissions=true";
	public static final String CASE_PROCESS_URL = "/BPMActivity";
	public static final String CASE_PROCESS_URL_FIX = "/BPMActivities";
	public static final String CASE_OBJECT_CONFIG_URL = "/objectconfiguration/";
	public static final String CASE_ATTACHMENTS_PATH = "attachments";
	public static final String CASE_TOTAL_RECORD_COUNT = "totalRecordCount";
	public static final String CASE_PRINT_ACTION = "print";
	public static final String CASE_MERGE_ACTION = "mergeCase";
	public static final String CASE_URL_SLASH = "/";
	public static final String CASE_ACTIONS_PATH = "/actions";
	public static final String CASE_EXECUTE_ACTION_PATH = "/execAction";
	public static final String CASE_ACTION_TYPE_QUERY_PARAM = "actionType=";
	public static final String CASE_ACTION_ID_QUERY_PARAM = "actionId=";
	public static final String CASE_USER_ID_QUERY_PARAM = "userId=";
	public static final String CASE_TEAM_ID_QUERY_PARAM = "teamId=";
	/**
	 * Used by the execAction builders: the "?" opens the query and "&" separates each later
	 * parameter.
	 */
	public static final String CASE_QUERY_PARAM_MARK = "?";
	public static final String CASE_QUERY_PARAM_AND = "&";
	/**
	 * Already opens the query with "?". getAddCaseAttachmentUrl therefore appends it last and adds
	 * no separator.
	 */
	public static final String CASE_ATTACH_OBJ_PATH = "?isBase64Encoded=true&attachToObject=history";
	public static final String MULTIPART_TYPE = "multipart/form-data";
	public static final String CONVERT_CASE_TO_KB_ACTION = "convertCaseToKB";
	public static final String CASE_OBJECT_ID_QUERY_PARAM = "objectId=";
	public static final String CASE_USER_ID_CATEGORY = "caseUserId";
	public static final String CASE_COMMENTS_CATEGORY_ATTACHMENTS = "18";
	public static final String CASE_COMMENTS_CATEGORY_UPDATES = "25";
	public static final String CASE_VIEW_SELECTED_COLUMNS = "selectedColumns";
	public static final String CASE_PROCESS_TASK_VIEW_DETAILS_URL = "/ViewDetails";
	public static final String CASE_VIEW_DEF_ID = "1139";
	public static final String CASE_AVAILABLE_FIELDS_JSON_NODE_KEY = "availableFieldsMeta";
	public static final String CASE_AVAILABLE_FIELD_SINGULAR_JSON_NODE_KEY = "availableFieldMeta";
	/**
	 * These nine names are the entries the static block puts into unsupportedCaseFieldTypes.
	 */
	public static final String CASE_UNSUPPORTED_FIELD_HIDDEN = "HIDDEN";
	public static final String CASE_UNSUPPORTED_FIELD_RELATED_OBJECT_ID = "RELATED_OBJECT_ID";
	public static final String CASE_UNSUPPORTED_FIELD_LOOKUP_DEPENDENT_FIELD = "LOOKUP_DEPENDENT_FIELD";
	public static final String CASE_UNSUPPORTED_FIELD_MULTI_DELETE_ACTION = "MULTI_DELETE_ACTION";
	public static final String CASE_UNSUPPORTED_FIELD_CUSTOM_VIEW_ACTION = "CUSTOM_VIEW_ACTION";
	public static final String CASE_UNSUPPORTED_FIELD_TAG_SEARCH = "TAG_SEARCH";
	public static final String CASE_UNSUPPORTED_FIELD_MULTI_VALUE_LOOKUP = "MULTI_VALUE_LOOKUP";
	public static final String CASE_UNSUPPORTED_FIELD_IMAGE_FIELD = "IMAGE_FIELD";
	public static final String CASE_UNSUPPORTED_FIELD_FILE_FIELD = "FILE_FIELD";
	/**
	 * Each VALUE constant is paired with the DISPLAY_VALUE constant next to it. The static block
	 * maps one to the other in caseFieldsDisplayValues.
	 */
	public static final String CASE_FIELD_VALUE_ALL_VISIBLE_RECORDS = "ALL_VISIBLE_RECORDS";
	public static final String CASE_FIELD_DISPLAY_VALUE_ALL_VISIBLE_RECORDS = "All Visible Records";
	public static final String CASE_FIELD_VALUE_MY_RECORDS = "MY_RECORDS";
	public static final String CASE_FIELD_DISPLAY_VALUE_MY_RECORDS = "My Records Only";
	public static final String CASE_FIELD_VALUE_MY_TEAMS_RECORDS = "MY_TEAMS_RECORDS";
	public static final String CASE_FIELD_DISPLAY_VALUE_MY_TEAMS_RECORDS = "My Teams Records Only";
	public static final String CASE_FIELD_VALUE_SPECIFIC_TEAMS_RECORDS = "SPECIFIC_TEAMS_RECORDS";
	public static final String CASE_FIELD_DISPLAY_VALUE_SPECIFIC_TEAMS_RECORDS = "Specific Teams Records Only";
	public static final String CASE_FIELD_VALUE_SPECIFIC_USERS_RECORDS = "SPECIFIC_USERS_RECORDS";
	public static final String CASE_FIELD_DISPLAY_VALUE_SPECIFIC_USERS_RECORDS = "Specific Users Records Only";
	public static final String CASE_FIELD_VALUE_RECORDS_CREATED_BY_ME = "RECORDS_CREATED_BY_ME";
	public static final String CASE_FIELD_DISPLAY_VALUE_RECORDS_CREATED_BY_ME = "Records Created By Me Only";
	public static final String CASE_FIELD_VALUE_UNASSIGNED_RECORDS = "UNASSIGNED_RECORDS";
	public static final String CASE_FIELD_DISPLAY_VALUE_UNASSIGNED_RECORDS = "Unassigned Records";

	
	/**
	 * Gets Add Case Record URL
	 * 
	 * @param caseTypeId String
	 * @return caseRecordURL String
	 */
	public static String getAddCaseRecordURL(String caseTypeId){
		// The id is appended without encoding, so "CT1" gives
		// "/networking/rest/record/CT1?retrieveRecord=true". Java concatenation turns a null id
		// into the text "null".
		String caseRecordURL = GET_CASE_RECORD_LIST_URL + caseTypeId + "?retrieveRecord=true";
		return caseRecordURL;
	}

	
	/**
	 * Builds a valid URL to get case form using specified parameters
	 * 
	 * @param objectId String
	 * @param mode String
	 * @return caseFormUrl String
	 */
	public static String getCaseFormURL(String objectId, String mode) {
		// The record segment is the literal -1, while the three-argument overload puts a case id
		// there. For example, ("OBJ", "view") gives
		// "/networking/rest/form/object/OBJ/-1?mode=view&alt=json".
		String caseFormUrl = "/networking/rest/form/object/" + objectId + "/-1?mode=" + mode + "&alt=json";
		return caseFormUrl;
	}
	
	/**
	 * Same layout as the overload above, but caseId fills the record segment: ("OBJ", "42",
	 * "view") gives ".../form/object/OBJ/42?mode=view&alt=json".
	 */
	public static String getCaseFormURL(String objectId, String caseId, String mode) {
		String caseFormUrl = "/networking/rest/form/object/" + objectId + "/" + caseId + "?mode=" + mode + "&alt=json";
		return caseFormUrl;
	}
	
	/**
	 * Builds a valid URL to perform Action on Case Fields using specified parameters
	 * 
	 * @param recordId String
	 * @param user String
	 * @param action String
	 * @return caseBulkAction String
	 */
	public static String getCaseBulkActionUrl(String recordId, String user, String action) {
		
		// Only a non-null user together with an action equal to "assignTo", ignoring letter case,
		// puts that user into assign_to. Because the null test runs first, action is not read when
		// user is null; a null action with a non-null user throws NullPointerException. For
		// example, ("R1", "u9", "AssignTo") gives ".../record/R1/bulk/update?assign_to=u9".
		if (null != user && action.equalsIgnoreCase("assignTo")) {
			
		String caseBulkAction = GET_CASE_RECORD_LIST_URL + recordId + "/bulk/update?assign_to=" + user;
		return caseBulkAction;
		
		}
		
		// Reached for a null user or for any action other than assignTo.
		String caseBulkAction = GET_CASE_RECORD_LIST_URL + recordId + "/bulk/update?assign_to=-1";
		
		return caseBulkAction;
	}
	
	/**
	 * Gets Case List Paged URL
	 * @param caseId
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public static String getCaseListPagedUrl(String caseId, int pageNum,
			int pageSize) {
		// pageNum is one-based here and is sent as pageNum - 1, so page 1 becomes page=0, while
		// pageSize passes through unchanged. For example, ("C1", 2, 25) begins
		// ".../record/C1?fieldList=*&page=1&pageSize=25&getTotalRecordCount=true&alt=json".
		// Results are sorted by date_modified, newest first, and retrieveActualObjectID=true is
		// added.
		String caseListUrl = GET_CASE_RECORD_LIST_URL + caseId + AA_FIELD_LIST_QUERY_PARAM + "&"
				+ CASE_LIST_PAGE_NUMBER_QUERY_PARAM + (pageNum - 1) 
				+ "&" + CASE_LIST_PAGE_SIZE_QUERY_PARAM + pageSize 
				+ "&" + CASE_LIST_TOTAL_RECORD_COUNT + "=" + BOOLEAN_TRUE_STRING 
				+ AA_JSON_RESPONSE_QUERY_PARAM+ "&&sortBy=date_modified&sortOrder=desc" +
						"&retrieveActualObjectID=true";
		return caseListUrl;
	}
	
	/**
	 * Gets paged Activity Stream URL of a Case Record
	 * @param caseTypeId
	 * @param recordId
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public static String getCaseRecordActivityStreamPagedUrl(
			String caseTypeId, String recordId, int pageNum, int pageSize) {
		// Filters history entries on related_to equal to "caseTypeId:recordId" in single quotes,
		// newest first. Unlike getCaseListPagedUrl, pageNum is sent unchanged with no minus one.
		// For example, ("T", "R", 0, 10) ends in "&pageSize=10&page=0&getTotalRecordCount=true".
		String caseRecordUrl = AA_REST_BASE_URL + CASE_ACTIVITY_HISTORY_URL + AA_FIELD_LIST_QUERY_PARAM + FILTER_QUERY_PARAM + "related_to" + "='" + caseTypeId + ":" + recordId + "'" + AA_JSON_RESPONSE_QUERY_PARAM +
				CASE_SORT_BY_QUERY_PARAM + "date_modified" + CASE_SORT_ORDER_QUERY_PARAM + "desc" + 
				CASE_QUERY_PARAM_AND + 
				CASE_LIST_PAGE_SIZE_QUERY_PARAM + pageSize + CASE_QUERY_PARAM_AND + 
				CASE_LIST_PAGE_NUMBER_QUERY_PARAM + pageNum + CASE_QUERY_PARAM_AND + 
				CASE_LIST_TOTAL_RECORD_COUNT + "=" + BOOLEAN_TRUE_STRING;
		return caseRecordUrl;
	}
	
	/**
	 * Gets Activity Stream URL of a Case Record
	 * @param caseTypeId
	 * @param recordId
	 * @return
	 */
	public static String getCaseRecordActivityStreamUrl(
			String caseTypeId, String recordId) {
		// Uses the same filter and sort as the paged version above but adds no page, size or
		// total-count parameters.
		String caseRecordUrl = AA_REST_BASE_URL + CASE_ACTIVITY_HISTORY_URL + AA_FIELD_LIST_QUERY_PARAM + FILTER_QUERY_PARAM + "related_to" + "='" + caseTypeId + ":" + recordId + "'" + AA_JSON_RESPONSE_QUERY_PARAM +
				CASE_SORT_BY_QUERY_PARAM + "date_modified" + CASE_SORT_ORDER_QUERY_PARAM + "desc" + CASE_QUERY_PARAM_AND
				;
		return caseRecordUrl;
	}
	
	/**
	 * Gets All Activity Stream Paged URL
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public static String getAllActivityStreamPagedUrl(
			int pageNum, int pageSize) {
		// Has no filter, so it is not limited to one record; entries are sorted newest first and
		// pageNum is sent unchanged.
		String allActivityStreamPagedUrl = AA_REST_BASE_URL + CASE_ACTIVITY_HISTORY_URL + AA_FIELD_LIST_QUERY_PARAM + AA_JSON_RESPONSE_QUERY_PARAM +
				CASE_SORT_BY_QUERY_PARAM + "date_modified" + CASE_SORT_ORDER_QUERY_PARAM + "desc" + 
				CASE_QUERY_PARAM_AND +
				CASE_LIST_PAGE_SIZE_QUERY_PARAM + pageSize + CASE_QUERY_PARAM_AND + 
				CASE_LIST_PAGE_NUMBER_QUERY_PARAM + pageNum;
		return allActivityStreamPagedUrl;
	}
	
	/**
	 * Gets Case Type Activity Stream Paged URL
	 * @param caseTypeId
	 * @param pageNum
	 * @param pageSize
	 * @return
	 */
	public static String getCaseTypeActivityStreamPagedUrl(String caseTypeId, int pageNum,
			int pageSize) {
		// Matches related_to with a contains test on the type id alone, instead of the exact
		// "type:record" match used above. Spaces are escaped as %20, while the quotes stay raw.
		String allActivityStreamPagedUrl = AA_REST_BASE_URL + CASE_ACTIVITY_HISTORY_URL + AA_FIELD_LIST_QUERY_PARAM + FILTER_QUERY_PARAM + "related_to%20contains%20'" + caseTypeId + "'" + AA_JSON_RESPONSE_QUERY_PARAM +
				CASE_SORT_BY_QUERY_PARAM + "date_modified" + CASE_SORT_ORDER_QUERY_PARAM + "desc" + 
				CASE_QUERY_PARAM_AND +
				CASE_LIST_PAGE_SIZE_QUERY_PARAM + pageSize + CASE_QUERY_PARAM_AND + 
				CASE_LIST_PAGE_NUMBER_QUERY_PARAM + pageNum;
		return allActivityStreamPagedUrl;
	}
	
	/**
	 * Post case note
	 * @return
	 */
	public static String postCaseNoteUrl() {
		// Returns the bare history path with no query string: "/networking/rest/record/history".
		String caseNoteUrl = AA_REST_BASE_URL + CASE_ACTIVITY_HISTORY_URL;
		return caseNoteUrl;
	}
	
	
	/**
	 * Gets Hours Logged URL
	 * @param caseTypeId
	 * @param recordId
	 * @param pageSize
	 * @param pageNum
	 * @return
	 */
	public static String getHoursLoggedUrl(String caseTypeId, String recordId, int pageSize, int pageNum) {
		// The parameters run pageSize then pageNum, the reverse of the activity stream builders,
		// so swapped arguments at a call site would send the size as the page. pageNum is sent
		// unchanged.
		String hoursLoggedUrl = AA_REST_BASE_URL + CASE_HOURS_LOGGED_URL + AA_FIELD_LIST_QUERY_PARAM + FILTER_QUERY_PARAM + "related_to='" + caseTypeId + ":" + recordId + "'" + 
				AA_JSON_RESPONSE_QUERY_PARAM+ CASE_SORT_BY_QUERY_PARAM + "date_modified" + CASE_SORT_ORDER_QUERY_PARAM + "desc" + 
				CASE_QUERY_PARAM_AND + CASE_LIST_PAGE_SIZE_QUERY_PARAM + pageSize + CASE_QUERY_PARAM_AND + 
				CASE_LIST_PAGE_NUMBER_QUERY_PARAM + pageNum;
		return hoursLoggedUrl;
	}
	
	/**
	 * Gets Download Attachment URL 
	 * @return
	 */
	public static String getDownloadAttachmentUrl() {
		// Returns "/networking/rest/document/". The trailing slash lets a further segment follow
		// directly.
		String downloadAttachmentURL = AA_REST_BASE_URL + CASE_DOWNLOAD_ATTACHMENT_URL;
		return downloadAttachmentURL;
	}

	/**
	 * Gets Send Email URL
	 * @return
	 */
	public static String sendEmailUrl() {
		// Returns "/networking/rest/record/mail".
		String sendEmailURL = AA_REST_BASE_URL + SEND_EMAIL_URL;
		return sendEmailURL;
		
	}


	public static String getStartCaseProcessUrl(String caseTypeId,
			String caseRecordId, String activityId) {
		// For example, ("T", "R", "A") gives "/networking/rest/record/T/R/BPMActivities/start/A",
		// with the plural segment.
		String startProcessURL = GET_CASE_RECORD_LIST_URL + caseTypeId + "/" + caseRecordId 
				+ CASE_PROCESS_START_URL_FIX + activityId;
		return startProcessURL;
	}

	public static String getStopCaseProcessUrl(String caseTypeId, String caseRecordId,
			String activityId) {
		// Uses the singular "/BPMActivity" followed by "/stop/", so it gives
		// ".../T/R/BPMActivity/stop/A". Start and stop paths therefore differ in more than the
		// verb.
		String stopProcessURL = GET_CASE_RECORD_LIST_URL + caseTypeId + "/" + caseRecordId 
				+ CASE_PROCESS_URL + "/stop/" + activityId;
		return stopProcessURL;
	}


	public static String getRecordsForaCaseView(String viewId, int pageSize, int pageNum) {
		// Builds record/view/{viewId} with pageNum sent unchanged, and adds retrieveViewInfo=true.
		// The parameters run pageSize then pageNum, even though page comes first in the query.
		String url = GET_CASE_RECORD_LIST_URL + CASE_VIEW_BASE_URL + viewId + "?page="+ pageNum +"&pageSize=" + pageSize +CASE_QUERY_PARAM_AND+AA_JSON_RESPONSE_QUERY_PARAM+CASE_QUERY_PARAM_AND+ CASE_LIST_TOTAL_RECORD_COUNT + "=" + BOOLEAN_TRUE_STRING+ "&retrieveViewInfo=true";
		return url;
	}


	public static String getCaseProcessesList(String caseTypeId,
			String caseRecordId) {
		// Lists processes through the plural "/BPMActivities" segment, with all fields and JSON
		// output and no paging.
		String url = GET_CASE_RECORD_LIST_URL + caseTypeId + "/" + caseRecordId + CASE_PROCESS_URL_FIX + AA_FIELD_LIST_QUERY_PARAM + AA_JSON_RESPONSE_QUERY_PARAM;
		return url;
		
	}


	public static String getCaseSavedSearchesUrl(String caseTypeId) {
		// Writes "?fieldList=*" literally, the same text that AA_FIELD_LIST_QUERY_PARAM holds.
		String url = CASE_CONFIGURATION + caseTypeId + "?fieldList=*" + AA_JSON_RESPONSE_QUERY_PARAM;
		return url;
	}

	public static String getCaseTaskURL(String caseTaskId) {
		// Returns the same path as updateCaseTaskUrl for the same id.
		String url = "/networking/rest/record/tasks/" + caseTaskId;
		return url;
	}
	
	public static String getCaseTaskListURL(String caseTypeID, String recordId, int pageNum, int pageSize) {
		// The base ends in "/", so the query begins ".../tasks/?fieldList=*". Tasks are filtered
		// on related_to equal to "caseTypeID:recordId" in raw quotes. pageNum is one-based and
		// sent as pageNum - 1, so 1 becomes page=0, while pageSize is sent as given.
		String url = "/networking/rest/record/tasks/" + AA_FIELD_LIST_QUERY_PARAM + "&filter=related_to='"+caseTypeID+":"+recordId+"'"+AA_JSON_RESPONSE_QUERY_PARAM+"&sortBy=date_modified&sortOrder=desc&page="
		+ (pageNum-1) + "&"+ CASE_LIST_PAGE_SIZE_QUERY_PARAM +pageSize +CASE_QUERY_PARAM_AND+ CASE_LIST_TOTAL_RECORD_COUNT + "=" + BOOLEAN_TRUE_STRING;
		return url;
	}

	public static String getCaseTaskListURLWithoutPaginatation(String caseTypeID, String recordId) {
		// Uses the same filter, sort and total count as getCaseTaskListURL, with no page or size
		// parameters.
		String url = "/networking/rest/record/tasks/" + AA_FIELD_LIST_QUERY_PARAM + "&filter=related_to='"+caseTypeID+":"+recordId+"'"+AA_JSON_RESPONSE_QUERY_PARAM+"&sortBy=date_modified&sortOrder=desc"+CASE_QUERY_PARAM_AND+ CASE_LIST_TOTAL_RECORD_COUNT + "=" + BOOLEAN_TRUE_STRING;
		return url;
	}
	
	public static String getCaseTaskActivityCommentURL(String caseTaskId, int pageNum, int pageSize) {
		// Selects history entries whose related_to contains the task id, with quotes escaped as
		// %27. Like getCaseTaskListURL, it sends pageNum - 1, so page 3 becomes page=2.
		String url = AA_REST_BASE_URL + CASE_ACTIVITY_HISTORY_URL + AA_FIELD_LIST_QUERY_PARAM + FILTER_QUERY_PARAM + "related_to%20contains%20%27" + caseTaskId + "%27" + AA_JSON_RESPONSE_QUERY_PARAM +
		CASE_SORT_BY_QUERY_PARAM + "date_modified" + CASE_SORT_ORDER_QUERY_PARAM + "desc&page="
		+ (pageNum-1) + "&"+ CASE_LIST_PAGE_SIZE_QUERY_PARAM +pageSize +CASE_QUERY_PARAM_AND+ CASE_LIST_TOTAL_RECORD_COUNT + "=" + BOOLEAN_TRUE_STRING;
		return url;
	}
	
	public static String createCaseTaskUrl() {
		// Returns the task collection path with no trailing slash. getCaseTaskURL and
		// updateCaseTaskUrl add "/" and an id to this same base.
		String url = "/networking/rest/record/tasks";
		return url;
	}
	
	public static String getCaseTaskCompleteURL(String caseTypeID, String recordId, String caseBPMTaskId){
		// For example, ("T", "R", "B1") gives "/networking/rest/record/T/R/BPMTask/complete/B1".
		String url = "/networking/rest/record/" + caseTypeID + "/" + recordId + "/BPMTask/complete/" + caseBPMTaskId;
		return url;
	}
	
	public static String updateCaseTaskUrl(String taskId) {
		String url = "/networking/rest/record/tasks/" + taskId;
		return url;
	}


	public static String getCaseAttachmentsListPaged(String caseTypeId,
			String caseRecordId, int pageSize, int pageNum) {
		 // Filters attachments on an exact related_to match of "caseTypeId:caseRecordId". pageSize
		 // comes before pageNum in the parameters, and the page is sent unchanged.
		 String url = "/networking/rest/record/attachments" + AA_FIELD_LIST_QUERY_PARAM + FILTER_QUERY_PARAM + "related_to='"+caseTypeId+":"+caseRecordId+"'"+AA_JSON_RESPONSE_QUERY_PARAM+"&sortBy=date_modified&sortOrder=desc" + 
				"&"+ CASE_LIST_PAGE_SIZE_QUERY_PARAM +pageSize +"&"+CASE_LIST_PAGE_NUMBER_QUERY_PARAM +pageNum +CASE_QUERY_PARAM_AND+ CASE_LIST_TOTAL_RECORD_COUNT + "=" + BOOLEAN_TRUE_STRING;
		return url;
	}
	
	public static String getCaseAttachmentsList(String caseTypeId,
			String caseRecordId) {
		 // Uses the same filter and sort as the paged version above, without page or size
		 // parameters.
		 String url = "/networking/rest/record/attachments" + AA_FIELD_LIST_QUERY_PARAM + FILTER_QUERY_PARAM + "related_to='"+caseTypeId+":"+caseRecordId+"'"+AA_JSON_RESPONSE_QUERY_PARAM+"&sortBy=date_modified&sortOrder=desc"+CASE_QUERY_PARAM_AND+ CASE_LIST_TOTAL_RECORD_COUNT + "=" + BOOLEAN_TRUE_STRING;
		return url;
	}


	public static String getCaseProcessesListPaged(String caseTypeId, String caseRecordId, int pageNumber, int pageSize) {
		
		// The parameters run pageNumber then pageSize, the reverse of getCaseAttachmentsListPaged,
		// and both are sent unchanged.
		String url = GET_CASE_RECORD_LIST_URL + caseTypeId + "/" + caseRecordId + CASE_PROCESS_URL_FIX + "?page="+pageNumber+"&pageSize="+pageSize+"&" + AA_JSON_RESPONSE_QUERY_PARAM;
		return url;
		
	}


	public static String getDeleteCaseAttachmentUrl(String fileId) {
		// Appends the file id directly after "/networking/rest/record/attachments/".
		String url = "/networking/rest/record/attachments/"+fileId;
		return url;
	}


	/**
	 * Gets Case Record Actions URL to read Actions
	 * 
	 * @param caseTypeId String
	 * @param caseRecordId String
	 * @return url String
	 */
	public static String getCaseRecordActions(String caseTypeId,
			String caseRecordId) {
		// For example, ("T", "R") gives "/networking/rest/record/T/R/actions".
		String url = GET_CASE_RECORD_LIST_URL + caseTypeId + "/" + caseRecordId + CASE_ACTIONS_PATH;
		return url;
	}
	
	
	/**
	 * Gets Invoke Case User Action URL to assign User
	 * 
	 * @param caseTypeId String
	 * @param caseRecordId String
	 * @param actionType String
	 * @param actionId String
	 * @param lookupUserId String
	 * @return url String
	 */
	public static String getInvokeCaseUserActionUrlForAssignUser(String caseTypeId, String caseRecordId,
			String actionType, String actionId, String lookupUserId) {
		// Opens the query with "?" and joins actionType, actionId and userId with "&". For
		// example, ("T", "R", "assign", "7", "U1") gives
		// "/networking/rest/record/T/R/execAction?actionType=assign&actionId=7&userId=U1".
		String url = GET_CASE_RECORD_LIST_URL + caseTypeId + "/" + caseRecordId + CASE_EXECUTE_ACTION_PATH + CASE_QUERY_PARAM_MARK +
				CASE_ACTION_TYPE_QUERY_PARAM + actionType + CASE_QUERY_PARAM_AND +
				CASE_ACTION_ID_QUERY_PARAM + actionId + CASE_QUERY_PARAM_AND +
				CASE_USER_ID_QUERY_PARAM + lookupUserId;
		return url;
	}
	
	/**
	 * Gets Invoke Case Action URL
	 * 
	 * @param caseTypeId String
	 * @param caseRecordId String
	 * @param actionType String
	 * @param actionId String
	 * @return url String
	 */
	public static String getInvokeCaseActionUrl(String caseTypeId, String caseRecordId,
			String actionType, String actionId) {
		// Builds the same execAction query as the user variant, stopping after actionId.
		String url = GET_CASE_RECORD_LIST_URL + caseTypeId + "/" + caseRecordId + CASE_EXECUTE_ACTION_PATH + CASE_QUERY_PARAM_MARK +
				CASE_ACTION_TYPE_QUERY_PARAM + actionType + CASE_QUERY_PARAM_AND +
				CASE_ACTION_ID_QUERY_PARAM + actionId;
		return url;
	}


	/**
	 * Gets Case Attachment List URL for Task
	 * @param taskId
	 * @param pageSize
	 * @param pageNum
	 * @return url
	 */
	public static String getCaseTaskAttachmentsListPaged(String taskId, int pageSize, int pageNum) {

		// Selects attachments whose related_to contains the task id, quoted as %27. pageSize comes
		// before pageNum, and the page is sent unchanged.
		String url = "/networking/rest/record/attachments" + AA_FIELD_LIST_QUERY_PARAM + FILTER_QUERY_PARAM + "related_to%20contains%20%27" + taskId + "%27" + AA_JSON_RESPONSE_QUERY_PARAM +
		CASE_SORT_BY_QUERY_PARAM + "date_modified" + CASE_SORT_ORDER_QUERY_PARAM + "desc&pageSize="
		+ pageSize + "&page="+pageNum+CASE_QUERY_PARAM_AND+ CASE_LIST_TOTAL_RECORD_COUNT + "=" + BOOLEAN_TRUE_STRING;
		return url;
	}
	
	/**
	 * Gets Case Attachment List URL for Task
	 * @param taskId
	 * @return url
	 */
	public static String getCaseTaskAttachmentsList(String taskId) {

		// Uses the same task filter and sort as the paged version above, with the total count and
		// no paging.
		String url = "/networking/rest/record/attachments" + AA_FIELD_LIST_QUERY_PARAM + FILTER_QUERY_PARAM + "related_to%20contains%20%27" + taskId + "%27" + AA_JSON_RESPONSE_QUERY_PARAM +
		CASE_SORT_BY_QUERY_PARAM + "date_modified" + CASE_SORT_ORDER_QUERY_PARAM + "desc"+CASE_QUERY_PARAM_AND+ CASE_LIST_TOTAL_RECORD_COUNT + "=" + BOOLEAN_TRUE_STRING;
		return url;
	}
	
	/**
	 * Gets Add Case Attachment URL
	 * @return
	 */
	public static String getAddCaseAttachmentUrl() {
		// Gives "/networking/rest/record/attachments?isBase64Encoded=true&attachToObject=history",
		// with the whole query supplied by CASE_ATTACH_OBJ_PATH.
		return AA_REST_BASE_URL + CASE_RECORD_PATH + CASE_ATTACHMENTS_PATH + CASE_ATTACH_OBJ_PATH;
	}


	public static String getDeleteCaseViewUrl(String viewId, String layoutId,
			String caseTypeId) {
		// Places the layout id as the segment after the view id; the case type goes into objectId.
		String url = "/networking/rest/view/"+viewId+"/"+layoutId+"?objectId=" + caseTypeId;
		return url;
	}


	public static String getInvokeCaseUserActionUrlForAssignTeam(String caseTypeId,
			String caseRecordId, String actionType, String actionId, String teamId) {
		// Builds the same query as the user variant, but the last parameter is teamId instead of
		// userId.
		String url = GET_CASE_RECORD_LIST_URL + caseTypeId + "/" + caseRecordId + CASE_EXECUTE_ACTION_PATH + CASE_QUERY_PARAM_MARK +
				CASE_ACTION_TYPE_QUERY_PARAM + actionType + CASE_QUERY_PARAM_AND +
				CASE_ACTION_ID_QUERY_PARAM + actionId + CASE_QUERY_PARAM_AND +
				CASE_TEAM_ID_QUERY_PARAM + teamId;
		return url;
	}


	public static String getIsUserSessionValid() {
		// Equals AA_REST_BASE_URL + CASE_USER_SESSION_PATH, written out as one literal.
		return "/networking/rest/user/isSessionValid";
	}


	public static String getCaseRecordActivityStreamPagedByCategoryUrl(
			String recordId, String category, int pageNum, int pageSize) {
			// Joins two conditions with AND: category contains the quoted category, and related_to
			// contains the recordId, which is placed without quotes. Spaces and quotes are
			// pre-escaped as %20 and %27, parentheses stay raw, and pageNum is sent unchanged.
			String caseRecordUrl = AA_REST_BASE_URL + CASE_ACTIVITY_HISTORY_URL + AA_FIELD_LIST_QUERY_PARAM + FILTER_QUERY_PARAM + "((category%20contains%20%27"+category+"%27)%20AND%20(related_to%20contains%20"+recordId+
			"))"+ AA_JSON_RESPONSE_QUERY_PARAM +CASE_SORT_BY_QUERY_PARAM+"date_modified"+CASE_SORT_ORDER_QUERY_PARAM+"desc"+ 
			CASE_QUERY_PARAM_AND +
			CASE_LIST_PAGE_SIZE_QUERY_PARAM + pageSize + CASE_QUERY_PARAM_AND + 
			CASE_LIST_PAGE_NUMBER_QUERY_PARAM + pageNum;
		
			return caseRecordUrl;
	}
	
	public static String getCaseRecordActivityStreamPagedByUserUrl(
			String recordId, String userId, int pageNum, int pageSize) {
			// Has the same form as the category variant, but the first condition tests created_id
			// against the quoted userId.
			String caseRecordUrl = AA_REST_BASE_URL + CASE_ACTIVITY_HISTORY_URL + AA_FIELD_LIST_QUERY_PARAM + FILTER_QUERY_PARAM + "((created_id%20contains%20%27"+userId+"%27)%20AND%20(related_to%20contains%20"+recordId+
			"))"+ AA_JSON_RESPONSE_QUERY_PARAM +CASE_SORT_BY_QUERY_PARAM+"date_modified"+CASE_SORT_ORDER_QUERY_PARAM+"desc"+ 
			CASE_QUERY_PARAM_AND +
			CASE_LIST_PAGE_SIZE_QUERY_PARAM + pageSize + CASE_QUERY_PARAM_AND + 
			CASE_LIST_PAGE_NUMBER_QUERY_PARAM + pageNum;
		
			return caseRecordUrl;
	}


	public static String getCaseProcessImg() {
		
		// Points under the document download path rather than the REST base. It ends in
		// "proc_def_id=" with no value, so an id is expected to follow.
		return "/networking/RepositoryDocDownloadV2?is_dia=1&proc_def_id=";
	}


	public static String getCaseProcessesAndTasksList(String caseTypeId,
			String caseRecordId) {
		// Fetches the ViewDetails segment for one record with all fields, sorted newest first and
		// without paging.
		String url = GET_CASE_RECORD_LIST_URL + caseTypeId + "/" + caseRecordId + CASE_PROCESS_TASK_VIEW_DETAILS_URL + AA_FIELD_LIST_QUERY_PARAM + AA_JSON_RESPONSE_QUERY_PARAM +
				CASE_SORT_BY_QUERY_PARAM + "date_modified" + CASE_SORT_ORDER_QUERY_PARAM + "desc";
		return url;
	}


	public static String getCaseSavedSearchCriteriaUrl(String savedSearchId, String caseTypeId) {
		// The view segment is always the fixed CASE_VIEW_DEF_ID, and the saved search id fills the
		// segment after it.
		String caseTypeConfigInfoUrl = "/networking/rest/view/" + CASE_VIEW_DEF_ID + "/" + savedSearchId + "?" + CASE_OBJECT_ID_QUERY_PARAM + caseTypeId;
		return caseTypeConfigInfoUrl;
	}
	
	/**
	 * final fixes only the reference. The ArrayList and HashMap themselves stay mutable after the
	 * static block fills them.
	 */
	public static final List<String> unsupportedCaseFieldTypes = new ArrayList<>();
	/**
	 * Lookups with HashMap.get return null for any key the static block did not add.
	 */
	public static final Map<String, String> caseFieldsDisplayValues = new HashMap<>();
	public static final String CASE_SERVER_NOT_REACHABLE = "SBPAPII0023";
	public static final String AGILE_APPS = "Agile Apps";
	public static final String CASE_FIELD_PATH = "field";
	/**
	 * The percent-encoded space and single quote, as written inline in the filter expressions
	 * above.
	 */
	public static String CASE_URL_EMPTY_SPACE = "%20";
	public static String CASE_URL_QUOTE = "%27";
	public static final String CASE_NUMBER_FIELD_NAME = "case_number";
	/**
	 * Holds raw spaces around "contains", unlike the %20 form used inline in the builders.
	 */
	public static final String CONTAINS_FILTER_QUERY_PARAM = " contains ";
	
	static {
		// Static initializers run in textual order, so both collections already exist when this
		// block runs. It must stay below their declarations. The list keeps the order of these
		// nine add calls.
		unsupportedCaseFieldTypes.add(CASE_UNSUPPORTED_FIELD_HIDDEN);
		unsupportedCaseFieldTypes.add(CASE_UNSUPPORTED_FIELD_RELATED_OBJECT_ID);
		unsupportedCaseFieldTypes.add(CASE_UNSUPPORTED_FIELD_LOOKUP_DEPENDENT_FIELD);
		unsupportedCaseFieldTypes.add(CASE_UNSUPPORTED_FIELD_MULTI_DELETE_ACTION);
		unsupportedCaseFieldTypes.add(CASE_UNSUPPORTED_FIELD_CUSTOM_VIEW_ACTION);
		unsupportedCaseFieldTypes.add(CASE_UNSUPPORTED_FIELD_TAG_SEARCH);
		unsupportedCaseFieldTypes.add(CASE_UNSUPPORTED_FIELD_MULTI_VALUE_LOOKUP);
		unsupportedCaseFieldTypes.add(CASE_UNSUPPORTED_FIELD_IMAGE_FIELD);
		unsupportedCaseFieldTypes.add(CASE_UNSUPPORTED_FIELD_FILE_FIELD);
		
		// Maps the seven record-scope value keys to their labels, followed by date ranges,
		// quarters, years, periods and Custom. No key repeats, so no put replaces an earlier one.
		caseFieldsDisplayValues.put(CASE_FIELD_VALUE_ALL_VISIBLE_RECORDS, CASE_FIELD_DISPLAY_VALUE_ALL_VISIBLE_RECORDS);
		caseFieldsDisplayValues.put(CASE_FIELD_VALUE_MY_RECORDS, CASE_FIELD_DISPLAY_VALUE_MY_RECORDS);
		caseFieldsDisplayValues.put(CASE_FIELD_VALUE_RECORDS_CREATED_BY_ME, CASE_FIELD_DISPLAY_VALUE_RECORDS_CREATED_BY_ME);
		caseFieldsDisplayValues.put(CASE_FIELD_VALUE_MY_TEAMS_RECORDS, CASE_FIELD_DISPLAY_VALUE_MY_TEAMS_RECORDS);
		caseFieldsDisplayValues.put(CASE_FIELD_VALUE_SPECIFIC_TEAMS_RECORDS, CASE_FIELD_DISPLAY_VALUE_SPECIFIC_TEAMS_RECORDS);
		caseFieldsDisplayValues.put(CASE_FIELD_VALUE_SPECIFIC_USERS_RECORDS, CASE_FIELD_DISPLAY_VALUE_SPECIFIC_USERS_RECORDS);
		caseFieldsDisplayValues.put(CASE_FIELD_VALUE_UNASSIGNED_RECORDS, CASE_FIELD_DISPLAY_VALUE_UNASSIGNED_RECORDS);
		// The number in each date key matches the number in its label, as in last30days mapping to
		// Last 30 Days. ago1days and ago0days map to Before Today and Today or Before Today.
		caseFieldsDisplayValues.put("thismonth", "This Month");
	    caseFieldsDisplayValues.put("thisweek", "This Week");
	    caseFieldsDisplayValues.put("today", "Today");
	    caseFieldsDisplayValues.put("tomorrow", "Tomorrow");
	    caseFieldsDisplayValues.put("yesterday", "Yesterday");
	    caseFieldsDisplayValues.put("lastmonth", "Last Month");
	    caseFieldsDisplayValues.put("lastweek", "Last Week");
	    caseFieldsDisplayValues.put("last365days", "Last 365 Days");
	    caseFieldsDisplayValues.put("last180days", "Last 180 Days \u00a0");
	    caseFieldsDisplayValues.put("last120days", "Last 120 Days");
	    caseFieldsDisplayValues.put("last90days", "Last 90 Days");
	    caseFieldsDisplayValues.put("last60days", "Last 60 Days");
	    caseFieldsDisplayValues.put("last30days", "Last 30 Days");
	    caseFieldsDisplayValues.put("last14days", "Last 14 Days");
	    caseFieldsDisplayValues.put("last7days", "Last 7 Days");
	    caseFieldsDisplayValues.put("ago365days", "365 Days Ago");
	    caseFieldsDisplayValues.put("ago180days", "180 Days Ago");
	    caseFieldsDisplayValues.put("ago120days", "120 Days Ago");
	    caseFieldsDisplayValues.put("ago90days", "90 Days Ago");
	    caseFieldsDisplayValues.put("ago60days", "60 Days Ago");
	    caseFieldsDisplayValues.put("ago30days", "30 Days Ago");
	    caseFieldsDisplayValues.put("ago14days", "14 Days Ago");
	    caseFieldsDisplayValues.put("ago7days", "7 Days Ago");
	    caseFieldsDisplayValues.put("ago1days", "Before Today");
	    caseFieldsDisplayValues.put("ago0days", "Today or Before Today");
	    caseFieldsDisplayValues.put("previous12months", "Previous 12 months");
	    caseFieldsDisplayValues.put("nextweek", "Next Week");
	    caseFieldsDisplayValues.put("nextmonth", "Next Month");
	    caseFieldsDisplayValues.put("next7days", "Next 7 Days");
	    caseFieldsDisplayValues.put("next14days", "Next 14 Days");
	    caseFieldsDisplayValues.put("next30days", "Next 30 Days");
	    caseFieldsDisplayValues.put("next60days", "Next 60 Days");
	    caseFieldsDisplayValues.put("next90days", "Next 90 Days");
	    caseFieldsDisplayValues.put("next120days", "Next 120 Days");
	    caseFieldsDisplayValues.put("later0days", "Today or After Today");
	    caseFieldsDisplayValues.put("later1days", "After Today");
	    caseFieldsDisplayValues.put("later7days", "7 Days Later");
	    caseFieldsDisplayValues.put("later30days", "30 Days Later");
	    caseFieldsDisplayValues.put("later60days", "60 Days Later");
	    caseFieldsDisplayValues.put("later90days", "90 Days Later");
	    caseFieldsDisplayValues.put("later120days", "120 Days Later");
	    // The quarter keys combine current, next and previous; each underscore suffix names the
	    // added quarter.
	    caseFieldsDisplayValues.put("currentQ", "Current Q");
	    caseFieldsDisplayValues.put("currentQ_NEXT", "Current & Next Q");
	    caseFieldsDisplayValues.put("currentQ_PREVIOUS", "Current & Previous Q");
	    caseFieldsDisplayValues.put("Q_NEXT", "Next Q");
	    caseFieldsDisplayValues.put("Q_PREVIOUS", "Previous Q");
	    caseFieldsDisplayValues.put("currentY", "Current Yr");
	    caseFieldsDisplayValues.put("currentY_NEXT", "Current & Next Yr");
	    caseFieldsDisplayValues.put("currentY_PREVIOUS", "Current & Previous Yr");
	    caseFieldsDisplayValues.put("Y_NEXT", "Next Year");
	    caseFieldsDisplayValues.put("Y_PREVIOUS", "Previous Year");
	    // The first two of these three labels end in a no-break space; the third does not.
	    caseFieldsDisplayValues.put("FPCP", "Current Period\u00a0");
	    caseFieldsDisplayValues.put("FPNP", "Next Period\u00a0");
	    caseFieldsDisplayValues.put("FPPP", "Previous Period");
	    caseFieldsDisplayValues.put("Custom", "Custom");
	}


	public static String getCaseFieldMetadataUrl(String caseTypeId,
			String fieldName) {
		// For example, ("T", "status") gives "/networking/rest/field/T/status".
		String caseFieldMetadataUrl = "/networking/rest/field/" + caseTypeId + "/" + fieldName;
		return caseFieldMetadataUrl;
	}


	public static String getCaseListPagedByCriteriaUrl(String caseId,
			String criteria, int pageNum, int pageSize) {
		// Works like getCaseListPagedUrl, sending pageNum - 1, but appends "filter=" followed by
		// criteria as the last parameter without encoding. The criteria must therefore already be
		// escaped, for example "case_number%20contains%20%2712%27".
		String caseListUrl = GET_CASE_RECORD_LIST_URL + caseId + AA_FIELD_LIST_QUERY_PARAM + "&"
				+ CASE_LIST_PAGE_NUMBER_QUERY_PARAM + (pageNum - 1) 
				+ CASE_QUERY_PARAM_AND + CASE_LIST_PAGE_SIZE_QUERY_PARAM + pageSize 
				+ CASE_QUERY_PARAM_AND + CASE_LIST_TOTAL_RECORD_COUNT + "=" + BOOLEAN_TRUE_STRING 
				+ AA_JSON_RESPONSE_QUERY_PARAM + CASE_SORT_BY_QUERY_PARAM + "date_modified"
				+ CASE_SORT_ORDER_QUERY_PARAM + "desc" +
				CASE_QUERY_PARAM_AND+"retrieveActualObjectID=true"+CASE_QUERY_PARAM_AND+"filter="+criteria;
		return caseListUrl;
	}


	public static String getCaseTypeActivityStreamPagedByCategoryUrl(
			String caseTypeId, String category, int pageNum, int pageSize) {
		
		// Works like the record category filter above, but related_to contains the caseTypeId
		// inside raw single quotes. pageNum is sent unchanged.
		String caseRecordUrl = AA_REST_BASE_URL + CASE_ACTIVITY_HISTORY_URL + AA_FIELD_LIST_QUERY_PARAM + FILTER_QUERY_PARAM + "((category%20contains%20%27"+category+"%27)%20AND%20(related_to%20contains%20'"+caseTypeId+
		"'))"+ AA_JSON_RESPONSE_QUERY_PARAM +CASE_SORT_BY_QUERY_PARAM+"date_modified"+CASE_SORT_ORDER_QUERY_PARAM+"desc"+ 
		CASE_QUERY_PARAM_AND +
		CASE_LIST_PAGE_SIZE_QUERY_PARAM + pageSize + CASE_QUERY_PARAM_AND + 
		CASE_LIST_PAGE_NUMBER_QUERY_PARAM + pageNum;

		return caseRecordUrl;
	}
	
	public static String getAllActivityStreamPagedByCategoryUrl(
			String category, int pageNum, int pageSize) {
		
		// Filters on category alone, so entries are not limited to one case type or record.
		String caseRecordUrl = AA_REST_BASE_URL + CASE_ACTIVITY_HISTORY_URL + AA_FIELD_LIST_QUERY_PARAM + FILTER_QUERY_PARAM + "category%20contains%20%27"+category+"%27"+ AA_JSON_RESPONSE_QUERY_PARAM +CASE_SORT_BY_QUERY_PARAM+"date_modified"+CASE_SORT_ORDER_QUERY_PARAM+"desc"+ 
		CASE_QUERY_PARAM_AND +
		CASE_LIST_PAGE_SIZE_QUERY_PARAM + pageSize + CASE_QUERY_PARAM_AND + 
		CASE_LIST_PAGE_NUMBER_QUERY_PARAM + pageNum;

		return caseRecordUrl;
	}


	public static String getCreateCaseViewUrl(String viewId, String caseTypeId) {
		
		// The view id is followed by "/?objectId=", whereas getDeleteCaseViewUrl puts a layout
		// segment there first.
		String url = "/networking/rest/view/"+viewId+"/?objectId="+caseTypeId;
		
		return url;
	}

}
