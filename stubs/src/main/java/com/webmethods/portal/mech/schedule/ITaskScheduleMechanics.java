// Stand-in for My webMethods Server's task schedule rule mechanics
// (com.webmethods.portal.mech.schedule.ITaskScheduleMechanics).
package com.webmethods.portal.mech.schedule;

import java.util.List;
import java.util.Map;

public interface ITaskScheduleMechanics
{
    /** Stores a rule (keys RuleName, RuleDescription, Actions, TaskTypeID, StartDate, ...) owned by the user. */
    void addScheduleRule(String userID, Map<String, Object> rule);

    void deleteScheduleRule(String userID, String ruleID);

    /** The user's rules of a task type (all task types for null), each with its Integer "RuleID". */
    List<Map<String, Object>> listScheduleRule(String userID, String taskTypeID);

    void updateScheduleRule(String userID, Map<String, Object> rule, String ruleID);
}
