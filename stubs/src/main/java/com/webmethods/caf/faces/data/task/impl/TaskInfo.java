// Stand-in for the CAF task info bean (com.webmethods.caf.faces.data.task.impl.TaskInfo).
package com.webmethods.caf.faces.data.task.impl;

import com.webmethods.caf.faces.data.task.ITaskInfo;

import java.util.Date;

public class TaskInfo implements ITaskInfo
{
    protected String[] acceptedByList = new String[0];
    protected String[] assignedToList = new String[0];
    protected String[] delegatedToList = new String[0];
    protected String collaborationProcessID;
    protected String customTaskID;
    protected String description;
    protected Date expireDate;
    protected Date taskScheduleDate;
    protected int isMandatory;
    protected String name;
    protected String priority;
    protected String status;

    public String[] getAcceptedByList()
    {
        return acceptedByList;
    }

    public String[] getAssignedToList()
    {
        return assignedToList;
    }

    public void setAssignedToList(String[] assignedToList)
    {
        this.assignedToList = assignedToList;
    }

    public String getCollaborationProcessID()
    {
        return collaborationProcessID;
    }

    public String getCustomTaskID()
    {
        return customTaskID;
    }

    public String[] getDelegatedToList()
    {
        return delegatedToList;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public Date getExpireDate()
    {
        return expireDate;
    }

    public void setExpireDate(Date expireDate)
    {
        this.expireDate = expireDate;
    }

    public int getIsMandatory()
    {
        return isMandatory;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getPriority()
    {
        return priority;
    }

    public void setPriority(String priority)
    {
        this.priority = priority;
    }

    public String getStatus()
    {
        return status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public Date getTaskScheduleDate()
    {
        return taskScheduleDate;
    }
}
