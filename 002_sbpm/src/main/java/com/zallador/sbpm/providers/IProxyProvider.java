/*
 * Declares a single per-user call that takes a RESTModel describing a request and returns its
 * outcome as a String.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.RESTModel;

public interface IProxyProvider {
    /**
     * Invokes a REST/SOAP request
     * 
     * @exception SbpmException
     * @exception BCLocalizedException
     */
   
    String invoke(String userId, RESTModel invokeModel) throws SbpmException, BCLocalizedException;
}
