// Stand-in for My webMethods Server's chart search query (com.webmethods.portal.socialbpm.charts.SocialBPMSearchQuery):
// a task search with a grouping (by a field or by task type).
package com.webmethods.portal.socialbpm.charts;

import com.webmethods.portal.service.task.TaskSearchQuery;
import com.webmethods.portal.service.task.TaskSearchQueryV2;

public class SocialBPMSearchQuery extends TaskSearchQueryV2
{
    private String groupByField;
    private boolean groupByTaskType;

    public SocialBPMSearchQuery(TaskSearchQuery query)
    {
        super(query);
    }

    public String getGroupByField()
    {
        return groupByField;
    }

    public void setGroupByField(String groupByField)
    {
        this.groupByField = groupByField;
    }

    public boolean isGroupByTaskType()
    {
        return groupByTaskType;
    }

    public void setGroupByTaskType(boolean groupByTaskType)
    {
        this.groupByTaskType = groupByTaskType;
    }
}
