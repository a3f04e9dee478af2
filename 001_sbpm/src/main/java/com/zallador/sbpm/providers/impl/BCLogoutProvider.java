package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.providers.IBCLogoutProvider;

public class BCLogoutProvider implements IBCLogoutProvider {
	
	/**
	 * Logs the given user out.
	 * @throws SbpmException - base exception
	 * @param userID username of user logging out.
	 */
	@Override
	public void logout(String userID) throws SbpmException {
		RestServiceHandler.logout(userID);
	}
}
