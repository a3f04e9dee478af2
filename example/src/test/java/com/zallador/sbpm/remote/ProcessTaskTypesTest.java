/*
 * Exercises ProcessTaskTypesProvider: processes and their task types come from an
 * IntegrationServer, standalone task types from the local TaskEngine. The server holds two task
 * types and four process models: P6A with RT6A, P6B with RT6B and reference P6A, P6C with no
 * tasks, and P6D naming an unregistered task type. The local engine holds three standalone types.
 * Each ProcessTasks result mixes process entries with at most one entry flagged as standalone. The
 * processes and standalone helpers split them, and the tests check the option selectors, paging,
 * keyword filtering, pins, missing privileges, an unreachable server and the Administrator list.
 */
package com.zallador.sbpm.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.BundleHost;
import com.zallador.sbpm.constants.TaskTypeOption;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.ProcessTask;
import com.zallador.sbpm.model.ProcessTasks;
import com.zallador.sbpm.model.TaskType;
import com.zallador.sbpm.providers.impl.ProcessTaskTypesProvider;
import com.webmethods.portal.service.task.impl.TaskEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.is.IntegrationServer;

/**
 * Job 13: process task types. Processes come from the Integration Server (modelsWithTask), their task types from the
 * configured task engine (here the same replacement, TESource MWS), standalone task types from the local task engine.
 */
class ProcessTaskTypesTest
{
    private static final int ALL = TaskTypeOption.ALL.getValue();
    private static final int PROCESS = TaskTypeOption.PROCESS.getValue();
    private static final int TASK = TaskTypeOption.TASK.getValue();
    private static final String USER = "ptt6user";

    private static IntegrationServer is;
    /**
     * Used as the process URL for a user whose server calls must fail.
     */
    private static String downUrl;

    @BeforeAll
    static void setUp() throws Exception
    {
        BundleHost.start();
        downUrl = Remote.deadUrl();
        is = IntegrationServer.start();
        is.addTaskType("RT6A", "Approve", "ptt6app", "approve orders");
        is.addTaskType("RT6B", "Ship", "ptt6app", "ship orders");
        is.addProcessModel("P6A", "Ptt6 Alpha", "1", "first", Arrays.asList("RT6A"), null);
        // Naming P6A as a reference makes P6B report that it has a reference process, while P6A
        // does not.
        is.addProcessModel("P6B", "Ptt6 Beta", "2", "second", Arrays.asList("RT6B"), Arrays.asList("P6A"));
        is.addProcessModel("P6C", "Ptt6 Gamma", "1", "no tasks", null, null);
        // RT6UNKNOWN is never registered, so P6D comes back with an empty task list.
        is.addProcessModel("P6D", "Ptt6 Delta", "1", "unknown task type", Arrays.asList("RT6UNKNOWN"), null);
        TaskEngine.getInstance().addTaskType("PTT6L1", "Local1", "ptt6app", "Ptt6LocalOne", null);
        // Its value Ptt6BetaLocal contains "Beta", which is why the keyword test matches PTT6L2.
        TaskEngine.getInstance().addTaskType("PTT6L2", "Local2", "ptt6app", "Ptt6BetaLocal", null);
        TaskEngine.getInstance().addTaskType("PTT6L3", "Local3", "ptt6app", "Ptt6LocalThree", null);
        Remote.user(USER);
        Remote.servers(USER, is.url(), is.url(), "MWS");
    }

    @AfterAll
    static void tearDown() throws Exception
    {
        // Clears the Administrator's settings, including the empty task engine URL the admin test
        // leaves behind.
        Remote.servers("Administrator", null, null, null);
        is.stop();
    }

    @Test
    void processesWithTheirTaskTypesAndTheStandaloneTaskTypes() throws Exception
    {
        // The single-argument call returns both the processes and the standalone entry.
        ProcessTasks all = new ProcessTaskTypesProvider().getProcessTaskTypes(USER);
        Map<String, ProcessTask> processes = processes(all);
        assertEquals(new HashSet<String>(Arrays.asList("P6A", "P6B", "P6C", "P6D")), processes.keySet());
        ProcessTask alpha = processes.get("P6A");
        assertEquals("Ptt6 Alpha", alpha.getProcessName());
        assertEquals("first", alpha.getDescription());
        assertFalse(alpha.isHasReferenceProcess());
        assertTrue(processes.get("P6B").isHasReferenceProcess());
        assertEquals(Collections.singletonList("RT6A"), Remote.ids(alpha.getTasks()));
        assertEquals("Approve", alpha.getTasks().get(0).getTaskTypeName());
        assertTrue(alpha.getTasks().get(0).isProcessTask());
        assertTrue(processes.get("P6D").getTasks().isEmpty());
        // Checked with containsAll, so any further local task types in the engine do not fail it.
        assertTrue(Remote.ids(standalone(all).getTasks()).containsAll(Arrays.asList("PTT6L1", "PTT6L2", "PTT6L3")));

        // Selecting processes only leaves out the standalone entry, so the helper returns null.
        assertNull(standalone(new ProcessTaskTypesProvider().getProcessTaskTypes(PROCESS, USER)));
        assertTrue(processes(new ProcessTaskTypesProvider().getProcessTaskTypes(TASK, USER)).isEmpty());
    }

    @Test
    void processPagesFollowEachOtherAndTheTotalCountsEveryProcess() throws Exception
    {
        // Two pages of size two split the four processes between them; each reports the total of
        // all four, not the size of its page.
        ProcessTasks first = new ProcessTaskTypesProvider().getProcessTaskTypesPaged(PROCESS, USER, 0, 1, 1, 2);
        ProcessTasks second = new ProcessTaskTypesProvider().getProcessTaskTypesPaged(PROCESS, USER, 2, 3, 2, 2);
        assertEquals(new HashSet<String>(Arrays.asList("P6A", "P6B")), processes(first).keySet());
        assertEquals(new HashSet<String>(Arrays.asList("P6C", "P6D")), processes(second).keySet());
        assertEquals(4, first.getProcessTypeTotalCount());
        assertEquals(4, second.getProcessTypeTotalCount());
        assertNull(standalone(first));
    }

    @Test
    void pagesOfProcessesThenTaskTypesShowEveryItemOnce() throws Exception
    {
        // A first call only reads the two totals; the loop then requests page 1 again.
        int pageSize = 3;
        List<String> seen = new ArrayList<String>();
        ProcessTasks page = new ProcessTaskTypesProvider().getProcessTaskTypesPaged(USER, 0, pageSize - 1, 1, pageSize);
        int total = page.getProcessTypeTotalCount() + page.getTaskTypeTotalCount();
        // Pages run while their start is below the total; with seven items that is pages 1, 2 and
        // 3, starting at 0, 3 and 6.
        for (int number = 1; (number - 1) * pageSize < total; number++)
        {
            int start = (number - 1) * pageSize;
            page = new ProcessTaskTypesProvider().getProcessTaskTypesPaged(USER, start, start + pageSize - 1, number, pageSize);
            List<String> items = new ArrayList<String>(processes(page).keySet());
            if (standalone(page) != null)
            {
                items.addAll(Remote.ids(standalone(page).getTasks()));
            }
            // No page may hold more than pageSize items, counting processes and standalone types
            // together.
            assertTrue(items.size() <= pageSize, "page " + number + ": " + items);
            seen.addAll(items);
        }
        assertEquals(total, seen.size(), "seen: " + seen);
        // Equal list and set sizes prove every item appeared exactly once across pages.
        assertEquals(total, new HashSet<String>(seen).size(), "seen: " + seen);
        // The first four items seen are the processes, so processes come before standalone types.
        assertEquals(Arrays.asList("P6A", "P6B", "P6C", "P6D"), Remote.sorted(seen.subList(0, 4)));
        assertTrue(seen.containsAll(Arrays.asList("PTT6L1", "PTT6L2", "PTT6L3")));
    }

    @Test
    void keywordFiltersProcessesTaskTypesAndTheProcessCount() throws Exception
    {
        // "Beta" matches P6B and PTT6L2, and both totals count only the matches.
        ProcessTasks found = new ProcessTaskTypesProvider().getProcessTaskTypesFiltered(USER, 0, 9, 1, 10, "Beta");
        assertEquals(Collections.singleton("P6B"), processes(found).keySet());
        assertEquals(Collections.singletonList("PTT6L2"), Remote.ids(standalone(found).getTasks()));
        assertEquals(1, found.getProcessTypeTotalCount());
        assertEquals(1, found.getTaskTypeTotalCount());

        // A keyword matching nothing gives no processes and a process total of zero.
        ProcessTasks none = new ProcessTaskTypesProvider().getProcessTaskTypesFiltered(PROCESS, USER, 0, 9, 1, 10, "Omega");
        assertTrue(processes(none).isEmpty());
        assertEquals(0, none.getProcessTypeTotalCount());
    }

    @Test
    void pinnedProcessesAndTaskTypesComeFirstAndAreMarked() throws Exception
    {
        String pinner = Remote.user("ptt6pinner");
        Remote.servers(pinner, is.url(), is.url(), "MWS");
        Remote.pref(pinner, "pinnedProcessList", "P6C");
        // A process task type is pinned as process key and task type id joined by a slash.
        Remote.pref(pinner, "pinnedProcessTaskTypeList", "P6A/RT6A");
        Remote.pref(pinner, "pinnedTaskTypeList", "PTT6L3");

        // A page of six holds the four processes plus two standalone slots, with the pinned PTT6L3
        // first and one unpinned type after it.
        ProcessTasks page = new ProcessTaskTypesProvider().getProcessTaskTypesPaged(pinner, 0, 5, 1, 6);
        Map<String, ProcessTask> processes = processes(page);
        assertEquals(new HashSet<String>(Arrays.asList("P6A", "P6B", "P6C", "P6D")), processes.keySet());
        assertTrue(processes.get("P6C").isPinned());
        assertFalse(processes.get("P6A").isPinned());
        assertTrue(processes.get("P6A").getTasks().get(0).isPinned());
        assertFalse(processes.get("P6B").getTasks().get(0).isPinned());
        List<TaskType> standalone = standalone(page).getTasks();
        assertEquals(2, standalone.size());
        assertEquals("PTT6L3", standalone.get(0).getTaskTypeID());
        assertTrue(standalone.get(0).isPinned());
        assertFalse(standalone.get(1).isPinned());

        // Pins all three standalone types; each page of size one then yields the next of them, in
        // the order PTT6L1, PTT6L2, PTT6L3.
        Remote.pref(pinner, "pinnedTaskTypeList", "PTT6L1", "PTT6L2", "PTT6L3");
        List<String> pinnedPages = new ArrayList<String>();
        for (int number = 1; number <= 3; number++)
        {
            pinnedPages.addAll(Remote.ids(standalone(new ProcessTaskTypesProvider().getProcessTaskTypesPaged(TASK, pinner, number - 1, number - 1, number, 1)).getTasks()));
        }
        assertEquals(Arrays.asList("PTT6L1", "PTT6L2", "PTT6L3"), pinnedPages);
    }

    @Test
    void aTaskTypeInTwoProcessesIsPinnedOnlyWhereTheUserPinnedIt() throws Exception
    {
        // A separate server lets one task type, RT7S, sit in two processes.
        IntegrationServer other = IntegrationServer.start();
        other.addTaskType("RT7S", "Sign", "ptt7app", "sign");
        other.addProcessModel("P7A", "Ptt7 Alpha", "1", "first", Arrays.asList("RT7S"), null);
        other.addProcessModel("P7B", "Ptt7 Beta", "1", "second", Arrays.asList("RT7S"), null);
        String signer = Remote.user("ptt7signer");
        Remote.servers(signer, other.url(), other.url(), "MWS");
        // Pinned under P7A only, so the same type under P7B must stay unpinned.
        Remote.pref(signer, "pinnedProcessTaskTypeList", "P7A/RT7S");
        try
        {
            Map<String, ProcessTask> processes = processes(new ProcessTaskTypesProvider().getProcessTaskTypesPaged(PROCESS, signer, 0, 9, 1, 10));
            assertTrue(processes.get("P7A").getTasks().get(0).isPinned());
            assertFalse(processes.get("P7B").getTasks().get(0).isPinned());
        }
        finally
        {
            // Stopped in finally even when an assertion fails; the signer's own settings stay
            // bound to this user.
            other.stop();
        }
    }

    @Test
    void withoutTheBusinessProcessPrivilegeOnlyStandaloneTaskTypes() throws Throwable
    {
        String clerk = Remote.user("ptt6clerk");
        Remote.servers(clerk, is.url(), is.url(), "MWS");
        // Without the process admin privilege no processes or process count are returned, while
        // the standalone types still are.
        Remote.denied(clerk, "webm.apps.config.process.admin", () ->
        {
            ProcessTasks page = new ProcessTaskTypesProvider().getProcessTaskTypesFiltered(clerk, 0, 9, 1, 10, "Ptt6");
            assertTrue(processes(page).isEmpty());
            assertEquals(0, page.getProcessTypeTotalCount());
            // "Ptt6" matches all three local types, so exactly these three come back.
            assertEquals(Arrays.asList("PTT6L1", "PTT6L2", "PTT6L3"), Remote.sorted(Remote.ids(standalone(page).getTasks())));
            assertTrue(processes(new ProcessTaskTypesProvider().getProcessTaskTypes(clerk)).isEmpty());
        });
    }

    @Test
    void integrationServerDownLeavesTheStandaloneTaskTypesOnAPageButFailsTheFullList() throws Exception
    {
        String offline = Remote.user("ptt6offline");
        // The process URL points at a dead server and the task engine URL is empty.
        Remote.servers(offline, downUrl, "", "MWS");
        // A paged, filtered call tolerates the unreachable server, returning no processes but all
        // three standalone types.
        ProcessTasks page = new ProcessTaskTypesProvider().getProcessTaskTypesFiltered(offline, 0, 9, 1, 10, "Ptt6");
        assertTrue(processes(page).isEmpty());
        assertEquals(0, page.getProcessTypeTotalCount());
        assertEquals(3, standalone(page).getTaskCount());
        // The full list does not tolerate it and throws SbpmException.
        assertThrows(SbpmException.class, () -> new ProcessTaskTypesProvider().getProcessTaskTypes(offline));
    }

    @Test
    void adminListHasEveryProcessButOnlyThoseWithoutTaskTypesWhenNoTaskEngineIsConfigured() throws Exception
    {
        Remote.servers("Administrator", is.url(), is.url(), "MWS");
        // Returns all four processes keyed by process key, with P6B's task list holding RT6B.
        Map<String, ProcessTask> all = new ProcessTaskTypesProvider().getAllAdminProcessTypes();
        assertEquals(new HashSet<String>(Arrays.asList("P6A", "P6B", "P6C", "P6D")), all.keySet());
        assertEquals(Collections.singletonList("RT6B"), Remote.ids(all.get("P6B").getTasks()));

        // With the task engine URL emptied, only P6C, the process without task types, remains.
        Remote.pref("Administrator", "TEUrl", "");
        assertEquals(Collections.singleton("P6C"), new ProcessTaskTypesProvider().getAllAdminProcessTypes().keySet());
    }

    /**
     * Keys the process entries by process key in result order and skips the standalone entry.
     */
    private static Map<String, ProcessTask> processes(ProcessTasks tasks)
    {
        Map<String, ProcessTask> out = new LinkedHashMap<String, ProcessTask>();
        for (ProcessTask task : tasks.getTaskTypes())
        {
            if (!task.isStandaloneTasks())
            {
                out.put(task.getProcessKey(), task);
            }
        }
        return out;
    }

    /**
     * Returns the standalone entry, asserting its name is STANDALONE, or null when the result
     * holds none.
     */
    private static ProcessTask standalone(ProcessTasks tasks)
    {
        for (ProcessTask task : tasks.getTaskTypes())
        {
            if (task.isStandaloneTasks())
            {
                assertEquals("STANDALONE", task.getProcessName());
                return task;
            }
        }
        return null;
    }
}
