/*
 * Answers privilege queries for a user by asking TaskUtil about task-type verbs and access
 * aliases, or by fetching case-type configuration over REST from the case management server.
 * Single-ID methods return a map or the raw response body. The list variants call them once per
 * HTML-encoded ID and serialize the collected results to a JSON string with a fresh Jackson
 * ObjectMapper. Failures are rethrown wrapped in SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.PrivilegeList;
import com.zallador.sbpm.providers.IUserPrivilegesProvider;
import com.zallador.sbpm.util.AccessPrivilege;
import com.zallador.sbpm.util.TaskPrivileges;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.rtl.encode.HTMLEncoder;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public class UserPrivilegesProvider implements IUserPrivilegesProvider {

	@Override
	public PrivilegeList getUserPrivileges(String userId) {
		return null;
	}
	
	@Override
	public PrivilegeList getAdminPrivileges(String userId)
	{
		return new PrivilegeList();
	}
	
	/**
	 * Builds one Boolean per TaskPrivileges constant. For task type T1 and the CUSTOM_INBOX verb
	 * v, the key is "T1.v" and the value comes from TaskUtil.hasAccess on that same string. Every
	 * other verb is keyed by its bare verb and checked with TaskUtil.canUser.
	 */
	@Override
	public Map<String, Boolean> getTaskTypePrivileges(String userId, String taskTypeId) throws SbpmException
	{
		//encoding the input (taskTypeId) parameter
		taskTypeId = htmlEncode(taskTypeId);
		Map<String, Boolean> privMap = new HashMap<String, Boolean>();
		try
		{
			for(TaskPrivileges verb : TaskPrivileges.values())
			{
				if(verb == TaskPrivileges.CUSTOM_INBOX) {
					privMap.put(taskTypeId+"."+verb.getVerb(), TaskUtil.hasAccess(userId,taskTypeId+"."+verb.getVerb()));
				}
				else {
					privMap.put(verb.getVerb(), TaskUtil.canUser(userId, taskTypeId, verb.getVerb()));
				}
			}
			
			return privMap;
			
		}
		catch(Exception e)
		{
			// A failure in any TaskUtil lookup aborts the whole call, so no partial map is
			// returned.
			throw new SbpmException(e);
		}
	}
	
	/**
	 * Produces one JSON object keyed by encoded task type ID, each value being the nested verb
	 * map; for example ["a","b"] gives {"a":{...},"b":{...}}. An empty list yields "{}", and a
	 * repeated ID keeps only its last map.
	 */
	@Override
	public String getTaskTypePrivileges(String userId, List<String> taskTypeids) throws SbpmException
	{
		Map<String, Map<String, Boolean>> map = new HashMap<String, Map<String,Boolean>>();
		
		for(String taskTypeId : taskTypeids)
		{
			//encoding the input (taskTypeId) parameter in the array
			taskTypeId = htmlEncode(taskTypeId);
			map.put(taskTypeId, getTaskTypePrivileges(userId, taskTypeId));
		}
		ObjectMapper mapper = new ObjectMapper(); 
		try {
			return mapper.writeValueAsString(map);
		} catch (JsonGenerationException e) {
			throw new SbpmException(e);
		} catch (JsonMappingException e) {
			throw new SbpmException(e);
		} catch (IOException e) {
			throw new SbpmException(e);
		}
	}

	
	@Override
	public String getAccessPrivileges(String userId)
			throws SbpmException {
		Map<String, Boolean> map = new HashMap<String,Boolean>();
		try 
		{
			for(AccessPrivilege priv : AccessPrivilege.values())
			{
				// Keys are the output privilege names while the check uses the alias. Because this
				// is a HashMap, the JSON key order does not follow the enum order.
				map.put(priv.getPrivilegeName(), TaskUtil.hasAccess(userId,priv.getAlias()));
			}
			ObjectMapper mapper = new ObjectMapper();
			return mapper.writeValueAsString(map);
		} catch (JsonGenerationException e) {
			throw new SbpmException(e);
		} catch (JsonMappingException e) {
			throw new SbpmException(e);
		} catch (IOException e) {
			throw new SbpmException(e);
		} catch (Exception e) {
			throw new SbpmException(e);
		}
	}
	
	@Override
	public String getCaseTypePrivileges(String userId, String caseTypeId)
			throws SbpmException
	{
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
		String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
		// caseTypeId is appended to the path as given; only the list variant encodes it first.
		String resourceUrl = aaServerUrl+"/networking/rest/objectconfiguration/"+caseTypeId;
		Response clientResponse = RestServiceHandler.doGet(resourceUrl, userId, RestServiceHandler.SERVER_TYPE.AA,contentType);
		// The body is returned unparsed, whatever the HTTP status.
		return clientResponse.readEntity(String.class);
	}
	
	@Override
	public String getCaseTypePrivileges(String userId, List<String> caseTypeids)
			throws SbpmException
	{
		Map<String, String> map = new HashMap<String, String>();
		for(String caseTypeId : caseTypeids)
		{
			//encoding the input (caseTypeId) parameter in the list
			caseTypeId = htmlEncode(caseTypeId);
			// Each response body is stored as a string, so Jackson writes it as an escaped JSON
			// string value rather than as a nested object.
			map.put(caseTypeId, getCaseTypePrivileges(userId, caseTypeId));
		}
		ObjectMapper mapper = new ObjectMapper(); 
		try {
			return mapper.writeValueAsString(map);
		} catch (JsonGenerationException e) {
			throw new SbpmException(e);
		} catch (JsonMappingException e) {
			throw new SbpmException(e);
		} catch (IOException e) {
			throw new SbpmException(e);
		}
	}
	
	/**
	 * Encodes the input string.
	 * @param inputString {@link String} variable to be encoded.
	 * @return {@link String} containing the encoded string.
	 */
	private String htmlEncode(String inputString)
	{
		return HTMLEncoder.encoder().encode(inputString);
	}
}
