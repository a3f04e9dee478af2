package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;

/**
 * The Interface IBCLogoutProvider.
 */
public interface IBCLogoutProvider {

    /**
     * logout method.
     */
    void logout(String userId) throws SbpmException;
}
