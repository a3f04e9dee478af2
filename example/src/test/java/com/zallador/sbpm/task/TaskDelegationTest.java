/*
 * Checks TaskDelegationProvider in two areas. Delegating and undelegating concrete tasks returns a
 * JSON report of per-task Success and Failure messages, which is parsed and compared with the task
 * details read back and with the delegate's inbox. Delegation rules for a task type and date range
 * are added, queried with and without the user filter, and deleted by thing id. Each test creates
 * its own tasks, but the rules are stored in the host, so the rule counts depend on what this
 * class itself added.
 */
package com.zallador.sbpm.task;

import static com.zallador.sbpm.task.TaskFixture.ids;
import static com.zallador.sbpm.task.TaskFixture.inbox;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.model.DelegateTask;
import com.zallador.sbpm.model.ScheduleDelegationList;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.providers.impl.TaskDelegationProvider;
import com.zallador.sbpm.providers.impl.TaskDetailsProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 9: task delegation and delegation rules. */
class TaskDelegationTest
{
    private static final TaskDelegationProvider DELEGATION = new TaskDelegationProvider();

    @BeforeAll
    static void data() throws Exception
    {
        TaskFixture.start("dlg_ann", "dlg_bob", "dlg_cat");
        TaskFixture.taskType("DELEG_T1", null);
        TaskFixture.taskType("DELEG_T2", null);
    }

    /**
     * A fresh task per call, created by and assigned to dlg_ann.
     */
    private static int task() throws Exception
    {
        return TaskFixture.task("dlg_ann", "DELEG_T1", "name", "Delegable", "assignedToList", Arrays.asList("dlg_ann"));
    }

    /**
     * Builds a request. taskIDs is a comma-separated string, and the source and target arrays are
     * paired by index; any of the three may be null.
     */
    private static DelegateTask bean(String taskIDs, String[] from, String[] to)
    {
        DelegateTask bean = new DelegateTask();
        bean.setTaskIDs(taskIDs);
        bean.setSourceUserID(from);
        bean.setTargetUserID(to);
        return bean;
    }

    /**
     * The delegation calls return a JSON object that maps keys such as "Success" and "Failure" to
     * lists of messages.
     */
    private static Map<String, List<String>> result(String json) throws Exception
    {
        return new ObjectMapper().readValue(json, new TypeReference<Map<String, List<String>>>() { });
    }

    /**
     * Details are always read as dlg_ann.
     */
    private static Task details(int task) throws Exception
    {
        return new TaskDetailsProvider().getTaskDetails("dlg_ann", String.valueOf(task));
    }

    @Test
    void delegatedTasksGoToTheDelegateAndUndelegatingTakesThemBack() throws Exception
    {
        int first = task();
        int second = task();
        // Two ids in one call produce one success message per task, in the order the ids were
        // given.
        Map<String, List<String>> delegated = result(DELEGATION.delegateTask("dlg_ann",
            bean(first + "," + second, new String[] { "dlg_ann" }, new String[] { "dlg_bob" })));
        assertEquals(Arrays.asList("Task " + first + " was delegated to [dlg_bob].",
            "Task " + second + " was delegated to [dlg_bob]."), delegated.get("Success"));
        assertEquals(Collections.emptyList(), delegated.get("Failure"));
        assertEquals(Arrays.asList("dlg_bob"), details(first).getDelegatedToList());
        // The display form is the first and last name, which TaskFixture sets to the user name and
        // "Test".
        assertEquals(Arrays.asList("dlg_ann Test"), details(first).getDelegatedFromDisplayList());
        assertTrue(ids(inbox("dlg_bob", false)).containsAll(Arrays.asList(first, second)));

        Map<String, List<String>> undelegated = result(DELEGATION.unDelegateTask("dlg_ann",
            bean(String.valueOf(first), new String[] { "dlg_ann" }, null)));
        assertEquals(Arrays.asList("Task " + first + " was undelegated."), undelegated.get("Success"));
        assertEquals(Collections.emptyList(), details(first).getDelegatedToList());
        List<Integer> bobs = ids(inbox("dlg_bob", false));
        // Undelegating only the first task leaves the second in dlg_bob's inbox.
        assertTrue(bobs.contains(second) && !bobs.contains(first), bobs.toString());
    }

    @Test
    void undelegatingOneSourceKeepsTheOthersAndWithoutSourceRemovesAll() throws Exception
    {
        int task = task();
        DELEGATION.delegateTask("dlg_ann",
            bean(String.valueOf(task), new String[] { "dlg_ann", "dlg_cat" }, new String[] { "dlg_bob", "dlg_bob" }));
        assertEquals(new HashSet<String>(Arrays.asList("dlg_ann", "dlg_cat")),
            new HashSet<String>(details(task).getDelegatedFromList()));

        // Removing only dlg_cat keeps dlg_ann's delegation and dlg_bob as the target.
        DELEGATION.unDelegateTask("dlg_ann", bean(String.valueOf(task), new String[] { "dlg_cat" }, null));
        assertEquals(Arrays.asList("dlg_ann"), details(task).getDelegatedFromList());
        assertEquals(Arrays.asList("dlg_bob"), details(task).getDelegatedToList());

        // A null source array removes every remaining delegation of the task.
        DELEGATION.unDelegateTask("dlg_ann", bean(String.valueOf(task), null, null));
        assertEquals(Collections.emptyList(), details(task).getDelegatedFromList());
    }

    @Test
    void moreSourcesThanTargetsAllGoToTheLastTarget() throws Exception
    {
        int task = task();
        // Two sources and one target: dlg_cat has no target of its own and takes the last one, so
        // delegatedToList holds dlg_bob twice, with no failure.
        Map<String, List<String>> delegated = result(DELEGATION.delegateTask("dlg_ann",
            bean(String.valueOf(task), new String[] { "dlg_ann", "dlg_cat" }, new String[] { "dlg_bob" })));
        assertEquals(Collections.emptyList(), delegated.get("Failure"));
        assertEquals(new HashSet<String>(Arrays.asList("dlg_ann", "dlg_cat")),
            new HashSet<String>(details(task).getDelegatedFromList()));
        assertEquals(Arrays.asList("dlg_bob", "dlg_bob"), details(task).getDelegatedToList());
    }

    @Test
    void mistakesAreReportedPerTask() throws Exception
    {
        int plain = task();
        int delegated = task();
        DELEGATION.delegateTask("dlg_ann", bean(String.valueOf(delegated), new String[] { "dlg_ann" }, new String[] { "dlg_bob" }));

        Map<String, List<String>> undelegated = result(DELEGATION.unDelegateTask("dlg_ann",
            bean(plain + "," + delegated, new String[] { "dlg_cat" }, null)));
        assertEquals(Collections.emptyList(), undelegated.get("Success"));
        assertEquals(Arrays.asList("Task " + plain + " could not be delegated.",
            "The task is not delegated from this user."), undelegated.get("Failure"));
        assertEquals(Arrays.asList("dlg_bob"), details(delegated).getDelegatedToList());

        Map<String, List<String>> toNobody = result(DELEGATION.delegateTask("dlg_ann",
            bean(String.valueOf(plain), new String[] { "dlg_ann" }, new String[] { "dlg_nobody" })));
        assertEquals(Collections.emptyList(), toNobody.get("Success"));
        assertEquals(1, toNobody.get("Failure").size());
        assertEquals(Collections.emptyList(), details(plain).getDelegatedToList());
    }

    @Test
    void delegationRulesAreAddedFilteredAndDeleted() throws Exception
    {
        // A rule carries no task ids, only a task type and a date range.
        DelegateTask rule = bean(null, new String[] { "dlg_ann" }, new String[] { "dlg_bob" });
        rule.setTaskTypeID("DELEG_T1");
        rule.setStartDate("01/01/20 09:00:00 AM");
        rule.setEndDate("12/31/20 06:00:00 PM");
        DELEGATION.addDelegateRule("dlg_ann", rule);
        DelegateTask other = bean(null, new String[] { "dlg_cat" }, new String[] { "dlg_bob" });
        other.setTaskTypeID("DELEG_T2");
        other.setStartDate("01/01/20 09:00:00 AM");
        other.setEndDate("12/31/20 06:00:00 PM");
        DELEGATION.addDelegateRule("dlg_cat", other);

        ScheduleDelegationList anns = DELEGATION.getDelegateRule("dlg_ann", "DELEG_T1", true);
        assertEquals(1, anns.getTotalRecords());
        DelegateTask found = anns.getDelegatetasks().get(0);
        assertArrayEquals(new String[] { "dlg_ann" }, found.getSourceUserID());
        assertArrayEquals(new String[] { "dlg_bob" }, found.getTargetUserID());
        assertEquals("DELEG_T1", found.getTaskTypeID());
        assertTrue(found.getStartDate().contains("2020"), found.getStartDate());

        assertEquals(1, DELEGATION.getDelegateRule("dlg_ann", null, true).getTotalRecords());
        assertEquals(0, DELEGATION.getDelegateRule("dlg_ann", "DELEG_T2", true).getTotalRecords());
        // With false the user filter is dropped, so dlg_ann sees dlg_cat's DELEG_T2 rule, and
        // dlg_bob, who is only a target, sees at least both rules.
        assertEquals(1, DELEGATION.getDelegateRule("dlg_ann", "DELEG_T2", false).getTotalRecords());
        assertEquals(0, DELEGATION.getDelegateRule("dlg_bob", null, true).getTotalRecords());
        assertTrue(DELEGATION.getDelegateRule("dlg_bob", null, false).getTotalRecords() >= 2);

        DelegateTask delete = new DelegateTask();
        delete.setTaskTypeID("DELEG_T1");
        // Deleting needs only the task type and the thing id taken from the rule found above.
        delete.setThingID(found.getThingID());
        DELEGATION.deleteDelegateRule("dlg_ann", delete);
        assertEquals(0, DELEGATION.getDelegateRule("dlg_ann", "DELEG_T1", true).getTotalRecords());
        // The other user's rule is unaffected by the deletion.
        assertEquals(1, DELEGATION.getDelegateRule("dlg_cat", "DELEG_T2", true).getTotalRecords());
    }
}
