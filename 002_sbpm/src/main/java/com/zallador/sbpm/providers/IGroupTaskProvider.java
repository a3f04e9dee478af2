package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.groupTask.GroupTaskExecutorResultList;
import com.zallador.sbpm.model.groupTask.GroupTaskTemplate;
import com.zallador.sbpm.model.groupTask.TaskTemplateEntry;

public interface IGroupTaskProvider
{
    String createGroupTaskNewParentInstance(String userId, TaskTemplateEntry groupTaskRequestDO, String processAliase, String instanceName, boolean isExecute) throws SbpmException; 
    String createGroupTaskExistingParentInstance(String userId, String instanceId, String templateId, String version,boolean isExecute) throws SbpmException; 

    String createGroupTask_withParent_noTemplate(String userId, String instanceId, GroupTaskTemplate groupTaskTemplate, String version, boolean isExecute) throws SbpmException;
    String createGroupTask_newParent_noTemplate(String userId, TaskTemplateEntry groupTaskRequestDO, GroupTaskTemplate groupTaskTemplate, String version, boolean isExecute) throws SbpmException;
    
    GroupTaskExecutorResultList pollResult(String userId) throws SbpmException;
    
    int pollSize(String userId) throws SbpmException;
    
    void clearPollResult(String userId) throws SbpmException;
}
