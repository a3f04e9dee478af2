/*
 * Checks the bulk actions of TaskListProvider by creating a fresh task for each action, applying
 * the action and then reading the user's inbox through TaskFixture. The tests check that the inbox
 * reflects each change. They also check that a user with no part in a task is refused without any
 * change, that suspend and resume need an active task, that an empty or null id list is accepted
 * as nothing to do, and how assignees are validated.
 */
package com.zallador.sbpm.task;

import static com.zallador.sbpm.task.TaskFixture.find;
import static com.zallador.sbpm.task.TaskFixture.ids;
import static com.zallador.sbpm.task.TaskFixture.inbox;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.model.TaskList;
import com.zallador.sbpm.providers.impl.TaskListProvider;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/** Job 3: bulk task actions change the tasks in the task engine, and a following list shows the change. */
class TaskBulkActionsTest
{
    private static final TaskListProvider TASKS = new TaskListProvider();

    @BeforeAll
    static void data() throws Exception
    {
        TaskFixture.start("blk_ann", "blk_bob", "blk_eve");
        TaskFixture.taskType("BULK_T1", null);
    }

    /**
     * Each call creates a new task, made by blk_bob and assigned to the given user, so the tests
     * never share a task.
     */
    private static int task(String assignee) throws Exception
    {
        return TaskFixture.task("blk_bob", "BULK_T1", "name", "Bulk", "assignedToList", Arrays.asList(assignee));
    }

    @Test
    void bulkActionsChangeTheTasksAndTheNextListShowsIt() throws Exception
    {
        // Six tasks, one for each action, so each assertion below sees the effect of only one
        // action.
        int accept = task("blk_ann");
        int assign = task("blk_ann");
        int suspend = task("blk_ann");
        int complete = task("blk_ann");
        int delete = task("blk_ann");
        int resubmit = task("blk_ann");

        TASKS.acceptFor("blk_ann", Arrays.asList(accept), Arrays.asList("blk_ann"));
        TASKS.assignTo("blk_ann", Arrays.asList(assign), Arrays.asList("blk_ann", "blk_eve"));
        TASKS.suspendTasks("blk_ann", Arrays.asList(suspend));
        TASKS.setStatus("blk_ann", Arrays.asList(complete), "completed");
        TASKS.deleteTasks("blk_ann", Arrays.asList(delete));
        TASKS.resubmitTasks("blk_ann", Arrays.asList(resubmit));

        // Non-active tasks are included so that the suspended and completed tasks still appear;
        // the deleted task is absent even so.
        TaskList all = inbox("blk_ann", true);
        assertEquals(Arrays.asList("blk_ann"), find(all, accept).getAcceptedByList());
        assertEquals("blk_ann", find(all, accept).getLastAcceptedBy());
        assertEquals(Arrays.asList("blk_ann", "blk_eve"), find(all, assign).getAssignedToList());
        assertEquals("suspended", find(all, suspend).getStatus());
        assertEquals("completed", find(all, complete).getStatus());
        // find returns null when the id is not in the list, which is how a deletion shows up.
        assertEquals(null, find(all, delete));
        // Resubmitting raises the version from 1 to 2 and records blk_ann as the last modifier.
        assertEquals(2, find(all, resubmit).getVersionNumber());
        assertEquals("blk_ann", find(all, resubmit).getLastModifiedBy());
        // Only the active inbox leaves out the completed task.
        assertFalse(ids(inbox("blk_ann", false)).contains(complete));
        // blk_eve sees the task only because the assign action added her to the assignees.
        assertTrue(ids(inbox("blk_eve", false)).contains(assign));

        // Resume brings the suspended task back to active, so it appears again in the active-only
        // inbox.
        TASKS.resumeTasks("blk_ann", Arrays.asList(suspend));
        assertEquals("active", find(inbox("blk_ann", false), suspend).getStatus());
    }

    @Test
    void aUserWithoutPrivilegeOnTheTaskIsRefusedAndTheTaskStays() throws Exception
    {
        int task = task("blk_ann");
        // blk_eve neither created nor was assigned the task, so each of these four actions must
        // fail with the same localized message.
        for (Executable action : Arrays.<Executable>asList(
            () -> TASKS.deleteTasks("blk_eve", Arrays.asList(task)),
            () -> TASKS.suspendTasks("blk_eve", Arrays.asList(task)),
            () -> TASKS.assignTo("blk_eve", Arrays.asList(task), Arrays.asList("blk_eve")),
            () -> TASKS.acceptFor("blk_eve", Arrays.asList(task), Arrays.asList("blk_eve"))))
        {
            BCLocalizedException refused = assertThrows(BCLocalizedException.class, action);
            assertEquals("This action is not allowed on the task.", refused.getMessage());
        }
        Task unchanged = find(inbox("blk_ann", false), task);
        assertNotNull(unchanged);
        // The version still being 1 shows that none of the refused actions changed the task.
        assertEquals(1, unchanged.getVersionNumber());
    }

    @Test
    void suspendAndResumeNeedAnActiveTaskAndNoTasksIsNothingToDo() throws Exception
    {
        // The task is created already completed by passing a status field, so it was never active.
        int completed = TaskFixture.task("blk_bob", "BULK_T1", "name", "Closed", "assignedToList", Arrays.asList("blk_ann"),
            "status", "completed");
        BCLocalizedException notActive = assertThrows(BCLocalizedException.class,
            () -> TASKS.suspendTasks("blk_ann", Arrays.asList(completed)));
        assertEquals("The task is not active.", notActive.getMessage());
        // Resume refuses a non-active task too, and the status stays completed afterwards.
        assertThrows(BCLocalizedException.class, () -> TASKS.resumeTasks("blk_ann", Arrays.asList(completed)));
        assertEquals("completed", find(inbox("blk_ann", true), completed).getStatus());

        // An empty list and a null list both return without an exception.
        TASKS.suspendTasks("blk_ann", Collections.<Integer>emptyList());
        TASKS.resumeTasks("blk_ann", null);
    }

    @Test
    void assigneesMustBeKnownPrincipalsAndOneEmptyNameClearsTheList() throws Exception
    {
        int task = task("blk_ann");
        BCLocalizedException unknown = assertThrows(BCLocalizedException.class,
            () -> TASKS.assignTo("blk_ann", Arrays.asList(task), Arrays.asList("blk_nobody")));
        assertEquals("The principal is not valid.", unknown.getMessage());
        // A null assignee list for acceptFor is rejected.
        assertThrows(BCLocalizedException.class, () -> TASKS.acceptFor("blk_ann", Arrays.asList(task), null));

        TASKS.acceptFor("blk_ann", Arrays.asList(task), Arrays.asList("blk_ann"));
        // A list with one empty name is accepted and clears acceptedByList, rather than being
        // rejected as an unknown principal.
        TASKS.acceptFor("blk_ann", Arrays.asList(task), Arrays.asList(""));
        assertEquals(Collections.emptyList(), find(inbox("blk_ann", false), task).getAcceptedByList());
    }
}
