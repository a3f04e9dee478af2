package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.PrivilegeList;

import java.util.List;
import java.util.Map;

/**
 * This interface contains definition to assign privilege to users 
 */
public interface IUserPrivilegesProvider {
	
	/**
	 * REST API to get admin privileges for users
	 * @param sessionId
	 * @return
	 * @throws SbpmException
	 */
	public PrivilegeList getAdminPrivileges(String sessionId) throws SbpmException;

	public PrivilegeList getUserPrivileges(String userId);
	
	/**
	 * @param sessionId
	 * @param TaskTypePrivileges
	 * @return
	 * @throws SbpmException
	 */
	public String getTaskTypePrivileges(String sessionId, List<String> TaskTypePrivileges) throws SbpmException;
	
	/**
	 * @param tokens
	 * @param processName
	 * @return
	 * @throws SbpmException
	 */
	public Map<String, Boolean> getTaskTypePrivileges(String tokens, String processName) throws SbpmException;
	
	/**
	 * REST API to view access privileges for user
	 * @param sessionId
	 * @return
	 * @throws SbpmException
	 */
	public String getAccessPrivileges(String sessionId) throws SbpmException;
	
	/**
	 * @param sessionId
	 * @param caseTypePrivileges
	 * @return
	 * @throws SbpmException
	 */
	public String getCaseTypePrivileges(String sessionId, String caseTypePrivileges) throws SbpmException;
	
	/**
	 * @param sessionId
	 * @param caseTypePrivileges
	 * @return
	 * @throws SbpmException
	 */
	public String getCaseTypePrivileges(String sessionId, List<String> caseTypePrivileges) throws SbpmException;

}
