/*
 * Declares fetching and updating one task for a user by a String task id, and reading the
 * attachments of a parent task.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.model.activitystream.TaskAttachment;

public interface ITaskDetailsProvider
{
   Task getTaskDetails(String userId, String taskID) throws SbpmException, BCLocalizedException;

   void updateTask(String userId, String taskID, Task task) throws SbpmException;

   /**
    * includeAttachmentData is passed as a String, not a boolean.
    */
   TaskAttachment[] getTaskAttachments(String userId, String parentTaskId, String includeAttachmentData) throws SbpmException;  
}
