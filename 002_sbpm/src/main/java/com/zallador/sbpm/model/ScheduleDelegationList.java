package com.zallador.sbpm.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ScheduleDelegationList
{
    private int TotalRecords;

    private List<DelegateTask> delegatetasks;

    public ScheduleDelegationList()
    {
    }

    /**
     * @return the totalRecords
     */
    public int getTotalRecords()
    {
        return TotalRecords;
    }

    /**
     * @param totalRecords the totalRecords to set
     */
    public void setTotalRecords(int totalRecords)
    {
        TotalRecords = totalRecords;
    }

    /**
     * @return the delegatetasks
     */
    public List<DelegateTask> getDelegatetasks()
    {
        return delegatetasks;
    }

    /**
     * @param delegatetasks the delegatetasks to set
     */
    public void setDelegatetasks(List<DelegateTask> delegatetasks)
    {
        this.delegatetasks = delegatetasks;
    }

}
