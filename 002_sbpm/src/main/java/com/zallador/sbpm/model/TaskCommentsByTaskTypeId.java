package com.zallador.sbpm.model;

/**
 * Model class to store task type and the task comments
 * 
 */
public class TaskCommentsByTaskTypeId extends TaskCommentsBase {
  
}
