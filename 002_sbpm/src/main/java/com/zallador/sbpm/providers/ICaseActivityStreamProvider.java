package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.CaseActivityComment;
import com.zallador.sbpm.model.CaseAttachment;
import com.zallador.sbpm.model.CaseCommentsList;
import com.zallador.sbpm.model.CaseHourLog;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.activitystream.CommentsContainer;
import com.zallador.sbpm.model.activitystream.CommentsContainerList;

import java.util.Collection;

/**
 * The Interface ICaseActivityStreamProvider.
 */
public interface ICaseActivityStreamProvider {

    /**
     * Gets the case activity history paged.
     *
     * @param caseTypeId
     *            the case type id
     * @param recordId
     *            the record id
     * @param userId
     *            the user id
     * @param caseSearchQueryHolder
     *            the case search query holder
     * @return the case activity history paged
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseCommentsList getCaseActivityHistoryPaged(String caseTypeId, String recordId, String userId,
            CaseSearchQueryHolder caseSearchQueryHolder) throws SbpmException;

    /**
     * Adds the case note.
     *
     * @param caseActivityComment
     *            the case activity comment
     * @param userId
     *            the user id
     * @throws SbpmException
     */
    void addCaseNote(CaseActivityComment caseActivityComment, String userId) throws SbpmException;

    /**
     * Gets the hours logged for case record.
     *
     * @param caseTypeId
     *            the case type id
     * @param caseRecordId
     *            the case record id
     * @param userId
     *            the user id
     * @param caseSearchQueryHolder
     *            the case search query holder
     * @return the hours logged for case record
     * @throws SbpmException
     *             the sbpm exception
     */
    Collection<CaseHourLog> getHoursLoggedForCaseRecord(String caseTypeId, String caseRecordId, String userId,
            CaseSearchQueryHolder caseSearchQueryHolder) throws SbpmException;

    /**
     * Send mail note.
     *
     * @param caseActivityComment
     *            the case activity comment
     * @param userId
     *            the user id
     * @throws SbpmException
     *             the sbpm exception
     */
    void sendMailNote(CaseActivityComment caseActivityComment, String userId) throws SbpmException;

    /**
     * Upload case attachment.
     *
     * @param userId
     *            the user id
     * @param caseAttachment
     *            the case attachment
     * @throws SbpmException
     *             the sbpm exception
     */
    void uploadCaseAttachment(String userId, CaseAttachment caseAttachment) throws SbpmException;

    /**
     * Send email comments.
     *
     * @param caseActivityComment
     *            the case activity comment
     * @param userId
     *            the user id
     * @throws SbpmException
     *             the sbpm exception
     */
    void sendEmailComments(CaseActivityComment caseActivityComment, String userId) throws SbpmException;

    /**
     * Upload case mail attachment.
     *
     * @param userId
     *            the user id
     * @param caseAttachment
     *            the case attachment
     * @throws SbpmException
     *        The Sbpm Exception
     */
    void uploadCaseMailAttachment(String userId, CaseAttachment caseAttachment) throws SbpmException;

    /**
     * Gets the case activity history.
     *
     * @param caseTypeId
     *            the case type id
     * @param userId
     *            the user id
     * @param numOfCaseInstances
     *            the number of case instances
     * @param numOfCommentsPerInstance
     *            the number of comments per case instance
     * @return the case activity history
     * @throws SbpmException
     *             the sbpm exception
     */
    CommentsContainerList getCaseActivityHistory(String caseTypeId, String userId, int numOfCaseInstances, int numOfCommentsPerInstance)
            throws SbpmException;

    /**
     * Gets the case activity history total records.
     *
     * @param caseTypeId
     *            the case type id
     * @param recordId
     *            the record id
     * @param userId
     *            the user id
     * @return the collection
     * @throws SbpmException
     *             the sbpm exception
     */
    Collection<CaseActivityComment> getCaseActivityHistoryTotalRecords(String caseTypeId, String recordId,
            String userId) throws SbpmException;

    /**
     * Gets the case activity history by instance id.
     *
     * @param caseInstanceId
     *            the case instance id
     * @param userId
     *            the user id
     * @param numOfComments
     *            the number of comments
     * @return the case activity history by instance id
     * @throws SbpmException
     *             the sbpm exception
     */
    CommentsContainer getCaseActivityHistoryByInstanceID(String caseInstanceId, String userId, int numOfComments)
            throws SbpmException;
}
