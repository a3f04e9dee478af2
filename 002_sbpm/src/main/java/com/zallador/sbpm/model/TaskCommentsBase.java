/*
 * Describes a single task, with its id, name, app name, type name and id, custom id, and the
 * comments attached to it. Callers either replace the comment collection whole or build it up one
 * entry at a time.
 */
package com.zallador.sbpm.model;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;

public class TaskCommentsBase {

  private Integer taskId;
  private String taskName;
  private Collection<TaskComment> taskComments;
  private String taskAppName;
  private String taskTypeName;
  private String taskTypeId;
  private String customId;

  public void setTaskAppName(String taskAppName) {
    this.taskAppName = taskAppName;
  }
  public void setTaskTypeName(String taskTypeName) {
    this.taskTypeName = taskTypeName;
  }
  public String getTaskAppName() {
    return taskAppName;
  }
  public String getTaskTypeName() {
    return taskTypeName;
  }
  public Integer getTaskId() {
    return taskId;
  }
  public void setTaskId(Integer taskId) {
    this.taskId = taskId;
  }
  public String getTaskName() {
    return taskName;
  }
  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }
  public String getTaskTypeId() {
    return taskTypeId;
  }
  public void setTaskTypeId(String taskTypeId) {
    this.taskTypeId = taskTypeId;
  }
  /**
   * Binds the collection under the element name taskComments, and that name is kept even if the
   * getter is renamed.
   */
  @XmlElement(name="taskComments")
  public Collection<TaskComment> getTaskComments() {
    return taskComments;
  }
  public void setTaskComments(Collection<TaskComment> taskComments) {
    this.taskComments = taskComments;
  }
  /**
   * Creates an ArrayList on first use, so calling it on a fresh object never hits a null
   * collection. Otherwise it appends to whatever collection setTaskComments stored, so that
   * collection must support add. ArrayList accepts duplicates and nulls.
   */
  public void addTaskComment(TaskComment taskComment) {
    if (taskComments == null) {
      taskComments = new ArrayList<>();
    }
    taskComments.add(taskComment);
  }
  public String getCustomId() {
    return customId;
  }
  public void setCustomId(String customId) {
    this.customId = customId;
  } 

}
