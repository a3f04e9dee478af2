package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.CaseList;
import com.zallador.sbpm.model.CaseSavedSearch;
import com.zallador.sbpm.model.CaseSavedSearchCriteria;
import com.zallador.sbpm.model.CaseSavedSearchList;
import com.zallador.sbpm.model.CaseSearchQueryHolder;

/**
 * The Interface ICaseSavedSearchProvider.
 */
public interface ICaseSavedSearchProvider {

    /**
     * Gets the case view records.
     *
     * @param userId
     *            the user id
     * @param caseId
     *            the case id
     * @param caseSearchQueryHolder
     *            the case search query holder
     * @return the case view records
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseList getCaseViewRecords(String userId, String caseId, CaseSearchQueryHolder caseSearchQueryHolder)
            throws SbpmException;

    /**
     * Gets the saved searches list.
     *
     * @param userId
     *            the user id
     * @param caseId
     *            the case id
     * @return the saved searches list
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseSavedSearchList getSavedSearchesList(String userId, String caseId) throws SbpmException;

    /**
     * Delete case saved search.
     *
     * @param userId
     *            the user id
     * @param savedSearchName
     *            the saved search name
     * @param caseId
     * 			  the case id
     * @param fileId
     *            the file id
     * @throws SbpmException
     *             the sbpm exception
     */
    void deleteCaseSavedSearch(String userId, String savedSearchName, String caseId, String fileId) throws SbpmException;

    /**
     * Gets the saved search criteria.
     *
     * @param userId
     *            the user id
     * @param caseTypeId
     *            the case type id
     * @param viewName
     *            the view name
     * @return the saved search criteria
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseSavedSearchCriteria getSavedSearchCriteria(String userId, String caseTypeId, String viewName)
            throws SbpmException;

    /**
     * Creates the case view.
     *
     * @param userId
     *            the user id
     * @param savedSearchName
     *            the saved search name
     * @param viewCriteria
     *            the view criteria
     * @param caseId
     *            the case id
     * @throws SbpmException
     *             the sbpm exception
     */
    void createCaseView(String userId, String savedSearchName, String caseId, CaseSavedSearch viewCriteria)
            throws SbpmException;
}
