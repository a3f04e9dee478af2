/*
 * Checks TaskAuditProvider.getTaskAudit against one task that setup creates and then changes three
 * times, so the engine holds four audit entries in a known order. The tests read those entries in
 * pages of several sizes. They compare each entry's operation type and source, the moreAvailable
 * flag and one recorded status difference. They also cover page zero and an unknown task id. Every
 * test only reads the shared task, so the tests do not depend on their run order.
 */
package com.zallador.sbpm.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.model.TaskAuditEntries;
import com.zallador.sbpm.model.TaskAuditModel;
import com.zallador.sbpm.providers.impl.TaskAuditProvider;
import com.zallador.sbpm.providers.impl.TaskDetailsProvider;
import com.zallador.sbpm.providers.impl.TaskListProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 5: the task audit pages the entries that the engine recorded for the task's changes. */
class TaskAuditTest
{
    private static final TaskAuditProvider AUDIT = new TaskAuditProvider();
    /**
     * The task id as a string, because getTaskAudit and updateTask take it in that form; it is set
     * once in data().
     */
    private static String task;

    @BeforeAll
    static void data() throws Exception
    {
        TaskFixture.start("aud_ann", "aud_bob");
        TaskFixture.taskType("AUDIT_T1", null);
        // aud_bob creates the task, so the first audit entry has aud_bob as its source; aud_ann
        // does everything after that.
        int id = TaskFixture.task("aud_bob", "AUDIT_T1", "name", "Audited", "assignedToList", Arrays.asList("aud_ann"));
        task = String.valueOf(id);
        Task update = new Task();
        update.setDescription("described");
        // The update, accept and status change must run in this order, because the tests expect
        // entries two to four in exactly this sequence.
        new TaskDetailsProvider().updateTask("aud_ann", task, update);
        new TaskListProvider().acceptFor("aud_ann", Arrays.asList(id), Arrays.asList("aud_ann"));
        new TaskListProvider().setStatus("aud_ann", Arrays.asList(id), "completed");
    }

    /**
     * Turns each entry into "operation by source" so that a whole page can be checked with a
     * single list equality.
     */
    private static List<String> operations(TaskAuditEntries entries)
    {
        List<String> operations = new ArrayList<String>();
        for (TaskAuditModel entry : entries.getTaskAuditEntries())
        {
            operations.add(entry.getOperationType() + " by " + entry.getSource());
        }
        return operations;
    }

    @Test
    void auditListsTheRecordedChangesOldestFirst() throws Exception
    {
        TaskAuditEntries entries = AUDIT.getTaskAudit("aud_ann", task, 1, 10);
        assertEquals(Arrays.asList("Task created by aud_bob", "Task updated by aud_ann", "Task accepted by aud_ann",
            "Task status changed by aud_ann"), operations(entries));
        assertFalse(entries.isMoreAvailable());
        // The entries are iterated as a collection in operations(), so they are copied here to be
        // indexed; index 3 is the fourth entry, the status change.
        TaskAuditModel status = new ArrayList<TaskAuditModel>(entries.getTaskAuditEntries()).get(3);
        // Only checks that the difference array contains this line; the array is passed as the
        // failure message so a mismatch shows every line.
        assertTrue(Arrays.asList(status.getDifference()).contains("status: 1 -> 2"), Arrays.toString(status.getDifference()));
    }

    @Test
    void pagesTellWhetherMoreEntriesFollow() throws Exception
    {
        TaskAuditEntries first = AUDIT.getTaskAudit("aud_ann", task, 1, 3);
        assertEquals(Arrays.asList("Task created by aud_bob", "Task updated by aud_ann", "Task accepted by aud_ann"),
            operations(first));
        assertTrue(first.isMoreAvailable());
        TaskAuditEntries second = AUDIT.getTaskAudit("aud_ann", task, 2, 3);
        assertEquals(Arrays.asList("Task status changed by aud_ann"), operations(second));
        assertFalse(second.isMoreAvailable());
        // Page 2 of size 2 holds entries 3 and 4, the last two of four. The page is full, yet the
        // flag is false, so the flag follows whether entries remain and not whether the page is
        // full.
        TaskAuditEntries exact = AUDIT.getTaskAudit("aud_ann", task, 2, 2);
        assertEquals(2, exact.getTaskAuditEntries().size());
        assertFalse(exact.isMoreAvailable());
    }

    @Test
    void aPageBeforeTheFirstGivesNothingAndAnUnknownTaskIsNotFound() throws Exception
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        // Page zero returns null rather than an empty page.
        assertNull(AUDIT.getTaskAudit("aud_ann", task, 0, 3));
        // The call must leave the thread's context class loader as it found it.
        assertSame(loader, Thread.currentThread().getContextClassLoader());
        // An id that is not a number must give the not-found message.
        SbpmException unknown = assertThrows(SbpmException.class, () -> AUDIT.getTaskAudit("aud_ann", "no.such.task", 1, 3));
        assertEquals("The task could not be found.", unknown.getMessage());
    }
}
