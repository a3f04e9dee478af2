/*
 * Plain model of a process: key, name, description, model version, a list of task type IDs, and a
 * list of reference processes. The no-arg constructor creates an empty ID list so addTaskTypeID
 * can append at once. The full constructor replaces that list with the caller's own.
 * referenceProcesses is never initialized and stays null until its setter runs. The class has no
 * JAXB annotation.
 */
package com.zallador.sbpm.model;

import java.util.ArrayList;
import java.util.List;

public class ProcessTaskModel
{

    private String processKey;
    private String modelVersion;
    private String processName;
    private String description;
    private List<String> taskTypeID;
    private List<String> referenceProcesses;

    /**
     * Only taskTypeID is pre-filled; referenceProcesses stays null.
     */
    public ProcessTaskModel()
    {
        taskTypeID = new ArrayList<String>();
    }

    /**
     * Calls this() first, then overwrites the fresh empty list with the caller's list reference.
     * Passing null therefore leaves the list null, and a later addTaskTypeID call would throw
     * NullPointerException.
     */
    public ProcessTaskModel(String processKey, String processName,
            String description, String modelversion, List<String> taskTypeID)
    {
        this();
        this.processKey = processKey;
        this.modelVersion = modelversion;
        this.processName = processName;
        this.description = description;
        this.taskTypeID = taskTypeID;
    }

    public String getProcessKey()
    {
        return processKey;
    }

    public void setProcessKey(String processKey)
    {
        this.processKey = processKey;
    }

    public String getModelVersion()
    {
        return modelVersion;
    }

    public void setModelVersion(String modelVersion)
    {
        this.modelVersion = modelVersion;
    }

    public String getProcessName()
    {
        return processName;
    }

    public void setProcessName(String processName)
    {
        this.processName = processName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public List<String> getTaskTypeID()
    {
        return taskTypeID;
    }

    public void setTaskTypeID(List<String> taskTypeID)
    {
        this.taskTypeID = taskTypeID;
    }

    /**
     * Appends to whatever list is held at the time, including one passed in through the
     * constructor or setTaskTypeID, so the caller sees the change too.
     */
    public void addTaskTypeID(String taskTypeID)
    {
        this.taskTypeID.add(taskTypeID);
    }

    /**
     * @return the referenceProcesses
     */
    public List<String> getReferenceProcesses()
    {
        return referenceProcesses;
    }

    /**
     * @param subProcessList the referenceProcesses to set
     */
    public void setReferenceProcesses(List<String> subProcessList)
    {
        this.referenceProcesses = subProcessList;
    }

}
