/*
 * Contract for case task operations: deleting, reading, listing, adding, updating and completing
 * case tasks, plus reading a task's activity comments and attachments. Every method takes the
 * acting user id as its first argument and declares SbpmException.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.CaseAttachmentList;
import com.zallador.sbpm.model.CaseCommentsList;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.CaseTask;
import com.zallador.sbpm.model.CaseTaskList;

/**
 * <p>
 * Interface defined for Case Task Provider
 * </p>
 * 
 */
public interface ICaseTaskProvider {
    
    void deleteCaseTask(String userId, String taskId) throws SbpmException;
    CaseTask getCaseTaskDetails(String userId, String taskId) throws SbpmException;
    /**
     * The list is scoped by case type and case instance, with further query options carried in the
     * CaseSearchQueryHolder.
     */
    CaseTaskList getCaseTaskList(String userId, String caseTypeId, String caseInstanceId,
            CaseSearchQueryHolder caseSearchQueryHolder) throws SbpmException;
    CaseCommentsList getCaseTaskActivityComment(String userId, String caseTaskId,
            CaseSearchQueryHolder caseSearchQueryHolder) throws SbpmException;
    void addCaseTask(String userId, CaseTask caseTask) throws SbpmException;
    void updateCaseTask(String userId, String taskId, CaseTask caseTask) throws SbpmException;
    CaseAttachmentList getCaseAttachmentsList(String userId, String taskId,
            CaseSearchQueryHolder caseSearchQueryHolder) throws SbpmException;
    /**
     * Unlike the other single-task calls, which take one task id, completion names the case type,
     * the record id and a separate case BPM task id, and carries a comment string.
     */
    void completeCaseTask(String userId, String caseTypeId, String recordId, String caseBPMTaskId,
            String comment) throws SbpmException;
}
