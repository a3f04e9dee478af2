/*
 * Describes a task type: its name, id, app, view portlet, description and several boolean flags,
 * plus the task types it may collaborate with. It is an XML root element. Its JSON annotation
 * skips unknown properties instead of failing, and the suppressed warnings cover the array
 * accessors, which share the caller's array. Instances are built and read through bean accessors
 * only.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Model class to represent task types
 * 
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
@edu.umd.cs.findbugs.annotations.SuppressWarnings({"EI_EXPOSE_REP","EI_EXPOSE_REP2"})
public class TaskType {
  private String taskTypeName;
  private String taskTypeID;
  private String taskAppName;
  // The accessors for this field are isProcessTask and setProcessTask, so the bean property
  // derived from them is processTask, not the field name. The same holds for isEnabled and
  // isCollaborationEnabled.
  private boolean isProcessTask;
  private String taskViewPortletName;
  private boolean pinned;
  private boolean isEnabled;
  private boolean isCollaborationEnabled;
  // The setter and getter pass the same array reference through, so changes made to it outside are
  // visible here.
  private CollaborationTasks[] allowedCollaborationTasks;
  // Like the other primitive booleans, this reads false unless it is set.
  private boolean taskStartPortletDefined;
  private String description;

  public boolean isProcessTask() {
    return isProcessTask;
  }

  public void setProcessTask(boolean isProcessTask) {
    this.isProcessTask = isProcessTask;
  }

  public String getTaskTypeName() {
    return taskTypeName;
  }

  public void setTaskTypeName(String taskTypeName) {
    this.taskTypeName = taskTypeName;
  }

  public String getTaskTypeID() {
    return taskTypeID;
  }

  public void setTaskTypeID(String taskTypeID) {
    this.taskTypeID = taskTypeID;
  }

  public String getTaskAppName() {
    return taskAppName;
  }

  public void setTaskAppName(String taskAppName) {
    this.taskAppName = taskAppName;
  }

  public String getTaskViewPortletName() {
    return taskViewPortletName;
  }

  public void setTaskViewPortletName(String taskViewPortletName) {
    this.taskViewPortletName = taskViewPortletName;
  }

  public boolean isPinned() {
    return pinned;
  }

  public void setPinned(boolean pinned) {
    this.pinned = pinned;
  }

  public CollaborationTasks[] getAllowedCollaborationTasks() {
    return allowedCollaborationTasks;
  }

  public void setAllowedCollaborationTasks(CollaborationTasks[] allowedCollaborationTasks) {
    this.allowedCollaborationTasks = allowedCollaborationTasks;
  }

  public boolean isEnabled() {
    return isEnabled;
  }

  public void setEnabled(boolean isEnabled) {
    this.isEnabled = isEnabled;
  }

  public boolean isCollaborationEnabled() {
    return isCollaborationEnabled;
  }

  public void setCollaborationEnabled(boolean isCollaborationEnabled) {
    this.isCollaborationEnabled = isCollaborationEnabled;
  }

  public boolean isTaskStartPortletDefined() {
    return taskStartPortletDefined;
  }

  public void setTaskStartPortletDefined(boolean taskStartPortletDefined) {
    this.taskStartPortletDefined = taskStartPortletDefined;
  }

  // Declared static, so binders can create instances without an enclosing TaskType. It names one
  // allowed collaboration task by type name and type id.
  public static class CollaborationTasks {
    public String getTaskTypeName() {
      return taskTypeName;
    }

    public void setTaskTypeName(String taskTypeName) {
      this.taskTypeName = taskTypeName;
    }

    public String getTaskTypeID() {
      return taskTypeID;
    }

    public void setTaskTypeID(String taskTypeID) {
      this.taskTypeID = taskTypeID;
    }

    private String taskTypeName;
    private String taskTypeID;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }
}
