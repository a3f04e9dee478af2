/*
 * Plain data carrier for a task creation request, with a JAXB root annotation. It holds values
 * only and does no creation or checking itself. The assignee array and the dates are stored and
 * returned by reference, not copied.
 */
package com.zallador.sbpm.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Input for creating a (collaboration or group) task: the task type, name, description,
 * priority (1 = critical ... 4 = low), assignees, expiry and schedule dates, whether it is
 * queued as active at once, whether it is mandatory, and the parent task.
 */
@XmlRootElement
@edu.umd.cs.findbugs.annotations.SuppressWarnings({ "EI_EXPOSE_REP", "EI_EXPOSE_REP2" })
public class TaskQueueDao {
  private String taskTypeId;
  private String name;
  private String description;
  // An int that reads 0 when never set. The setter accepts any value without a range check.
  private int priority;
  // The caller's array itself is kept, so later changes to it show up here.
  private String[] assignTo;
  // Date objects are mutable and, like the assignee array, are kept by reference.
  private Date expireDate;
  private Date taskScheduleDate;
  private boolean queueTaskImmediate;
  // Because the field is named isMandatory, the accessors are isIsMandatory and setIsMandatory,
  // which gives the bean property the name isMandatory.
  private boolean isMandatory;
  // An Integer rather than an int, so it can be null, unlike the primitive priority.
  private Integer parentTaskId;

  public String getTaskTypeId() {
    return taskTypeId;
  }

  public void setTaskTypeId(String taskTypeId) {
    this.taskTypeId = taskTypeId;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public int getPriority() {
    return priority;
  }

  public void setPriority(int priority) {
    this.priority = priority;
  }

  public String[] getAssignTo() {
    return assignTo;
  }

  public void setAssignTo(String[] assignTo) {
    this.assignTo = assignTo;
  }

  public Date getExpireDate() {
    return expireDate;
  }

  public void setExpireDate(Date expireDate) {
    this.expireDate = expireDate;
  }

  public Date getTaskScheduleDate() {
    return taskScheduleDate;
  }

  public void setTaskScheduleDate(Date taskScheduleDate) {
    this.taskScheduleDate = taskScheduleDate;
  }

  public boolean isQueueTaskImmediate() {
    return queueTaskImmediate;
  }

  public void setQueueTaskImmediate(boolean queueTaskImmediate) {
    this.queueTaskImmediate = queueTaskImmediate;
  }

  public boolean isIsMandatory() {
    return isMandatory;
  }

  public void setIsMandatory(boolean isMandatory) {
    this.isMandatory = isMandatory;
  }

  public Integer getParentTaskId() {
    return parentTaskId;
  }

  public void setParentTaskId(Integer parentTaskId) {
    this.parentTaskId = parentTaskId;
  }
}
