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
     * @param viewId
     *            the view id
     * @param userId
     *            the user id
     * @param caseSearchQueryHolder
     *            the case search query holder
     * @return the case view records
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseList getCaseViewRecords(String viewId, String userId, CaseSearchQueryHolder caseSearchQueryHolder)
            throws SbpmException;

    /**
     * Gets the saved searches list.
     *
     * @param caseTypeId
     *            the case type id
     * @param userId
     *            the user id
     * @return the saved searches list
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseSavedSearchList getSavedSearchesList(String caseTypeId, String userId) throws SbpmException;

    /**
     * Delete case saved search.
     *
     * @param viewId
     *            the view id
     * @param layoutId
     *            the layout id
     * @param caseTypeId
     *            the case type id
     * @param userId
     *            the user id
     * @throws SbpmException
     *             the sbpm exception
     */
    void deleteCaseSavedSearch(String viewId, String layoutId, String caseTypeId, String userId) throws SbpmException;

    /**
     * Gets the saved search criteria.
     *
     * @param savedSearchId
     *            the saved search id
     * @param caseTypeId
     *            the case type id
     * @param userId
     *            the user id
     * @return the saved search criteria
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseSavedSearchCriteria getSavedSearchCriteria(String savedSearchId, String caseTypeId, String userId)
            throws SbpmException;

    /**
     * Creates the case view.
     *
     * @param viewId
     *            the view id
     * @param caseTypeId
     *            the case type id
     * @param userId
     *            the user id
     * @param viewCriteria
     *            the view criteria
     * @throws SbpmException
     *             the sbpm exception
     */
    void createCaseView(String viewId, String caseTypeId, String userId, CaseSavedSearch viewCriteria)
            throws SbpmException;
}
