/*
 * Holds one page of case tasks with two int counts, as a JAXB-bindable bean with no checks.
 */
package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * POJO holding a page of case tasks with record counts
 * 
 */
@XmlRootElement
public class CaseTaskList
{
    /**
     * Starts null, not empty, so getCaseTasks returns null until it is set. The counts start at 0
     * and are not kept in step with it.
     */
    private Collection<CaseTask> caseTasks;

    private int totalRecords;

    private int recordCount;

    public Collection<CaseTask> getCaseTasks()
    {
        return caseTasks;
    }

    public void setCaseTasks(Collection<CaseTask> caseTasks)
    {
        this.caseTasks = caseTasks;
    }

    public int getTotalRecords()
    {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords)
    {
        this.totalRecords = totalRecords;
    }

    public int getRecordCount()
    {
        return recordCount;
    }

    public void setRecordCount(int recordCount)
    {
        this.recordCount = recordCount;
    }

}
