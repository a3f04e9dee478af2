// Stand-in for My webMethods Server's task chart mechanics (com.webmethods.portal.mech.socialbpm.chart.IChartMechanics).
package com.webmethods.portal.mech.socialbpm.chart;

import com.webmethods.portal.service.socialbpm.chart.ChartData;
import com.webmethods.portal.socialbpm.charts.SocialBPMSearchQuery;
import com.webmethods.portal.system.IURI;

import java.util.List;

public interface IChartMechanics
{
    /** Counts of all matching tasks per group. */
    List<ChartData> listAllTasksCount(IURI principal, SocialBPMSearchQuery query, boolean includeBusinessData,
        boolean showNonActiveTasks);

    /** Counts of the matching tasks of the principal's inbox per group. */
    List<ChartData> listUserTasksCount(IURI principal, SocialBPMSearchQuery query, boolean includeBusinessData,
        boolean showNonActiveTasks);
}
