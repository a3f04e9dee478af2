/*
 * Carries the parameters for delegating tasks from source users to target users over a date range.
 * Task identifiers arrive as one string, while users are arrays. The suppressed warnings reflect
 * that the getters return the stored arrays and the setters keep the caller's arrays, so changes
 * to either side are shared.
 */
package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@edu.umd.cs.findbugs.annotations.SuppressWarnings(value = { "EI_EXPOSE_REP", "EI_EXPOSE_REP2" })
public class DelegateTask
{
  // All task IDs are held in one string, and this class does not split or check it.
  private String taskIDs;
  private String taskTypeID; // optional task type ID
  private String[] sourceUserID; // source user
  private String[] targetUserID; // target user
  // Start and end dates stay as strings; nothing here parses them or checks that the start comes
  // before the end.
  private String startDate;
  private String endDate;
  private String thingID; // optional
  public String getThingID()
  {
    return thingID;
  }

  public void setThingID(String thingID)
  {
    this.thingID = thingID;
  }

  public String getTaskIDs()
  {
    return taskIDs;
  }

  public void setTaskIDs(String taskIDs)
  {
    this.taskIDs = taskIDs;
  }

  // Returns the stored array itself, so writing to it changes this object.
  public String[] getSourceUserID()
  {
    return sourceUserID;
  }

  public void setSourceUserID(String[] sourceUserID)
  {
    this.sourceUserID = sourceUserID;
  }

  public String[] getTargetUserID()
  {
    return targetUserID;
  }

  public void setTargetUserID(String[] targetUserID)
  {
    this.targetUserID = targetUserID;
  }
  
  public String getTaskTypeID()
  {
    return taskTypeID;
  }

  public void setTaskTypeID(String taskTypeID)
  {
    this.taskTypeID = taskTypeID;
  }
  
  public String getStartDate()
  {
    return startDate;
  }

  public void setStartDate(String startDate)
  {
    this.startDate = startDate;
  }

  public String getEndDate()
  {
    return endDate;
  }

  public void setEndDate(String endDate)
  {
    this.endDate = endDate;
  }
}
