/*
 * Pairs a collection of CaseActivityHistory entries with a total record count for XML marshaling.
 * The count is set separately, and nothing here keeps it equal to the collection size.
 */
package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * POJO holding a case's activity history and its total record count
 * 
 */
@XmlRootElement
public class CaseActivityHistoryList
{
    private Collection<CaseActivityHistory> activityHistory;

    /**
     * A primitive int, so it reads 0 when never set, never null.
     */
    private int totalRecords;

    @XmlElement
    public Collection<CaseActivityHistory> getActivityHistory()
    {
        return activityHistory;
    }

    public void setActivityHistory(Collection<CaseActivityHistory> activityHistory)
    {
        this.activityHistory = activityHistory;
    }

    public int getTotalRecords()
    {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords)
    {
        this.totalRecords = totalRecords;
    }
}
