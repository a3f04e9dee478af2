/*
 * Pairs a collection of TaskCommentsByTaskTypeId with an int next under an XML root element, as
 * plain stored values with no validation.
 */
package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TaskCommentsByTaskTypeList {

  public Collection<TaskCommentsByTaskTypeId> getTaskCommentsByTaskTypeId() {
    return taskCommentsByTaskTypeId;
  }

  public void setTaskCommentsByTaskTypeId(Collection<TaskCommentsByTaskTypeId> taskCommentsByTaskTypeId) {
    this.taskCommentsByTaskTypeId = taskCommentsByTaskTypeId;
  }

  public int getNext() {
    return next;
  }

  public void setNext(int next) {
    this.next = next;
  }

  private Collection<TaskCommentsByTaskTypeId> taskCommentsByTaskTypeId;
  /**
   * Primitive int, so it is 0 whenever it is not set, for example when it is absent from bound
   * input.
   */
  private int next;

}
