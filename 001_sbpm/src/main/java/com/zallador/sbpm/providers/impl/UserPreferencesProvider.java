/*
 * Serves a user's portal preferences as JSON text or lists and writes updates back, with
 * ProviderHelper doing the storage. Reads mix stored values with computed ones such as the admin
 * flag, display name, locale and date and time formats. A stored String[] becomes a list, and any
 * other value becomes its String.valueOf text. Writes first go through canUpdatePreference, which
 * asks for the admin role only when a name in privilegedPreferences is among the inputs. Selected
 * key links live as one JSON document under "selectedKeyLinks", keyed by task type ID, so an
 * update reads, merges and rewrites that whole document.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.apihelper.UserHelper;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.IConstants;
import com.zallador.sbpm.model.UserPreferenceInput;
import com.zallador.sbpm.providers.IUserPreferencesProvider;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.dir.IDirPrincipalList;
import com.webmethods.portal.service.dir.IDirRole;
import com.webmethods.portal.service.dir.IDirService;
import com.webmethods.portal.service.dir.IDirSystem;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.portlet.IPortletBean;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.util.Debug;
import com.webmethods.rtl.util.StringTools;
import com.webmethods.sc.directory.DirectorySystemFactory;
import com.webmethods.sc.directory.IDirectoryPrincipal;
import com.webmethods.sc.directory.IDirectorySession;
import com.webmethods.sc.directory.IDirectoryUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps no instance state; each method builds its own ObjectMapper, and the only shared data is
 * the static privileged name set.
 */
public class UserPreferencesProvider implements IUserPreferencesProvider
{
	/**
	 * Names whose update needs the admin role; filled once by the static block and only read
	 * afterwards, by canUpdatePreference.
	 */
	private static HashSet<String> privilegedPreferences = new HashSet<String>();

	static
	{
		// Matching uses HashSet.contains, so names must equal stored preference names exactly,
		// including case; any name left out here can be written by every user.
		privilegedPreferences.add("ISHostName");
		privilegedPreferences.add("ISPort");
		privilegedPreferences.add("ISUser");
		privilegedPreferences.add("ISPassword");
		privilegedPreferences.add("ISSSLEnabled");

		privilegedPreferences.add("TEHostName");
		privilegedPreferences.add("TEPort");
		privilegedPreferences.add("TESSLEnabled");

		privilegedPreferences.add("maxUserEndorseRating");
		privilegedPreferences.add("twitterConsumerKey");
		privilegedPreferences.add("twitterAccessTokenSecret");
		privilegedPreferences.add("twitterAccessToken");
		privilegedPreferences.add("twitterConsumerSecret");

		privilegedPreferences.add("httpProxyHost");
		privilegedPreferences.add("httpProxyPort");
		privilegedPreferences.add("httpProxyUser");
		privilegedPreferences.add("httpProxyPassword");

		privilegedPreferences.add("twitterEnabled");
		privilegedPreferences.add("NotshowEndorsements");
		privilegedPreferences.add("showProcessTags");
	}

	/**
	 * Getting all the user preferences, this is get method for CTP input and it will fetch the 'sbpmPreferences' user preferences.
	 */
	public String getAllPreferences(String userId) throws SbpmException
	{
		// Computed keys below are put into the map returned here, so a stored preference with the
		// same key, for example "hasAdminRole", is replaced by the computed value.
		Map<String, Object> preferencesMap = ProviderHelper.getUserPreferences(userId);
		// hasAdminRole returns false on any failure, so a lookup error shows up as a non-admin
		// user rather than an error.
		preferencesMap.put("hasAdminRole", hasAdminRole(userId));
		preferencesMap.put("currentUserID", userId);
		// getUserDisplayName throws SbpmException if the directory lookup fails, which fails the
		// whole call.
		preferencesMap.put("currentUserDisplayName", this.getUserDisplayName(userId));
		preferencesMap.put("currentUserLocale", ProviderHelper.getUserLocale(userId));
		preferencesMap.put("currentUserDateFormat", UserHelper.getUserDateFormat(userId));
		preferencesMap.put("currentUserTimeFormat", UserHelper.getUserTimeFormat(userId));
		preferencesMap.put("currentUserTimeZone", UserHelper.getUserTimeZone(userId));
		// Stored as the text "true" or "false", while "hasAdminRole" above goes in as a Boolean
		// and serializes as a JSON boolean.
		if (ProviderHelper.isCaseManagementEnabled())
			preferencesMap.put("caseManagementEnabled", "true");
		else
			preferencesMap.put("caseManagementEnabled", "false");

		ObjectMapper mapper = new ObjectMapper();
		try
		{
			// Serializes the map as one JSON object, for example
			// {"currentUserID":"u1","caseManagementEnabled":"false",...}.
			return mapper.writeValueAsString(preferencesMap);
		} catch (JsonGenerationException e)
		{
			// JsonGenerationException and JsonMappingException are subclasses of IOException, so
			// they must be caught before it; all three are wrapped alike.
			throw new SbpmException(e);
		} catch (JsonMappingException e)
		{
			throw new SbpmException(e);
		} catch (IOException e)
		{
			throw new SbpmException(e);
		}
	}

	/**
	 * Getting all the user preferences, this is get method for CTP input and it will fetch the passed user preference type.
	 */
	public String getAllPreferences(String userId, String preferenceType) throws BCLocalizedException, SbpmException
	{
		// Only the ID and display name are added here; there is no admin flag, locale or format,
		// unlike the single-argument variant.
		Map<String, Object> preferencesMap = ProviderHelper.getUserPreferences(userId, preferenceType);
		preferencesMap.put("currentUserID", userId);
		preferencesMap.put("currentUserDisplayName", this.getUserDisplayName(userId));

		ObjectMapper mapper = new ObjectMapper();
		try
		{
			return mapper.writeValueAsString(preferencesMap);
		} catch (JsonGenerationException e)
		{
			throw new SbpmException(e);
		} catch (JsonMappingException e)
		{
			throw new SbpmException(e);
		} catch (IOException e)
		{
			throw new SbpmException(e);
		}
	}

	/**
	 * Gets called when single user preference update is required from CTP side
	 */
	@Override
	public void updatePreference(String userId, UserPreferenceInput input) throws SbpmException
	{
		try
		{
			// The check runs before any write, so a refused update stores nothing; the Exception
			// thrown here is caught below and wrapped.
			if (!canUpdatePreference(input, userId))
			{
				throw new Exception("Cannot update Admin pref");
			}
			// Stores one name and value under the preference type carried by the input.
			ProviderHelper.updateUserPreference(userId, input.getPreferenceName(), input.getPreferenceValue(), input.getPreferenceType());
		} catch (Exception e)
		{
			throw new SbpmException(e);
		}
	}

	/**
	 * Gets called when multiple user preference update is required from CTP side
	 */
	public void updatePreference(String userId, UserPreferenceInput[] input) throws SbpmException
	{
		// Check if user has administrator role before touching admin preferences
		try
		{
			// One privileged name in the batch means the whole batch needs the admin role; if the
			// check fails, no preference in the array is written.
			if (!canUpdatePreference(input, userId))
			{
				throw new Exception("Cannot update Admin pref");
			}
			ProviderHelper.updateUserPreference(userId, input);
		} catch (Exception e)
		{
			// Unlike the single-update variant, the failure is logged before it is wrapped.
			Debug.warn(e);
			throw new SbpmException(e);
		}
	}

	/**
	 * Getting User Preferences for CTP input, This should fetch the preferences of passed user preference type
	 */
	@Override
	public String getPreference(String userId, String preferenceName, String preferenceType) throws SbpmException
	{
		List<String> preferenceValue = new ArrayList<String>();
		try
		{
			// The "sbpmReadOnlyPreference" type is answered from computed user settings instead of
			// from storage.
			if (!StringTools.isEmpty(preferenceType) && preferenceType.equals("sbpmReadOnlyPreference"))
			{
				// getReadOnlyPreference returns null for names it does not know, so the list then
				// holds a single null element, which serializes as [null].
				String prefValue = getReadOnlyPreference(userId, preferenceName);
				preferenceValue.add(prefValue);
			} else
			{
				Object prefValue = ProviderHelper.getUserPreference(preferenceName, userId, preferenceType);
				if (prefValue instanceof String[])
				{
					// A multi-valued preference stored as String[] is returned element by element.
					preferenceValue = Arrays.asList((String[]) prefValue);
				} else
				{
					// String.valueOf turns a missing value into the text "null", so an absent
					// preference comes back as ["null"].
					preferenceValue.add(String.valueOf(prefValue));
				}
			}
		} catch (RuntimeException re)
		{
			throw new SbpmException(re);
		} catch (Exception e)
		{
			throw new SbpmException(e);
		}
		// Result shape is a one-key object, for example {"pinnedProcessList":["a","b"]}.
		Map<String, List<String>> map = new HashMap<String, List<String>>();
		map.put(preferenceName, preferenceValue);
		ObjectMapper mapper = new ObjectMapper();
		try
		{
			return mapper.writeValueAsString(map);
		} catch (JsonGenerationException e)
		{
			throw new SbpmException(e);
		} catch (JsonMappingException e)
		{
			throw new SbpmException(e);
		} catch (IOException e)
		{
			throw new SbpmException(e);
		}
	}

	/**
	 * Getting User Preferences for CTP input, This should fetch the preferences of passed user preference type
	 */
	@Override
	public List<String> getRawPreference(String userId, String preferenceName, String preferenceType) throws SbpmException
	{
		// Same lookup as getPreference, but it returns the list itself instead of JSON.
		List<String> preferenceValue = new ArrayList<String>();
		try
		{
			if (!StringTools.isEmpty(preferenceType) && preferenceType.equals("sbpmReadOnlyPreference"))
			{
				String prefValue = getReadOnlyPreference(userId, preferenceName);
				preferenceValue.add(prefValue);
			} else
			{
				Object prefValue = ProviderHelper.getUserPreference(preferenceName, userId, preferenceType);
				if (prefValue instanceof String[])
				{
					// Arrays.asList gives a fixed-size list backed by the array, so a caller that
					// adds to the result gets UnsupportedOperationException.
					preferenceValue = Arrays.asList((String[]) prefValue);
				} else
				{
					preferenceValue.add(String.valueOf(prefValue));
				}
			}
			return preferenceValue;
		} catch (RuntimeException re)
		{
			throw new SbpmException(re);
		} catch (Exception e)
		{
			throw new SbpmException(e);
		}
	}

	/**
	 * Switching on a String throws NullPointerException when preferenceName is null; names other
	 * than the three cases yield null.
	 */
	public String getReadOnlyPreference(String userId, String preferenceName)
	{
		switch (preferenceName)
		{
		case "currentUserDateFormat":
			return UserHelper.getUserDateFormat(userId);
		case "currentUserTimeFormat":
			return UserHelper.getUserTimeFormat(userId);
		case "currentUserTimeZone":
			// The time zone is returned as the toString text of whatever object UserHelper gives
			// back.
			return UserHelper.getUserTimeZone(userId).toString();
		default:
			return null;
		}
	}

	/*
	 * reading the selected key links of a task type for user.
	 */
	public Map<String, String> getSelectedKeyLinks(String userId, String taskTypeID, String preferenceType) throws SbpmException
	{
		// Immutable empty map, returned when no entry exists for the task type or parsing fails.
		Map<String, String> keyLinksList = Collections.emptyMap();
		try
		{
			// A missing preference becomes the text "null", which Jackson parses to a null map, so
			// the check below returns the empty default.
			String prefValue = String.valueOf(ProviderHelper.getUserPreference("selectedKeyLinks", userId, preferenceType));
			if (prefValue != null)
			{
				ObjectMapper mapper = new ObjectMapper();
				Map<String, Map<String, String>> map = mapper.readValue(prefValue, new TypeReference<HashMap<String, Map<String, String>>>()
				{
				});
				// Entries stored for other task types are ignored; only the map for taskTypeID is
				// returned.
				if (map != null && map.containsKey(taskTypeID))
				{
					keyLinksList = map.get(taskTypeID);
				}
			}
			return keyLinksList;

		} catch (JsonParseException e)
		{
			// Parse failures are logged and the empty map is returned instead of an exception,
			// even though the method declares SbpmException.
			Debug.warn("Unable to get selected keylinks will fall back to default ones.");
		} catch (JsonMappingException e)
		{
			Debug.warn("Unable to get selected keylinks will fall back to default ones.");
		} catch (IOException e)
		{
			Debug.warn("Unable to get selected keylinks will fall back to default ones.");
		}
		return keyLinksList;
	}

	/*
	 * reading a case preference for user.
	 */
	public String getCasePreferences(String userId, String preferenceName, String preferenceType) throws SbpmException
	{

		// Returns the stored value as text; a missing preference gives "null".
		return String.valueOf(ProviderHelper.getUserPreference(preferenceName, userId, preferenceType));

	}

	/*
	 * saving preference for user.
	 */
	public void updateSelectedKeyLinks(String userId, String taskTypeID, String selectedKeyLinks) throws SbpmException
	{
		/*
		 * read selected keylinks
		 */
		ObjectMapper inputMap = new ObjectMapper();
		Map<String, String> keylinks = Collections.emptyMap();
		try
		{
			// The input must be a flat JSON object of strings, for example {"link1":"Open"};
			// anything else throws here, before storage is touched.
			keylinks = inputMap.readValue(selectedKeyLinks, new TypeReference<HashMap<String, String>>()
			{
			});
		} catch (JsonParseException e1)
		{
			e1.printStackTrace();
			throw new SbpmException(e1);
		} catch (JsonMappingException e1)
		{
			e1.printStackTrace();
			throw new SbpmException(e1);
		} catch (IOException e1)
		{
			e1.printStackTrace();
			throw new SbpmException(e1);
		}
		/*
		 * retrive current selected Link
		 */
		try
		{
			String preferenceName = "selectedKeyLinks";
			// Always reads the "sbpmPreferences" type, whatever type a caller passes to
			// getSelectedKeyLinks.
			String prefValue = String.valueOf(ProviderHelper.getUserPreference(preferenceName, userId, "sbpmPreferences"));
			if (prefValue != null)
			{
				ObjectMapper mapper = new ObjectMapper();
				Map<String, Map<String, String>> map = null;
				try
				{
					// An empty stored value is skipped; it and the "null" text, which parses to
					// null, both lead to a fresh map below.
					if (!prefValue.isEmpty())
					{
						map = mapper.readValue(prefValue, new TypeReference<HashMap<String, Map<String, String>>>()
						{
						});
					}

				} catch (JsonParseException e)
				{
					throw new SbpmException(e);
				} catch (JsonMappingException e)
				{
					throw new SbpmException(e);
				} catch (IOException e)
				{
					throw new SbpmException(e);
				}

				if (map == null)
				{
					map = new HashMap<String, Map<String, String>>();
				}

				// Replaces this task type's entry and keeps the rest, so stored {"T1":{...}}
				// updated for T2 becomes {"T1":{...},"T2":{...}}.
				map.put(taskTypeID, keylinks);
				String preferenceValue = mapper.writeValueAsString(map);
				ProviderHelper.updateUserPreference(userId, preferenceName, preferenceValue, "sbpmPreferences");
			}
		} catch (Exception e)
		{
			// This also catches the SbpmException thrown by the inner parse block and wraps it a
			// second time.
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}

	public Map<String, List<String>> getHiddenTypes(String userID) throws SbpmException
	{
		try
		{
			// The value is expected to be JSON text mapping names to string lists; a missing value
			// becomes "null" and parses to a null map.
			Object workStreamPreferences = ProviderHelper.getUserPreference("workStreamHiddenTypes", userID, "sbpmPreferences");
			ObjectMapper mapper = new ObjectMapper();
			return mapper.readValue(String.valueOf(workStreamPreferences), new TypeReference<HashMap<String, List<String>>>()
			{
			});
		} catch (Exception e)
		{
			Debug.warn(e.getMessage());
			// Only the message is passed on, so the original exception is not attached as the
			// cause.
			throw new SbpmException(e.getMessage());
		}
	}

	public Map<String, List<String>> getPinnedItems(String userID) throws SbpmException
	{
		// The result always holds all four keys; an absent preference maps to an empty list.
		Map<String, List<String>> pinnedItemMap = new HashMap<String, List<String>>();
		Object processPins = ProviderHelper.getUserPreference("pinnedProcessList", userID, "sbpmPreferences");
		// One immutable empty list is shared by every absent key.
		List<String> emptyList = Collections.<String> emptyList();
		if (null != processPins)
		{
			if (processPins instanceof String[])
			{
				pinnedItemMap.put("pinnedProcessList", Arrays.asList((String[]) processPins));
			} else
			{
				// A value that is neither String[] nor String throws ClassCastException here, and
				// this method does not catch it.
				pinnedItemMap.put("pinnedProcessList", Arrays.asList((String) processPins));
			}
		} else
		{
			pinnedItemMap.put("pinnedProcessList", emptyList);
		}

		Object processTaskPins = ProviderHelper.getUserPreference("pinnedProcessTaskTypeList", userID, "sbpmPreferences");
		if (null != processTaskPins)
		{
			if (processTaskPins instanceof String[])
			{
				pinnedItemMap.put("pinnedProcessTaskTypeList", Arrays.asList((String[]) processTaskPins));
			} else
			{
				pinnedItemMap.put("pinnedProcessTaskTypeList", Arrays.asList((String) processTaskPins));
			}
		} else
		{
			pinnedItemMap.put("pinnedProcessTaskTypeList", emptyList);
		}
		Object taskPins = ProviderHelper.getUserPreference("pinnedTaskTypeList", userID, "sbpmPreferences");
		if (null != taskPins)
		{
			if (taskPins instanceof String[])
			{
				pinnedItemMap.put("pinnedTaskTypeList", Arrays.asList((String[]) taskPins));
			} else
			{
				pinnedItemMap.put("pinnedTaskTypeList", Arrays.asList((String) taskPins));
			}
		} else
		{
			pinnedItemMap.put("pinnedTaskTypeList", emptyList);
		}
		Object casePins = ProviderHelper.getUserPreference("pinnedCaseTypeList", userID, "sbpmPreferences");
		if (null != casePins)
		{
			if (casePins instanceof String[])
			{
				pinnedItemMap.put("pinnedCaseTypeList", Arrays.asList((String[]) casePins));
			} else
			{
				pinnedItemMap.put("pinnedCaseTypeList", Arrays.asList((String) casePins));
			}
		} else
		{
			pinnedItemMap.put("pinnedCaseTypeList", emptyList);
		}
		return pinnedItemMap;
	}

	/**
	 * Check if the user passed has admin role and then decides to allow him to update admin restricted preferences
	 */
	private boolean canUpdatePreference(UserPreferenceInput input, String user)
	{
		// Wraps the single input in a one-element array so both overloads share the same check.
		return canUpdatePreference(new UserPreferenceInput[] { input }, user);
	}

	private String getUserDisplayName(String userID) throws SbpmException
	{
		try
		{
			// Opens a directory session on each call; any failure, including the cast to
			// IDirectoryUser, becomes SbpmException.
			IDirectorySession session = DirectorySystemFactory.getDirectorySystem().createSession();
			IDirectoryPrincipal p = session.lookupPrincipalByName(userID, IConstants.TYPE_USER);
			IDirectoryUser u = (IDirectoryUser) p;
			return u.getFullName();
		} catch (Exception e)
		{
			throw new SbpmException(e);
		}
	}

	private boolean canUpdatePreference(UserPreferenceInput[] input, String user)
	{
		// The scan stops at the first privileged name, since one is enough to require the admin
		// role.
		boolean isPrivilegedPerfUpdated = false;
		for (UserPreferenceInput pref : input)
		{
			if (privilegedPreferences.contains(pref.getPreferenceName()))
			{
				isPrivilegedPerfUpdated = true;
				break;
			}
		}
		if (!isPrivilegedPerfUpdated)
		{
			return true; // Since privileged preference is not updated, no
			// validation is required
		}

		// The role lookup runs only when a privileged name was found.
		return hasAdminRole(user);

	}

	/**
	 * Resolves the admin role from its fixed URI, finds the user's principal through the current
	 * context, then walks that principal's role membership and compares directory URIs; a missing
	 * role or principal, or any exception, gives false.
	 */
	public static boolean hasAdminRole(String userId)
	{
		try
		{
			IThingID adminRoleID = (IThingID) PortalSystem.getPortalSystem().acquireURI("role.webm.apps.fabric.admin");
			IDirSystem ds = (IDirSystem) PortalSystem.getDirectoryProvider();
			IDirRole administratorRole = null;
			// If the URI does not resolve to a role, administratorRole stays null and the method
			// returns false.
			if (adminRoleID != null)
				administratorRole = ds.getRoleSystem().getRoleFromThing(adminRoleID);

			boolean adminRole = false;
			IContext context = ProviderHelper.getCurrentContext(userId);
			IURI principalURI = context.getUserDirectoryURI();
			IDirPrincipal p = (IDirPrincipal) ds.lookup(principalURI);
			if (p != null && administratorRole != null)
			{
				IDirService service = ds.getDirectoryServiceFromThingID(p.getDirectoryServiceThingID());
				IDirPrincipalList roles = service.getDirPrincipalProvider().getRoleMembership(principalURI);

				for (int i = 0, size = roles.size(); i < size; i++)
				{
					IDirRole role = (IDirRole) roles.get(i);
					IURI roleDirUri = role.getDirectoryURI();
					// Roles are matched by directory URI, not by object identity.
					if (administratorRole.getDirectoryURI().equals(roleDirUri))
					{
						adminRole = true;
						break;
					}
				}
			}
			if (!adminRole)
			{
				return false;
			}
			return true;
		} catch (Exception e)
		{
			// Exceptions are printed and swallowed, so callers only ever see false.
			e.printStackTrace();
		}
		return false;
	}

	public String getPreferences(String userId, UserPreferenceInput[] preferences) throws SbpmException
	{
		// A name that appears twice in the input keeps only its last value.
		Map<String, List<String>> map = new HashMap<String, List<String>>();

		for (UserPreferenceInput preference : preferences)
		{
			List<String> preferenceValue = new ArrayList<String>();

			try
			{
				Object prefValue;
				// Checks run in order: the read-only type first, then computed names matched
				// case-insensitively whatever their type, then storage.
				if (!StringTools.isEmpty(preference.getPreferenceType()) && preference.getPreferenceType().equals("sbpmReadOnlyPreference"))
					prefValue = getReadOnlyPreference(userId, preference.getPreferenceName());
				else if (preference.getPreferenceName().equalsIgnoreCase("caseManagementEnabled"))
					prefValue = ProviderHelper.isCaseManagementEnabled();
				else if (preference.getPreferenceName().equalsIgnoreCase("hasAdminRole"))
					prefValue = hasAdminRole(userId);
				else if (preference.getPreferenceName().equalsIgnoreCase("currentUserID"))
					prefValue = userId;
				else if (preference.getPreferenceName().equalsIgnoreCase("currentUserDisplayName"))
					prefValue = this.getUserDisplayName(userId);
				else
					prefValue = ProviderHelper.getUserPreference(preference.getPreferenceName(), userId, preference.getPreferenceType());

				if (prefValue instanceof String[])
				{
					preferenceValue = Arrays.asList(((String[]) prefValue));
				} else
				{
					preferenceValue.add(String.valueOf(prefValue));
				}
			} catch (RuntimeException re)
			{
				// The first failing preference aborts the whole request; no partial JSON is
				// returned.
				throw new SbpmException(re);
			} catch (Exception e)
			{
				throw new SbpmException(e);
			}
			// The key is the name as the caller spelled it, so "HASADMINROLE" stays in upper case
			// in the output.
			map.put(preference.getPreferenceName(), preferenceValue);
		}
		ObjectMapper mapper = new ObjectMapper();
		try
		{
			return mapper.writeValueAsString(map);
		} catch (JsonGenerationException e)
		{
			throw new SbpmException(e);
		} catch (JsonMappingException e)
		{
			throw new SbpmException(e);
		} catch (IOException e)
		{
			throw new SbpmException(e);
		}
	}

	public String getPreferencesType(String userId, UserPreferenceInput[] input) throws SbpmException, BCLocalizedException
	{
		try
		{
			List<String> preferencesList = new ArrayList<String>();
			// A null input leaves the list empty, so every alias probe returns at once and the
			// result is "{}".
			if (input != null)
			{
				for (UserPreferenceInput userpreference : input)
				{
					preferencesList.add(userpreference.getPreferenceName());
				}
			}

			Map<String, String> preferenceTypeList = new HashMap<String, String>();

			// Each found name is removed from the list, so the first alias that holds a name wins;
			// a name held by both "sbpmPreferences" and "taskSbpUserPreferences" maps to
			// "sbpmPreferences".
			getPreferenceTypeByAlias(userId, "sbpmPreferences", preferencesList, preferenceTypeList);
			getPreferenceTypeByAlias(userId, "taskSbpUserPreferences", preferencesList, preferenceTypeList);
			getPreferenceTypeByAlias(userId, "processSbpUserPreferences", preferencesList, preferenceTypeList);
			getPreferenceTypeByAlias(userId, "caseSbpUserPreferences", preferencesList, preferenceTypeList);
			getPreferenceTypeByAlias(userId, "dashboardSbpUserPreferences", preferencesList, preferenceTypeList);

			ObjectMapper mapper = new ObjectMapper();
			return mapper.writeValueAsString(preferenceTypeList);
		} catch (JsonGenerationException e)
		{
			throw new SbpmException(e);
		} catch (JsonMappingException e)
		{
			throw new SbpmException(e);
		} catch (IOException e)
		{
			throw new SbpmException(e);
		} catch (Exception e)
		{
			throw new SbpmException(e);
		}
	}

	/**
	 * Fills the caller's map and removes names from the caller's list; the returned map is the
	 * same object and the caller ignores it.
	 */
	private Map<String, String> getPreferenceTypeByAlias(String userId, String preferenceAlias, List<String> preferencesList, Map<String, String> preferenceTypeMap) throws Exception
	{
		// Once every name has been resolved, the later aliases skip the portlet bean lookup.
		if (preferencesList == null || preferencesList.size() < 1)
		{
			return preferenceTypeMap;
		}
		IPortletBean bean = ProviderHelper.getPortletBean(userId, preferenceAlias);
		if (bean == null)
		{
			return preferenceTypeMap;
		}
		Map<String, Object> properties = bean.getProperties();
		if (preferenceTypeMap == null || properties == null)
		{
			return preferenceTypeMap;
		}

		Iterator<String> preferenceListIterator = preferencesList.iterator();
		while (preferenceListIterator.hasNext())
		{
			String preferenceKey = preferenceListIterator.next();
			if (properties.containsKey(preferenceKey))
			{
				preferenceTypeMap.put(preferenceKey, preferenceAlias);
				// Removes through the iterator; calling remove on the list during the loop would
				// throw ConcurrentModificationException.
				preferenceListIterator.remove();
			}
		}
		return preferenceTypeMap;
	}
}
