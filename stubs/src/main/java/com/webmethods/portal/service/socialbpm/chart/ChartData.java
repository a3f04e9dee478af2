// Stand-in for My webMethods Server's chart data point (com.webmethods.portal.service.socialbpm.chart.ChartData):
// a group label (a field value, or a task type's name), the task type id when grouped by task type, and a count.
package com.webmethods.portal.service.socialbpm.chart;

public class ChartData
{
    private final String label;
    private final String taskTypeID;
    private long count;

    public ChartData(String label, String taskTypeID)
    {
        this.label = label;
        this.taskTypeID = taskTypeID;
    }

    public String getLabel()
    {
        return label;
    }

    public String getTaskTypeID()
    {
        return taskTypeID;
    }

    public long getCount()
    {
        return count;
    }

    public void increment()
    {
        count++;
    }
}
