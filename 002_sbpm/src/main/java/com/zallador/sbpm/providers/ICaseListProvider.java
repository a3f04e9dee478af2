package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.CaseList;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.InnerCaseFieldList;

/**
 * The Interface ICaseListProvider.
 */
public interface ICaseListProvider {

	/**
	 * List cases.
	 *
	 * @param userId
	 *            the user id
	 * @param caseSearchQueryHolder
	 *            the case search query holder
	 * @param caseListName
	 *            the case list name with its case type id
	 * @return the case list
	 * @throws SbpmException
	 *             the sbpm exception
	 */
	CaseList listCasesPaged(String userId, CaseSearchQueryHolder caseSearchQueryHolder, String caseListName)
			throws SbpmException;

	/**
	 * Case bulk action.
	 *
	 * @param userId
	 *            the user id
	 * @param caseInstance
	 *            the case instance id
	 * @param action
	 *            the action
	 * @param user
	 *            the user id to assign to
	 * @param inputMetadata
	 *            the inner case field list
	 * @return the inner case field list
	 * @throws SbpmException
	 *             the sbpm exception
	 */
	InnerCaseFieldList caseBulkAction(String userId, String caseInstance, String action, String user,
			InnerCaseFieldList inputMetadata) throws SbpmException;

	/**
	 * Unlike listCasesPaged, this takes a case id instead of a list name, and the user id comes
	 * last. All three leading arguments are not Strings, but caseId and userId are, so swapping
	 * them still compiles.
	 */
	CaseList listCasesPagedBySearchCriteria(String caseId, CaseSearchQueryHolder caseSearchQueryHolder, String userId)
			throws SbpmException;

}
