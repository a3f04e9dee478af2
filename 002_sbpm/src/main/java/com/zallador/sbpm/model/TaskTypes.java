/*
 * Wraps a collection of TaskType as an XML root element, set whole or grown entry by entry.
 */
package com.zallador.sbpm.model;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Model class to represent a list of task types
 * 
 */
@XmlRootElement
public class TaskTypes {
  public Collection<TaskType> getTaskTypes() {
    return taskTypes;
  }

  public void setTaskTypes(Collection<TaskType> taskTypes) {
    this.taskTypes = taskTypes;
  }
  /**
   * Lazily creates an ArrayList on the first add, so no null check is needed first. Later adds go
   * into whatever collection setTaskTypes supplied.
   */
  public void addTaskType(TaskType taskType) {
    if (taskTypes == null) {
      taskTypes = new ArrayList<>();
    }
    taskTypes.add(taskType);
  }
  private Collection<TaskType> taskTypes;
}
