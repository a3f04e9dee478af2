// Stand-in for My webMethods Server's task chart mechanics ("socialbpmchart"): counts of the matching tasks of the
// in-memory task engine per group.
package com.webmethods.portal.mech.socialbpm.chart.impl;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.socialbpm.chart.IChartMechanics;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.socialbpm.chart.ChartData;
import com.webmethods.portal.service.task.impl.TaskRecord;
import com.webmethods.portal.service.task.impl.TaskSearch;
import com.webmethods.portal.socialbpm.charts.SocialBPMSearchQuery;
import com.webmethods.portal.system.IURI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Groups the matching tasks by a field's value (principals by name, status by name, dates by day; list fields count
 * each item; no value: "None") or by task type, ordered by label.
 */
public class ChartMechanics implements IChartMechanics, IMechanics
{
    public List<ChartData> listAllTasksCount(IURI principal, SocialBPMSearchQuery query, boolean includeBusinessData,
        boolean showNonActiveTasks)
    {
        return group(TaskSearch.find(null, options(query, showNonActiveTasks)), query);
    }

    public List<ChartData> listUserTasksCount(IURI principal, SocialBPMSearchQuery query, boolean includeBusinessData,
        boolean showNonActiveTasks)
    {
        return group(TaskSearch.find(principal, options(query, showNonActiveTasks)), query);
    }

    private static SocialBPMSearchQuery options(SocialBPMSearchQuery query, boolean showNonActiveTasks)
    {
        SocialBPMSearchQuery copy = new SocialBPMSearchQuery(query);
        copy.setShowNonActiveTasks(query.isShowNonActiveTasks() || showNonActiveTasks);
        copy.setMaxResults(0);
        return copy;
    }

    private static List<ChartData> group(List<TaskRecord> tasks, SocialBPMSearchQuery query)
    {
        Map<String, ChartData> groups = new TreeMap<String, ChartData>();
        for (TaskRecord task : tasks)
        {
            if (query.isGroupByTaskType() || query.getGroupByField() == null)
            {
                String label = task.getDefinition().getTaskClientName();
                add(groups, label == null ? task.getDefinition().getName() : label, task.getDefinition().getTaskTypeID());
                continue;
            }
            Object value = TaskSearch.fieldValue(task, query.getGroupByField());
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
            if (values.isEmpty())
            {
                add(groups, "None", null);
            }
            for (Object item : values)
            {
                add(groups, label(query.getGroupByField(), item), null);
            }
        }
        return new ArrayList<ChartData>(groups.values());
    }

    private static String label(String field, Object value)
    {
        if (value == null || "".equals(value))
        {
            return "None";
        }
        if (value instanceof IURI)
        {
            return TaskHelper.principalName((IURI) value);
        }
        if (value instanceof Date)
        {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (field.replace("}", "").endsWith("status") && value instanceof Integer)
        {
            return TaskHelper.getStringStatus((Integer) value);
        }
        return value.toString();
    }

    private static void add(Map<String, ChartData> groups, String label, String taskTypeID)
    {
        ChartData data = groups.get(label);
        if (data == null)
        {
            data = new ChartData(label, taskTypeID);
            groups.put(label, data);
        }
        data.increment();
    }
}
