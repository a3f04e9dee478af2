/*
 * Resolves the user's landing page as a JSON string of the form {"landingPage":["<path>"]},
 * falling back through three sources. The explicit landingPage preference comes first, then the
 * landingPageURL preference: inbox paths are kept, app paths are validated, and invalid ones are
 * reset to "/". The last source is the app space assigned to the user, the user's roles or the
 * user's groups. Each step runs only while the result still equals an "unset" form, and app IDs
 * are always checked with the dashboard provider before use.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.AssignedAppSpaces;
import com.zallador.sbpm.model.IConstants;
import com.zallador.sbpm.model.PrincipalList;
import com.zallador.sbpm.model.UserPreferenceInput;
import com.zallador.sbpm.providers.IBCDashboardProvider;
import com.zallador.sbpm.providers.ILandingPageProvider;
import com.zallador.sbpm.providers.IPrincipalProvider;
import com.zallador.sbpm.providers.IUserPreferencesProvider;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LandingPageProvider implements ILandingPageProvider {
	/**
	 * A single static instance serves every LandingPageProvider for role and group lookups.
	 */
	private static IPrincipalProvider principalProvider = new PrincipalProvider();
	
	/**
	 * Default result, pointing at the root path "/".
	 */
	private final String LANDINGPAGE_DEFAULT_VALUE = "{\"landingPage\":[\"/\"]}";
	
	@Override
	public String getLandingPage(String user, IUserPreferencesProvider preferencesProvider, IBCDashboardProvider dashboardProvider) throws SbpmException {
		String prefrenceName = "landingPage";
		String preferenceType = "sbpmPreferences";
		String result = LANDINGPAGE_DEFAULT_VALUE;
		// The default assigned above is replaced at once by the stored preference.
		result = preferencesProvider.getPreference(user,prefrenceName,preferenceType); //{"landingPage":["null"]}
		// These three values count as no landing page set.
		if("{\"landingPage\":[\"null\"]}".equals(result) || LANDINGPAGE_DEFAULT_VALUE.equals(result) || "/".equals(result)){ //landingPage preference has no value
			prefrenceName = "landingPageURL";
			result = preferencesProvider.getPreference(user,prefrenceName,preferenceType);
			// Inbox paths are kept and only the key is renamed; replaceAll renames every
			// occurrence of "landingPageURL" in the text.
			if(result.startsWith("{\"landingPageURL\":[\"/inbox/")){
				result = result.replaceAll("landingPageURL", "landingPage");
			}
			else if("{\"landingPageURL\":[\"/\"]}".equals(result) || "{\"landingPageURL\":[\"null\"]}".equals(result)){
				result = LANDINGPAGE_DEFAULT_VALUE;
			} 
			else{
				// Skips the 20-character {"landingPageURL":[" prefix plus "/apps/" and reads up to
				// the next slash. Example: {"landingPageURL":["/apps/57/home"]} gives 57;
				// non-numeric text makes parseInt throw NumberFormatException.
				int dbID = Integer.parseInt(result.substring(26).split("/")[0]);
				boolean validateDbID = dashboardProvider.validateDbID(dbID, user);
				if(validateDbID){
					result = "{\"landingPage\":[\"/apps/" + dbID + "\"]}";
				}
				else{
					//clear landingPageUrl preference
					UserPreferenceInput input = new UserPreferenceInput();
					input.setPreferenceName("landingPageURL");
					input.setPreferenceType("sbpmPreferences");
					String[] preferenceValue = new String[1];
					preferenceValue[0] = "/";
					input.setPreferenceValue(preferenceValue);
					// An app the user can no longer use is cleared from the preferences by storing
					// "/", so later calls go straight to the default.
					preferencesProvider.updatePreference(user, input);
					result = LANDINGPAGE_DEFAULT_VALUE;
				}														
			}
		}
		// Runs for any result still at the default, including one just reset above.
		if("{\"landingPage\":[\"null\"]}".equals(result) || LANDINGPAGE_DEFAULT_VALUE.equals(result)){ //landingPageUrl has no value
			PrincipalList userRoles = principalProvider.listPrincipalsByType(user, IConstants.TYPE_ROLE);
			PrincipalList userGroups = principalProvider.listPrincipalsByType(user, IConstants.TYPE_GROUP);
	     
			prefrenceName = "assignedAppSpaces";
			List<String> rawPreference = preferencesProvider.getRawPreference(user,prefrenceName,preferenceType);
			// Only the first raw value is read; the text "null", in any case, means no assignment
			// is stored.
			String strAssignedAppSpaces = rawPreference.get(0);
			if(!"null".equalsIgnoreCase(strAssignedAppSpaces)){
				//convert into object
				Map<String,AssignedAppSpaces> map = new HashMap<String, AssignedAppSpaces>();
				ObjectMapper mapper = new ObjectMapper();
		        try {
		            try {
		                map = mapper.readValue(strAssignedAppSpaces,
	                                       new TypeReference<HashMap<String,AssignedAppSpaces>>(){});
	                
		                // Lookup order is the lower-cased user ID, then each role in list order,
		                // then each group; the first match wins.
		                AssignedAppSpaces appSpace = map.get(user.toLowerCase());
		                if(appSpace == null){
		                	for(String role: userRoles.getPrincipalList()){
		                		appSpace = map.get(role);
		                		if(appSpace != null){
			                		break;
			                	}
		                	}
		                }
		                if(appSpace == null){
		                	for(String group: userGroups.getPrincipalList()){
		                		appSpace = map.get(group);
		                		if(appSpace != null){
			                		break;
			                	}
		                	}
		                }
		                if(appSpace != null){
		                	// The stored dbID is parsed as a number and validated like the URL
		                	// case; a non-numeric value throws NumberFormatException, which the
		                	// IOException handlers below do not catch.
		                	result = appSpace.getDbID();
		                	boolean validateDbID = dashboardProvider.validateDbID(Integer.parseInt(result), user);
		    				if(validateDbID){
		    					result = "{\"landingPage\":[\"/apps/" + result + "\"]}";
		    				}
		    				else{
		    					result = LANDINGPAGE_DEFAULT_VALUE;
		    				}
		                }else{
			              result = LANDINGPAGE_DEFAULT_VALUE;
		                }
	                
		            } catch (JsonGenerationException ex) {
		                // In Jackson both of these exception types extend IOException, so all
		                // three handlers wrap parse failures the same way.
		                throw new SbpmException(ex);
		            } catch (JsonMappingException ex) {
		                throw new SbpmException(ex);
		            } catch (IOException ex) {
		                throw new SbpmException(ex);
		            }
		        } finally {
		        }
			}
		}
		return result;
	}	
}
