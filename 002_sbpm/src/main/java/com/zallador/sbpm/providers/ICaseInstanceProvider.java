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
     * @param userId
     *            the user id
     * @param objectId
     *            the object id
     * @param mode
     *            the form mode
     * @return the case form
     * @throws SbpmException
     *             the sbpm exception
     */
    String getCaseForm(String userId, String objectId, String mode) throws SbpmException;

    /**
     * Gets the case form.
     *
     * @param userId
     *            the user id
     * @param objectId
     *            the object id
     * @param recordId
     *            the record id
     * @param mode
     *            the form mode
     * @return the case form
     * @throws SbpmException
     *             the sbpm exception
     */
    String getCaseForm(String userId, String objectId, String recordId, String mode) throws SbpmException;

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
     * @param caseTypeId
     *            the case type id
     * @param userId
     *            the user id
     * @return the case record columns
     * @throws SbpmException
     *             the sbpm exception
     */
    InnerCaseFieldList getCaseRecordColumns(String caseTypeId, String userId) throws SbpmException;

    /**
     * Download attachment.
     *
     * @param documentId
     *            the document id
     * @param userId
     *            the user id
     * @return the file
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    File downloadAttachment(String documentId, String userId) throws SbpmException, BCLocalizedException;

    /**
     * Start case process.
     *
     * @param caseTypeId
     *            the case type id
     * @param caseRecordId
     *            the case record id
     * @param activityId
     *            the activity id
     * @param userId
     *            the user id
     * @throws SbpmException
     *             the sbpm exception
     */
    void startCaseProcess(String caseTypeId, String caseRecordId, String activityId, String userId)
            throws SbpmException;

    /**
     * Stop case process.
     *
     * @param caseTypeId
     *            the case type id
     * @param caseRecordId
     *            the case record id
     * @param activityId
     *            the activity id
     * @param userId
     *            the user id
     * @throws SbpmException
     *             the sbpm exception
     */
    void stopCaseProcess(String caseTypeId, String caseRecordId, String activityId, String userId) throws SbpmException;

    /**
     * Gets the lookup details.
     *
     * @param userId
     *            the user id
     * @param lookupURL
     *            the lookup URL
     * @return the lookup details
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseLookupEntriesList getlookupDetails(String userId, String lookupURL) throws SbpmException;

    /**
     * Gets the case process list.
     *
     * @param caseTypeId
     *            the case type id
     * @param caseRecordId
     *            the case record id
     * @param userId
     *            the user id
     * @param caseSearchQueryHolder
     *            the case search query holder
     * @return the case process list
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseProcessList getCaseProcessList(String caseTypeId, String caseRecordId, String userId,
            CaseSearchQueryHolder caseSearchQueryHolder) throws SbpmException;

    /**
     * Gets the case attachments list.
     *
     * @param caseTypeId
     *            the case type id
     * @param caseRecordId
     *            the case record id
     * @param userId
     *            the user id
     * @param caseSearchQueryHolder
     *            the case Query Holder
     * @return the case attachments list
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseAttachmentList getCaseAttachmentsList(String caseTypeId, String caseRecordId, String userId,
            CaseSearchQueryHolder caseSearchQueryHolder) throws SbpmException;

    /**
     * Delete case attachment.
     *
     * @param fileId
     *            the file id
     * @param userId
     *            the user id
     * @throws SbpmException
     */
    void deleteCaseAttachment(String fileId, String userId) throws SbpmException;

    /**
     * Gets the case actions.
     *
     * @param caseTypeId
     *            the caseTypeId
     * @param caseRecordId
     *            the caseRecordId
     * @param userId
     *            the userId
     * @return the case actions
     * @throws SbpmException
     */
    CaseActionList getCaseActions(String caseTypeId, String caseRecordId, String userId) throws SbpmException;

    /**
     * Executes a case action.
     *
     * @param caseTypeId
     *            the caseTypeId
     * @param caseRecordId
     *            the caseRecordId
     * @param caseAction
     *            the caseAction
     * @param userId
     *            the userId
     * @throws SbpmException
     */
    void executeCaseAction(String caseTypeId, String caseRecordId, CaseAction caseAction, String userId) throws SbpmException;

    /**
     * Download case process img.
     *
     * @param processInsId
     *            the process instance id
     * @param userId
     *            the user id
     * @return the file
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    File downloadCaseProcessImg(String processInsId, String userId) throws SbpmException, BCLocalizedException;

    /**
     * Gets the process task details.
     *
     * @param caseTypeId
     *            the case type id
     * @param caseRecordId
     *            the case record id
     * @param userId
     *            the user id
     * @return the process task details
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseProcessList getProcessTaskDetails(String caseTypeId, String caseRecordId, String userId) throws SbpmException;

    /**
     * Gets the field metadata.
     *
     * @param caseTypeId
     *            the case type id
     * @param fieldName
     *            the field name
     * @param userId
     *            the user id
     * @return the field metadata
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseFieldMetadata getFieldMetadata(String caseTypeId, String fieldName, String userId) throws SbpmException;
}
