/*
 * Declares reading, adding-or-updating and deleting a logo; only reading takes a user id or
 * declares checked exceptions.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Logo;

public interface ICustomizationProvider {
	
	Logo getLogo(String userId) throws SbpmException, BCLocalizedException;
	void addUpdateLogo(Logo logo);
    void deleteLogo();

}
