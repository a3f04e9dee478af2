/*
 * Declares two per-user environment-entry lookups, both declaring SbpmException.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.gadgets.global.environment.HostConfig;
import com.zallador.sbpm.gadgets.global.environment.ServerDetails;

import java.util.Map;

public interface IGlobalEnvEntriesProvider {
	
	public ServerDetails getEnvironmentEntries(String userId) throws SbpmException;

	/**
	 * Returns host configurations in a map keyed by string, unlike the single ServerDetails object
	 * above.
	 */
	public Map<String,HostConfig> getWebAppEnvEntries(String userID) throws SbpmException;

}
