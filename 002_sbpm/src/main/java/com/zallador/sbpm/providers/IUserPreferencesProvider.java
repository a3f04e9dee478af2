package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.UserPreferenceInput;

import java.util.List;
import java.util.Map;

/**
 * This interface describes methods to be implemented for User Preferences module.
 * The class contains definition to assess the preference details of logged on user.
 * Also consists of REST API to save/update the User Preferences
 */
public interface IUserPreferencesProvider {

	/**
	 * Names of the pinned-item preferences, one per item kind. Each kind has its own distinct
	 * name, so pins saved under one kind are not read back under another.
	 */
	public static final String PROCESS_PINS = "pinnedProcessList";
	public static final String TASK_PINS = "pinnedTaskTypeList";
	/**
	 * A separate name from both PROCESS_PINS and TASK_PINS, not a combination of the two values.
	 */
	public static final String PROCESS_TASK_PINS = "pinnedProcessTaskTypeList";
	public static final String CASE_PINS = "pinnedCaseTypeList";

	/**
	 * The hidden-type names do not follow one pattern ("workStreamHiddenTypes" puts the kind
	 * first, the others put "hidden" first), so always refer to these constants instead of
	 * building a name from a kind prefix.
	 */
	public static final String WORKSTREAM_HIDDEN_TYPES = "workStreamHiddenTypes";
	public static final String PROCESS_HIDDEN_TYPES = "hiddenProcessTypes";
	public static final String TASK_HIDDEN_TYPES = "hiddenTaskTypes";
	public static final String CASE_HIDDEN_TYPES = "hiddenCaseTypes";

	/**
	 * Error Messages 
	 */
	public static final String ERRMSGKEY_CANNOT_UPDATE_PREF = "Cannot update Admin pref";

	/**
	 * AA URL Parameter Key
	 */
	public static final String AA_URL_PARAM_NAME = "AgileAppsURL";

	/**
	 * Are there any preferences that must be set by the SBPM administrator
	 */
	public static final String READ_ONLY_PREFERENCES = "sbpmReadOnlyPreference";

	/**
	 * Default Date format
	 */
	public static final String CURRENT_USER_DATE_FORMAT = "currentUserDateFormat";
	/**
	 * Default Time format
	 */
	public static final String CURRENT_USER_TIME_FORMAT = "currentUserTimeFormat";
	/**
	 * Default Time zone
	 */
	public static final String CURRENT_USER_TIMEZONE = "currentUserTimeZone";


	/**
	 * REST API to save/update the User Preferences
	 * @param userId
	 * @param preference
	 * @throws SbpmException
	 */
	public void updatePreference(String userId, UserPreferenceInput preference) throws SbpmException;

	
	/**
	 * @param userId
	 * @return
	 * @throws SbpmException
	 */
	public String getAllPreferences(String userId)
			throws SbpmException;
	
	/**
	 * @param userId
	 * @param preferenceType
	 * @return
	 * @throws BCLocalizedException
	 * @throws SbpmException
	 */
	public String getAllPreferences(String userId, String preferenceType)
			throws BCLocalizedException, SbpmException;
	
	/**
	 * @param userId
	 * @param pref
	 * @return
	 * @throws SbpmException
	 * @throws BCLocalizedException
	 */
	public String getPreferencesType(String userId, UserPreferenceInput[] pref)
			throws SbpmException, BCLocalizedException;

	/**
	 * REST API to create multiple user preferences
	 * @param userId
	 * @param preferences
	 * @throws SbpmException
	 */
	public void updatePreference(String userId,
			UserPreferenceInput[] preferences) throws SbpmException;

	/**
	 * REST API to get details of User Preferences
	 * @param userId
	 * @param preferences
	 * @return
	 * @throws SbpmException
	 */
	public String getPreferences(String userId, UserPreferenceInput[] preferences)
			throws SbpmException;

	/**
	 * REST API to fetch details of any particular User Preference
	 * @param userId
	 * @param preferenceName
	 * @return
	 */
	public String getReadOnlyPreference(String userId, String preferenceName);

	/**
	 * REST API to get any particular User Preference
	 * @param userId
	 * @param preferenceName
	 * @param preferenceType
	 * @return
	 * @throws SbpmException
	 */
	public String getPreference(String userId, String preferenceName,
			String preferenceType) throws SbpmException;

	/**
	 * Takes the same arguments as getPreference but returns a List of strings instead of a single
	 * String. Unlike the other getters it has no documented contract, so callers should not assume
	 * what an unknown name returns.
	 */
	public List<String> getRawPreference(String userId, String preferenceName, String preferenceType) throws SbpmException;
	
	/**
	 * @param userId
	 * @param taskTypeId
	 * @param preferenceType
	 * @return
	 * @throws SbpmException
	 */
	public Map<String, String> getSelectedKeyLinks(String userId, String taskTypeId,
			String preferenceType) throws SbpmException;
	
	/**
	 * REST API to get case preferences
	 * @param userId
	 * @param preferenceName
	 * @param preferenceType
	 * @return
	 * @throws SbpmException
	 */
	public String getCasePreferences(String userId, String preferenceName,
			String preferenceType) throws SbpmException;
	
	/**
	 * REST API to get pinned items
	 * @param userId
	 * @return
	 * @throws SbpmException
	 */
	public Map<String, List<String>> getPinnedItems(String userId)
			throws SbpmException;

	/**
	 * REST API to update case preferences
	 * @param userId
	 * @param taskTypeId
	 * @param selectedKeyLinks
	 * @throws SbpmException
	 */
	public void updateSelectedKeyLinks(String userId, String taskTypeId,
			String selectedKeyLinks) throws SbpmException;
	
}
