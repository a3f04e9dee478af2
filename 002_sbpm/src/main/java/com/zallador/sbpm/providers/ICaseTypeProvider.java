package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.CaseType;

import java.util.List;

/**
 * The Interface ICaseTypeProvider.
 */
public interface ICaseTypeProvider {

    /**
     * Gets the all case types.
     *
     * @param userId
     *            the user id
     * @return the all case types
     * @throws SbpmException
     *             the sbpm exception
     */
    List<CaseType> getAllCaseTypes(String userId) throws SbpmException;
}
