package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.DelegateTask;
import com.zallador.sbpm.model.ScheduleDelegationList;

public interface ITaskDelegationProvider
{
   /**
    * Delegates a task.
    * 
    * @param principalId
    *           delegating principal
    * @param delegateTask
    *           task to be delegated
    * @return confirmation message
    * @exception SbpmException
    */
   String delegateTask(String principalId, DelegateTask delegateTask) throws SbpmException;

   /**
    * Takes the same DelegateTask type as delegateTask.
    */
   String unDelegateTask(String principalId, DelegateTask undelegateTask) throws SbpmException;

   void addDelegateRule(String principal, DelegateTask delegateTask) throws SbpmException;

   void deleteDelegateRule(String userName, DelegateTask delegateTask) throws SbpmException;

   /**
    * isInbox is a Boolean object, so null may be passed as well as true or false.
    */
   ScheduleDelegationList getDelegateRule(String userId, String taskTypeId, Boolean isInbox) throws SbpmException;
}
