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
	 * @param userId
	 * @return
	 * @throws SbpmException
	 */
	public PrivilegeList getAdminPrivileges(String userId) throws SbpmException;

	/**
	 * Unlike getAdminPrivileges this declares no SbpmException, so implementations cannot throw a
	 * checked exception here. Failures must surface through the returned list or as an unchecked
	 * exception.
	 */
	public PrivilegeList getUserPrivileges(String userId);
	
	/**
	 * @param userId
	 * @param taskTypeIds
	 * @return
	 * @throws SbpmException
	 */
	public String getTaskTypePrivileges(String userId, List<String> taskTypeIds) throws SbpmException;
	
	/**
	 * @param userId
	 * @param taskTypeId
	 * @return
	 * @throws SbpmException
	 */
	public Map<String, Boolean> getTaskTypePrivileges(String userId, String taskTypeId) throws SbpmException;
	
	/**
	 * REST API to view access privileges for user
	 * @param userId
	 * @return
	 * @throws SbpmException
	 */
	public String getAccessPrivileges(String userId) throws SbpmException;
	
	/**
	 * @param userId
	 * @param caseTypeId
	 * @return
	 * @throws SbpmException
	 */
	public String getCaseTypePrivileges(String userId, String caseTypeId) throws SbpmException;
	
	/**
	 * @param userId
	 * @param caseTypeIds
	 * @return
	 * @throws SbpmException
	 */
	public String getCaseTypePrivileges(String userId, List<String> caseTypeIds) throws SbpmException;

}
