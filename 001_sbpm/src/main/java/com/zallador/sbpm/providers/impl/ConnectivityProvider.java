package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.providers.IConnectivityProvider;

/**
 * Checks the connectivity of the task engine.
 * 
 *
 */
public class ConnectivityProvider implements IConnectivityProvider {

	/**
	 * Checks whether the task engine of the given user is up and running.
	 * @param userID
	 * @return task engine status
	 * @throws SbpmException
	 * @throws BCLocalizedException 
	 */
	public String checkTaskEngineStatus(String userID)
			throws SbpmException, BCLocalizedException {
		return ProviderHelper.isTaskEngineUp(userID);
	}

}
