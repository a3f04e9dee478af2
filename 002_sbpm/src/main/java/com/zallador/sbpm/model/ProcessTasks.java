/*
 * JAXB root element holding a collection of ProcessTask items plus two separate total counts. The
 * counts are plain ints set on their own and are not derived from the collection size. They read 0
 * until set, while the collection reads null.
 */
package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ProcessTasks
{

    private Collection<ProcessTask> processTasks;

    private int processTypeTotalCount;

    private int taskTypeTotalCount;

    public ProcessTasks()
    {

    }

    /**
     * The accessor pair is named taskTypes, so JAXB exposes the collection under that property
     * name rather than processTasks.
     */
    public Collection<ProcessTask> getTaskTypes()
    {
        return processTasks;
    }

    public void setTaskTypes(Collection<ProcessTask> processTasks)
    {
        this.processTasks = processTasks;
    }

    /**
     * @return the processTypeTotalCount
     */
    public int getProcessTypeTotalCount()
    {
        return processTypeTotalCount;
    }

    /**
     * @param processTypeTotalCount the processTypeTotalCount to set
     */
    public void setProcessTypeTotalCount(int processTypeTotalCount)
    {
        this.processTypeTotalCount = processTypeTotalCount;
    }

    /**
     * @return the taskTypeTotalCount
     */
    public int getTaskTypeTotalCount()
    {
        return taskTypeTotalCount;
    }

    /**
     * @param taskTypeTotalCount the taskTypeTotalCount to set
     */
    public void setTaskTypeTotalCount(int taskTypeTotalCount)
    {
        this.taskTypeTotalCount = taskTypeTotalCount;
    }

}
