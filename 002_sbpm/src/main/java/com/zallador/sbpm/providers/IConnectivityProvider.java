/*
 * Declares a single call that reports task engine status, as a String, for a user.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;

public interface IConnectivityProvider {
	
	String checkTaskEngineStatus(String userId) throws SbpmException, BCLocalizedException;

}
