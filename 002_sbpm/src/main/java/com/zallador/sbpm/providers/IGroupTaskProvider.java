/*
 * Declares creation of group tasks under a new or an existing parent, from either a stored
 * template id or a GroupTaskTemplate object. Each create call takes an execution id and a
 * sequential flag. The three poll methods read, count and clear results by that same kind of
 * execution id.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.groupTask.GroupTaskExecutorResultList;
import com.zallador.sbpm.model.groupTask.GroupTaskTemplate;
import com.zallador.sbpm.model.groupTask.TaskTemplateEntry;

public interface IGroupTaskProvider
{
    /**
     * The parent is described here by a TaskTemplateEntry, whereas the next method takes the
     * instance id of an existing parent.
     */
    String createGroupTaskNewParentInstance(String userId, TaskTemplateEntry parentTaskEntry, String templateDBId, String executionId, boolean isSequential) throws SbpmException; 
    String createGroupTaskExistingParentInstance(String userId, String parentTaskInstanceId, String templateDBId, String executionId,boolean isSequential) throws SbpmException; 

    String createGroupTask_withParent_noTemplate(String userId, String parentTaskInstanceId, GroupTaskTemplate groupTaskTemplate, String executionId, boolean isSequential) throws SbpmException;
    String createGroupTask_newParent_noTemplate(String userId, TaskTemplateEntry parentTaskEntry, GroupTaskTemplate groupTaskTemplate, String executionId, boolean isSequential) throws SbpmException;
    
    GroupTaskExecutorResultList pollResult(String executionId) throws SbpmException;
    
    int pollSize(String executionId) throws SbpmException;
    
    void clearPollResult(String executionId) throws SbpmException;
}
