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
   TaskCommentsAllList getTaskCommentsAll(String userName, int startIndex, int count) throws SbpmException;

   /**
    * 
    * @param startIndex
    *           : start index for paging
    * @param count
    *           : no of comments to retrieve
    * @param userRole
    *           : user role; 0 for MyComments, 1 for involved in, 3 for other people
    */
   TaskCommentsAllList getTaskCommentsAll(String userName, int startIndex, int count, int userRole) throws SbpmException;

   TaskCommentList getTaskComments(String userName, int startIndex, int count, int userRole) throws SbpmException;

   TaskCommentList getTaskCommentsByTaskId(String taskInstanceId) throws SbpmException;

   TaskCommentsByTaskTypeList getCommentsByTaskTypeId(String taskTypeId, String loc, int startIndex, int count) throws SbpmException;

   void addCommentToTask(String taskInstanceId, TaskComment taskComment) throws SbpmException, BCLocalizedException;

   void deleteComment(String taskCommentId, TaskComment taskComment) throws SbpmException, BCLocalizedException;

   TaskAttachmentList getAllTaskAttachments(String userId, int startIndex, int count) throws SbpmException;

   void deleteTaskAttachments(String userId, String taskAttachmentId) throws SbpmException;

   void updateComment(String dbId, TaskComment taskComment) throws SbpmException, BCLocalizedException;

   /***
    * Methods to support Activity stream functionality.
    */

  TaskCommentsByTaskTypeList getCommentsByTaskTypeId(String taskTypeId, String loc, int startIndex, int count, int sortBy) throws SbpmException;

  CommentsContainer getCommentsByTaskId(String dbId, int startIndex) throws SbpmException;

  void addCommentToTask(String taskInstanceId, CommentsContainer taskComment) throws SbpmException, BCLocalizedException;

  void deleteComment(String taskCommentId, CommentsContainer taskComment) throws SbpmException, BCLocalizedException;
  
  TaskCommentList getTaskComments(String filter, List<Integer> userTasks, int startIndex, int count) throws SbpmException;
  
  TaskCommentList getTaskCommentsByTaskId(List<Integer> ids) throws SbpmException;
  
  TaskAttachmentList getAllTaskAttachments(List<Integer> ids, int startIndex, int count) throws SbpmException;
  
  String getAllTaskAttachmentsCount(List<Integer> ids) throws SbpmException;
  
  String getTaskCommentsCount(List<Integer> ids) throws SbpmException;
  
  String getTaskCommentsCount(String userId) throws SbpmException;
  
  String getAllTaskAttachmentsCount(String userId) throws SbpmException;
}
