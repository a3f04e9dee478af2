/*
 * Carries a collection of CaseActivityComment objects plus totalRecords and recordCount for XML
 * marshaling. All three are set independently, and neither count is computed from the collection.
 */
package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * POJO holding a case's activity comments with record counts
 * 
 */
@XmlRootElement
public class CaseCommentsList
{
    private Collection<CaseActivityComment> activityCommentsList;

    /**
     * Both counts are primitive ints, so they read 0 until set and are never null.
     */
    private int totalRecords;

    private int recordCount;

    public Collection<CaseActivityComment> getActivityCommentsList()
    {
        return activityCommentsList;
    }

    public void setActivityCommentsList(Collection<CaseActivityComment> activityCommentsList)
    {
        this.activityCommentsList = activityCommentsList;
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
