/*
 * Holds one process and its task types as a JAXB root element, with flags for standalone tasks,
 * pinning, execution and a reference process. The constructor starts the task list empty. The task
 * count is always read from that list and never stored. The model version becomes "1" the first
 * time it is read while unset.
 */
package com.zallador.sbpm.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ProcessTask
{

    /**
     * Starts as an empty ArrayList. setTasks swaps in the caller's own list reference, so later
     * changes on either side are shared.
     */
    private List<TaskType> tasks;

    private boolean isStandaloneTasks;

    private String processName;

    private String processKey;

    private boolean pinned = false;

    private String modelVersion;

    private String description;

    private boolean isExecutionEnabled;

    /**
     * @return the hasReferenceProcess
     */
    public boolean isHasReferenceProcess()
    {
        return hasReferenceProcess;
    }

    /**
     * @param hasReferenceProcess the hasReferenceProcess to set
     */
    public void setHasReferenceProcess(boolean hasReferenceProcess)
    {
        this.hasReferenceProcess = hasReferenceProcess;
    }

    private boolean hasReferenceProcess;

    public ProcessTask()
    {
        tasks = new ArrayList<TaskType>();
    }

    public List<TaskType> getTasks()
    {
        return tasks;
    }

    public void setTasks(List<TaskType> tasks)
    {
        this.tasks = tasks;
    }

    public boolean isStandaloneTasks()
    {
        return isStandaloneTasks;
    }

    public void setStandaloneTasks(boolean isStandaloneTasks)
    {
        this.isStandaloneTasks = isStandaloneTasks;
    }

    public String getProcessName()
    {
        return processName;
    }

    public void setProcessName(String processName)
    {
        this.processName = processName;
    }

    public int getTaskCount()
    {
        // Follows every add or remove on tasks. Throws NullPointerException if setTasks was given
        // null.
        return tasks.size();
    }

    /**
     * Keeps nothing; any value passed in is dropped, and getTaskCount still reports tasks.size().
     */
    public void setTaskCount(int tc)
    {

    }

    public String getProcessKey()
    {
        return processKey;
    }

    public void setProcessKey(String processKey)
    {
        this.processKey = processKey;
    }

    public boolean isPinned()
    {
        return pinned;
    }

    public void setPinned(boolean isPinned)
    {
        this.pinned = isPinned;
    }

    public String getModelVersion()
    {
        // A null version becomes "1" and is stored. After the first read the field is no longer
        // null, even if setModelVersion(null) ran earlier.
        if (modelVersion == null)
        {
            modelVersion = "1";
        }
        return modelVersion;
    }

    public void setModelVersion(String modelVersion)
    {
        this.modelVersion = modelVersion;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @return the isExecutionEnabled
     */
    public boolean isExecutionEnabled()
    {
        return isExecutionEnabled;
    }

    /**
     * @param isExecutionEnabled the isExecutionEnabled to set
     */
    public void setExecutionEnabled(boolean isExecutionEnabled)
    {
        this.isExecutionEnabled = isExecutionEnabled;
    }

}
