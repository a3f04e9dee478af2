package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Case;
import com.zallador.sbpm.model.CaseAction;
import com.zallador.sbpm.model.CaseActionList;
import com.zallador.sbpm.model.CaseAttachmentList;
import com.zallador.sbpm.model.CaseFieldMetadata;
import com.zallador.sbpm.model.CaseLookupEntriesList;
import com.zallador.sbpm.model.CaseProcessList;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.InnerCaseFieldList;

import java.io.File;

/**
 * The Interface ICaseInstanceProvider.
 */
public interface ICaseInstanceProvider {

    /**
     * Gets the case details.
     *
     * @param userId
     *            the user id
     * @param caseType
     *            the case type
     * @param caseId
     *            the case id
     * @return the case details
     * @throws SbpmException
     *             the sbpm exception
     */
    Case getCaseDetails(String userId, String caseType, String caseId) throws SbpmException;

    /**
     * Adds the case record.
     *
     * @param cases
     *            the cases
     * @param userId
     *            the user id
     * @return the case
     * @throws SbpmException
     *             the sbpm exception
     */
    Case addCaseRecord(Case cases, String userId) throws SbpmException;

    /**
     * Gets the case form.
     *
     * @param caseType
     *            the case type
     * @param caseId
     *            the case id
     * @param userId
     *            the user id
     * @return the case form
     * @throws SbpmException
     *             the sbpm exception
     */
    String getCaseForm(String caseType, String caseId, String userId) throws SbpmException;

    /**
     * Gets the case form.
     *
     * @param caseType
     *            the case type
     * @param caseId
     *            the case id
     * @param userId
     *            the user id
     * @param taskId
     *            the task id
     * @return the case form
     * @throws SbpmException
     *             the sbpm exception
     */
    String getCaseForm(String caseType, String caseId, String userId, String taskId) throws SbpmException;

    /**
     * Delete case record.
     *
     * @param caseType
     *            the case type
     * @param caseId
     *            the case id
     * @param userId
     *            the user id
     * @throws SbpmException
     *             the sbpm exception
     */
    void deleteCaseRecord(String caseType, String caseId, String userId) throws SbpmException;

    /**
     * Update case record.
     *
     * @param caseInstance
     *            the case instance
     * @param userId
     *            the user id
     * @throws SbpmException
     *             the sbpm exception
     */
    void updateCaseRecord(Case caseInstance, String userId) throws SbpmException;

    /**
     * Gets the case record columns.
     *
     * @param userId
     *            the user id
     * @param caseType
     *            the case type
     * @return the case record columns
     * @throws SbpmException
     *             the sbpm exception
     */
    InnerCaseFieldList getCaseRecordColumns(String userId, String caseType) throws SbpmException;

    /**
     * Download attachment.
     *
     * @param userId
     *            the user id
     * @param attachmentId
     *            the attachment id
     * @return the file
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    File downloadAttachment(String userId, String attachmentId) throws SbpmException, BCLocalizedException;

    /**
     * Start case process.
     *
     * @param userId
     *            the user id
     * @param caseInstanceId
     *            the case instance id
     * @param caseType
     *            the case type
     * @param processId
     *            the process id
     * @throws SbpmException
     *             the sbpm exception
     */
    void startCaseProcess(String userId, String caseInstanceId, String caseType, String processId)
            throws SbpmException;

    /**
     * Stop case process.
     *
     * @param userId
     *            the user id
     * @param caseInstanceId
     *            the case instance id
     * @param caseType
     *            the case type
     * @param processId
     *            the process id
     * @throws SbpmException
     *             the sbpm exception
     */
    void stopCaseProcess(String userId, String caseInstanceId, String caseType, String processId) throws SbpmException;

    /**
     * Gets the lookup details.
     *
     * @param userId
     *            the user id
     * @param lookupName
     *            the lookup name
     * @return the lookup details
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseLookupEntriesList getlookupDetails(String userId, String lookupName) throws SbpmException;

    /**
     * Gets the case process list.
     *
     * @param userId
     *            the user id
     * @param caseType
     *            the case type
     * @param caseId
     *            the case id
     * @param caseSearchQueryHolder
     *            the case search query holder
     * @return the case process list
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseProcessList getCaseProcessList(String userId, String caseType, String caseId,
            CaseSearchQueryHolder caseSearchQueryHolder) throws SbpmException;

    /**
     * Gets the case attachments list.
     *
     * @param userId
     *            the user id
     * @param caseId
     *            the case id
     * @param caseType
     *            the case type
     * @param caseSearchQueryHolder
     *            the case Query Holder
     * @return the case attachments list
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseAttachmentList getCaseAttachmentsList(String userId, String caseId, String caseType,
            CaseSearchQueryHolder caseSearchQueryHolder) throws SbpmException;

    /**
     * Delete case attachment.
     *
     * @param userId
     *            the user id
     * @param attachmentId
     *            the attachment id
     * @throws SbpmException
     */
    void deleteCaseAttachment(String userId, String attachmentId) throws SbpmException;

    /**
     * Gets the case actions.
     *
     * @param userId
     *            the userId
     * @param caseType
     *            the caseType
     * @param caseId
     *            the caseId
     * @return the case actions
     * @throws SbpmException
     */
    CaseActionList getCaseActions(String userId, String caseType, String caseId) throws SbpmException;

    /**
     * Executes a case action.
     *
     * @param userId
     *            the userId
     * @param actionName
     *            the actionName
     * @param caseAction
     *            the caseAction
     * @param caseId
     *            the caseId
     * @throws SbpmException
     */
    void executeCaseAction(String userId, String actionName, CaseAction caseAction, String caseId) throws SbpmException;

    /**
     * Download case process img.
     *
     * @param userId
     *            the user id
     * @param processId
     *            the process id
     * @return the file
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    File downloadCaseProcessImg(String userId, String processId) throws SbpmException, BCLocalizedException;

    /**
     * Gets the process task details.
     *
     * @param userId
     *            the user id
     * @param caseId
     *            the case id
     * @param caseType
     *            the case type
     * @return the process task details
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseProcessList getProcessTaskDetails(String userId, String caseId, String caseType) throws SbpmException;

    /**
     * Gets the field metadata.
     *
     * @param userId
     *            the user id
     * @param caseType
     *            the case type
     * @param formName
     *            the form name
     * @return the field metadata
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseFieldMetadata getFieldMetadata(String userId, String caseType, String formName) throws SbpmException;
}
