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
     * @param userId
     *            the user id
     * @param caseType
     *            the case type
     * @param caseTypeId
     *            the case type id
     * @param caseSearchQueryHolder
     *            the case search query holder
     * @return the case activity history paged
     * @throws SbpmException
     *             the sbpm exception
     */
    CaseCommentsList getCaseActivityHistoryPaged(String userId, String caseType, String caseTypeId,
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
     * @param userId
     *            the user id
     * @param caseType
     *            the case type
     * @param caseTypeId
     *            the case type id
     * @param caseSearchQueryHolder
     *            the case search query holder
     * @return the hours logged for case record
     * @throws SbpmException
     *             the sbpm exception
     */
    Collection<CaseHourLog> getHoursLoggedForCaseRecord(String userId, String caseType, String caseTypeId,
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
     * @param userId
     *            the user id
     * @param caseTypeId
     *            the case type id
     * @param startIndex
     *            the start index
     * @param pageSize
     *            the page size
     * @return the case activity history
     * @throws SbpmException
     *             the sbpm exception
     */
    CommentsContainerList getCaseActivityHistory(String userId, String caseTypeId, int startIndex, int pageSize)
            throws SbpmException;

    /**
     * Gets the case activity history total records.
     *
     * @param userId
     *            the user id
     * @param caseInstance
     *            the case instance id
     * @param totalRecords
     *            the total records
     * @return the collection
     * @throws SbpmException
     *             the sbpm exception
     */
    Collection<CaseActivityComment> getCaseActivityHistoryTotalRecords(String userId, String caseInstance,
            String totalRecords) throws SbpmException;

    /**
     * Gets the case activity history by instance id.
     *
     * @param userId
     *            the user id
     * @param caseInstanceId
     *            the case instance id
     * @param pageSize
     *            the page size
     * @return the case activity history by instance id
     * @throws SbpmException
     *             the sbpm exception
     */
    CommentsContainer getCaseActivityHistoryByInstanceID(String userId, String caseInstanceId, int pageSize)
            throws SbpmException;
}
