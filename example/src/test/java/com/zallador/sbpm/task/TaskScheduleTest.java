/*
 * Checks how the schedule provider stores task schedule rules for each user and task type, through
 * add, list, update and delete calls. The rule helper builds a rule with fixed start-date offsets
 * and one action made of field and value pairs. Results are read back in two ways: list parses the
 * provider's JSON listing, and stored reads the raw records from the host's schedule mechanics,
 * where the actions become one expression string. Each test uses its own user, so the rules of one
 * test never show up in the other.
 */
package com.zallador.sbpm.task;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.model.ConditionAction;
import com.zallador.sbpm.model.ConditionTerm;
import com.zallador.sbpm.model.ScheduleTask;
import com.zallador.sbpm.providers.impl.TaskScheduleProvider;
import com.webmethods.portal.mech.IMechanicsManager;
import com.webmethods.portal.mech.schedule.ITaskScheduleMechanics;
import com.webmethods.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 10: task schedule rules. */
class TaskScheduleTest
{
    /**
     * One provider shared by both tests; it holds no state that the tests depend on.
     */
    private static final TaskScheduleProvider SCHEDULE = new TaskScheduleProvider();

    @BeforeAll
    static void data() throws Exception
    {
        TaskFixture.start("sch_ann", "sch_bob");
        TaskFixture.taskType("SCHED_T1", null);
        TaskFixture.taskType("SCHED_T2", null);
    }

    /**
     * The varargs must come in field and value pairs: an odd count makes fieldsAndValues[i + 1]
     * throw ArrayIndexOutOfBoundsException.
     */
    private static ScheduleTask rule(String name, String taskTypeID, String actionType, String... fieldsAndValues)
    {
        ScheduleTask rule = new ScheduleTask();
        rule.setRuleName(name);
        rule.setRuleDescription(name + " rule");
        rule.setTaskTypeID(taskTypeID);
        // Given as a bare expression; the listing returns it wrapped as #{...}.
        rule.setStartDate("currentTask.taskInfo.createdDate");
        rule.setDaysAfterStartDate(1);
        rule.setHoursAfterStartDate(2);
        rule.setMinutesAfterStartDate(3);
        ConditionAction action = new ConditionAction();
        action.setActionType(actionType);
        List<ConditionTerm> terms = new ArrayList<ConditionTerm>();
        for (int i = 0; i < fieldsAndValues.length; i += 2)
        {
            ConditionTerm term = new ConditionTerm();
            term.setFieldName(fieldsAndValues[i]);
            term.setValue(fieldsAndValues[i + 1]);
            terms.add(term);
        }
        action.setConditionTerms(terms);
        rule.setActions(action);
        return rule;
    }

    /**
     * The provider returns the rules as JSON text; Jackson reads small whole numbers as Integer,
     * so assertEquals(1, ...) compares two Integers.
     */
    private static List<Map<String, Object>> list(String user, String taskTypeID) throws Exception
    {
        return new ObjectMapper().readValue(SCHEDULE.listScheduleRule(user, taskTypeID),
            new TypeReference<List<Map<String, Object>>>() { });
    }

    /** The rules as the host's schedule mechanics stored them. */
    private static List<Map<String, Object>> stored(String user, String taskTypeID)
    {
        // The mechanics are fetched by the name "taskschedule"; their records use keys such as
        // Actions and SourceUserID, which the JSON listing does not show.
        ITaskScheduleMechanics mechanics = (ITaskScheduleMechanics) ((IMechanicsManager) PortalSystem.getMechanicsProvider())
            .getMechanics("taskschedule");
        return mechanics.listScheduleRule(user, taskTypeID);
    }

    @Test
    void scheduleRulesAreAddedListedUpdatedAndDeleted() throws Exception
    {
        SCHEDULE.addScheduleRule("sch_ann", rule("Escalate", "SCHED_T1", "simpleActions", "currentTask.taskInfo.priority", "1"));
        // A rule of a second type for the same user checks that listing by SCHED_T1 leaves it out.
        SCHEDULE.addScheduleRule("sch_ann", rule("Other type", "SCHED_T2", "simpleActions", "currentTask.taskInfo.priority", "2"));
        List<Map<String, Object>> rules = list("sch_ann", "SCHED_T1");
        assertEquals(1, rules.size());
        Map<String, Object> added = rules.get(0);
        assertEquals("Escalate", added.get("ruleName"));
        assertEquals("Escalate rule", added.get("ruleDescription"));
        assertEquals("#{currentTask.taskInfo.createdDate}", added.get("startDate"));
        assertEquals(1, added.get("daysAfterStartDate"));
        assertEquals(3, added.get("minutesAfterStartDate"));
        // The ID is kept as text because updateScheduleRule and deleteScheduleRule take it as a
        // string.
        String ruleID = String.valueOf(added.get("ruleID"));

        ScheduleTask change = rule("Escalate later", "SCHED_T1", "simpleActions", "currentTask.taskInfo.priority", "1");
        change.setDaysAfterStartDate(5);
        // The update is addressed by ruleID and keeps it; the assertions check that the new name
        // and the new day offset replace the old ones.
        SCHEDULE.updateScheduleRule("sch_ann", change, ruleID);
        Map<String, Object> updated = list("sch_ann", "SCHED_T1").get(0);
        assertEquals("Escalate later", updated.get("ruleName"));
        assertEquals(5, updated.get("daysAfterStartDate"));
        assertEquals(ruleID, String.valueOf(updated.get("ruleID")));
        assertEquals("#{currentTask.taskInfo.createdDate}", updated.get("startDate"));
        // The Java literal is
        // #{currentTask.taskInfo.priority}=\"1\";#{currentTask.applyChangesNoAccept}: the field is
        // wrapped in #{}, the value is quoted with backslash-escaped quotes, and an apply step
        // follows.
        assertEquals("#{currentTask.taskInfo.priority}=\\\"1\\\";#{currentTask.applyChangesNoAccept}",
            stored("sch_ann", "SCHED_T1").get(0).get("Actions"));

        SCHEDULE.deleteScheduleRule("sch_ann", ruleID);
        // After the delete, the listing for SCHED_T1 is an empty JSON array while the SCHED_T2
        // rule remains.
        assertEquals("[]", SCHEDULE.listScheduleRule("sch_ann", "SCHED_T1"));
        assertEquals(1, list("sch_ann", "SCHED_T2").size());
    }

    @Test
    void actionsBecomeExpressionsAndTheRuleBelongsToTheCallingUser() throws Exception
    {
        // Three pairs: a field with a value, a status field ending in .completed with an empty
        // value, and a plain field with an empty value.
        SCHEDULE.addScheduleRule("sch_bob", rule("Set fields", "SCHED_T1", "simpleActions",
            "currentTask.taskInfo.priority", "1", "currentTask.taskInfo.status.completed", "", "currentTask.custom", ""));
        SCHEDULE.addScheduleRule("sch_bob", rule("Expression", "SCHED_T2", "expression", "condition", "#{currentTask.x} = 1"));

        Map<String, Object> simple = stored("sch_bob", "SCHED_T1").get(0);
        // Worked case: priority with "1" gives the escaped assignment plus an apply step;
        // status.completed with no value becomes #{currentTask.taskInfo.status} = "completed" with
        // plain quotes plus an apply step; custom with no value becomes just #{currentTask.custom}
        // with no apply step; the parts are joined by ";".
        assertEquals("#{currentTask.taskInfo.priority}=\\\"1\\\";#{currentTask.applyChangesNoAccept};"
            + "#{currentTask.taskInfo.status} = \"completed\";#{currentTask.applyChangesNoAccept};"
            + "#{currentTask.custom}", simple.get("Actions"));
        // The stored owner is a one-element array holding the user who called addScheduleRule.
        assertArrayEquals(new String[] { "sch_bob" }, (String[]) simple.get("SourceUserID"));
        // With the expression action type, the condition value is stored as the actions exactly as
        // given.
        assertEquals("#{currentTask.x} = 1", stored("sch_bob", "SCHED_T2").get(0).get("Actions"));
    }
}
