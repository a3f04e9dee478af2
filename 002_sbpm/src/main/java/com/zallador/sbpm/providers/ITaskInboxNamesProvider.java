package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;

public interface ITaskInboxNamesProvider
{

   /**
    * Returns Task types of all tasks in user's inbox.
    * 
    * @return Task Types in user's inbox
    * @exception SbpmException
    */
   String getTaskInboxNames(String userId) throws SbpmException;

}
