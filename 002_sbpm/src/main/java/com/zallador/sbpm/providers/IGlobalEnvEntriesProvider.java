package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.gadgets.global.environment.ServerDetails;

public interface IGlobalEnvEntriesProvider {
	
	public ServerDetails getEnvironmentEntries(String userId) throws SbpmException;

}
