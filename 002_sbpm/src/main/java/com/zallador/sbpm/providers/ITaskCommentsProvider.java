/*
 * Declares reading, adding, updating and deleting task comments and attachments. These work for
 * one task, a list of int task ids, a task type, or all of a user's tasks. Two model families are
 * used: TaskComment with TaskCommentList, and the activity stream CommentsContainer. The count
 * methods return their totals as Strings.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.TaskAttachmentList;
import com.zallador.sbpm.model.TaskComment;
import com.zallador.sbpm.model.TaskCommentList;
import com.zallador.sbpm.model.TaskCommentsAllList;
import com.zallador.sbpm.model.TaskCommentsByTaskTypeList;
import com.zallador.sbpm.model.activitystream.CommentsContainer;

import java.util.List;

public interface ITaskCommentsProvider
{
   /**
    * Takes a start index and a per-task comment count but no end index; the overload below adds
    * one.
    */
   TaskCommentsAllList getTaskCommentsAll(String userId, int startIndex, int numOfCommentsPerTask) throws SbpmException;

   /**
    * 
    * @param startIndex
    *           : start index for paging
    * @param endIndex
    *           : end index for paging
    * @param numOfCommentsPerTask
    *           : no of comments to retrieve per task
    */
   TaskCommentsAllList getTaskCommentsAll(String userId, int startIndex, int endIndex, int numOfCommentsPerTask) throws SbpmException;

   /**
    * The task id is an int here, while getTaskCommentsByTaskId takes a String instance id.
    */
   TaskCommentList getTaskComments(String userId, int taskId, int pageNumber, int pageSize) throws SbpmException;

   TaskCommentList getTaskCommentsByTaskId(String taskInstanceId) throws SbpmException;

   /**
    * Takes a start index and a per-task comment count, like getTaskCommentsAll; an overload
    * further down adds an end index.
    */
   TaskCommentsByTaskTypeList getCommentsByTaskTypeId(String userId, String taskTypeId, int startIndex, int numOfCommentsPerTask) throws SbpmException;

   void addCommentToTask(String userId, TaskComment taskComment) throws SbpmException, BCLocalizedException;

   void deleteComment(String userId, TaskComment taskComment) throws SbpmException, BCLocalizedException;

   /**
    * Unlike most methods here, this one takes no user id.
    */
   TaskAttachmentList getAllTaskAttachments(String taskId, int pageNumber, int pageSize) throws SbpmException;

   void deleteTaskAttachments(String userId, String taskAttachmentId) throws SbpmException;

   void updateComment(String userId, TaskComment taskComment) throws SbpmException, BCLocalizedException;

   /***
    * Methods to support Activity stream functionality.
    */

  TaskCommentsByTaskTypeList getCommentsByTaskTypeId(String userId, String taskTypeId, int startIndex, int endIndex, int numOfCommentsPerTask) throws SbpmException;

  /**
   * Takes a String task id and a comment count, and returns the activity stream container rather
   * than a TaskCommentList.
   */
  CommentsContainer getCommentsByTaskId(String taskId, int numOfComments) throws SbpmException;

  void addCommentToTask(String userId, CommentsContainer taskComment) throws SbpmException, BCLocalizedException;

  void deleteComment(String userId, CommentsContainer taskComment) throws SbpmException, BCLocalizedException;
  
  /**
   * The list forms take Integer task ids and mirror the single-task methods above.
   */
  TaskCommentList getTaskComments(String userId, List<Integer> taskIds, int pageNumber, int pageSize) throws SbpmException;
  
  TaskCommentList getTaskCommentsByTaskId(List<Integer> ids) throws SbpmException;
  
  TaskAttachmentList getAllTaskAttachments(List<Integer> ids, int pageNumber, int pageSize) throws SbpmException;
  
  /**
   * The count comes back as a String rather than an int.
   */
  String getAllTaskAttachmentsCount(List<Integer> ids) throws SbpmException;
  
  String getTaskCommentsCount(List<Integer> ids) throws SbpmException;
  
  String getTaskCommentsCount(String taskId) throws SbpmException;
  
  String getAllTaskAttachmentsCount(String taskId) throws SbpmException;
}
