/*
 * Exercises CandybarTypesProvider against an IntegrationServer started once for the class, which
 * holds four task types and one process model. The setup registers them, creates USER, points USER
 * at the server for both processes and task engine, and grants three of the four types. It then
 * points the Administrator at the same server. Tests that need their own grants or preferences
 * create their own user, so USER's view stays as set up. The role test swaps the Administrator to
 * a second server and restores it in a finally block, because later tests read process bars
 * through that setting.
 */
package com.zallador.sbpm.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.BundleHost;
import com.zallador.sbpm.constants.TaskTypeOption;
import com.zallador.sbpm.model.Candybar;
import com.zallador.sbpm.model.Candybars;
import com.zallador.sbpm.model.ProcessTask;
import com.zallador.sbpm.model.TaskType;
import com.zallador.sbpm.providers.impl.CandybarTypesProvider;
import com.zallador.sbpm.providers.impl.ProviderHelper;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.task.impl.TaskEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.is.IntegrationServer;

/**
 * Job 14: candybars (process and task-type bars). Process bars come from the Administrator's Integration Server;
 * task-type bars from the user's task engine: a remote one (TEUrl on another host, TESource MWS or IS) or the local
 * one (TEUrl on localhost).
 */
class CandybarsTest
{
    /**
     * One-element selector arrays built from TaskTypeOption values; PROCESSES_AND_TASKS asks for
     * both kinds in one call.
     */
    private static final Integer[] TASKS = { TaskTypeOption.TASK.getValue() };
    private static final Integer[] PROCESSES = { TaskTypeOption.PROCESS.getValue() };
    private static final Integer[] PROCESSES_AND_TASKS = { TaskTypeOption.PROCESS.getValue(), TaskTypeOption.TASK.getValue() };
    /**
     * Granted CB6A, CB6B and CB6C in setUp but never CB6D, so a correct result for this user has
     * exactly three task-type bars.
     */
    private static final String USER = "cb6user";

    /**
     * Shared by every test and used again in the role test's finally block to point the
     * Administrator back at it.
     */
    private static IntegrationServer is;

    @BeforeAll
    static void setUp() throws Exception
    {
        BundleHost.start();
        is = IntegrationServer.start();
        is.addTaskType("CB6A", "Alpha Bar", "cb6app", "first");
        is.addTaskType("CB6B", "Beta Bar", "cb6app", "second");
        is.addTaskType("CB6C", "Gamma Bar", "cb6app", "third");
        // CB6D is registered but deliberately left ungranted, so it must not appear among USER's
        // bars.
        is.addTaskType("CB6D", "Delta Bar", "cb6app", "not granted");
        // The process model lists CB6A and CB6D as its tasks; the full-list test expects only
        // CB6A, the one of the two that USER may use.
        is.addProcessModel("CBP6", "Cb6 Orders", "1", "orders", Arrays.asList("CB6A", "CB6D"), null);
        Remote.user(USER);
        // Arguments are the user, the URL used for processes, the task engine URL and the task
        // engine source; both URLs name the same server here.
        Remote.servers(USER, is.url(), is.url(), "MWS");
        for (String id : new String[] { "CB6A", "CB6B", "CB6C" })
        {
            is.grantTaskType(USER, id);
        }
        // Set after the grants; the Administrator's settings decide where process bars come from.
        Remote.servers("Administrator", is.url(), is.url(), "MWS");
    }

    @AfterAll
    static void tearDown() throws Exception
    {
        // Clears the Administrator's settings before stopping, so nothing keeps pointing at a
        // server that is gone.
        Remote.servers("Administrator", null, null, null);
        is.stop();
    }

    @Test
    void processBarsAndTheTaskTypeBarsTheUserMayUse() throws Exception
    {
        Candybars bars = new CandybarTypesProvider().getCandybarTypes(USER, PROCESSES_AND_TASKS, true);
        // Sorted before comparing because bar order is not what is being checked; CB6D's "Delta
        // Bar" is absent since it was never granted.
        assertEquals(Arrays.asList("Alpha Bar", "Beta Bar", "Gamma Bar"), Remote.sorted(names(bars.getTaskTypeCandybars())));
        Candybar<ProcessTask> process = bars.getProcessTypeCandybars().iterator().next();
        // Exactly one process bar, CBP6, the only model registered on the shared server.
        assertEquals(1, bars.getProcessTypeCandybars().size());
        assertEquals("Cb6 Orders", process.getName());
        assertEquals("ProcessType", process.getType());
        // Of CBP6's two tasks, CB6A and CB6D, only the granted CB6A is kept inside the process
        // bar.
        assertEquals(Collections.singletonList("CB6A"), Remote.ids(process.getItem().getTasks()));
        Candybar<TaskType> alpha = bar(bars, "Alpha Bar");
        assertEquals("TaskType", alpha.getType());
        // The bar's description comes from the fourth argument given to addTaskType.
        assertEquals("first", alpha.getDescription());
        // A full, unpaged listing never reports more items.
        assertFalse(bars.getHasMoreItems());
    }

    @Test
    void pagesOfTaskTypeBarsSignalMoreUntilTheLast() throws Exception
    {
        // With three granted types and a page size of two, page one holds two bars and must flag
        // that more follow.
        Candybars first = new CandybarTypesProvider().getCandybarTypesPaged(USER, TASKS, 0, 2, 1, 2, true);
        // Page two holds the single remaining bar, so the flag turns false.
        Candybars second = new CandybarTypesProvider().getCandybarTypesPaged(USER, TASKS, 2, 4, 2, 2, true);
        assertEquals(2, first.getTaskTypeCandybars().size());
        assertTrue(first.getHasMoreItems());
        assertEquals(1, second.getTaskTypeCandybars().size());
        assertFalse(second.getHasMoreItems());
        // Joining both pages must give all three names exactly once, showing no bar is lost or
        // repeated across the page boundary.
        List<String> all = names(first.getTaskTypeCandybars());
        all.addAll(names(second.getTaskTypeCandybars()));
        assertEquals(Arrays.asList("Alpha Bar", "Beta Bar", "Gamma Bar"), Remote.sorted(all));
        // Page three starts past the third and last item, so nothing follows and the flag stays
        // false.
        Candybars beyond = new CandybarTypesProvider().getCandybarTypesPaged(USER, TASKS, 4, 6, 3, 2, true);
        assertTrue(beyond.getCaseTypeCandybars().isEmpty());
        assertFalse(beyond.getHasMoreItems());
    }

    @Test
    void processesAllowedByTheUsersRoleAreListedOnceWithinThePage() throws Exception
    {
        // A separate server keeps these processes apart from CBP6 on the shared one.
        IntegrationServer other = IntegrationServer.start();
        other.addProcessModel("CB7", "Cb7 Orders", "1", "orders", null, null);
        other.addProcessModel("CB7R", "Cb7 Order Returns", "1", "returns", null, null);
        other.addProcessModel("QX7", "Qx7 Claims", "1", "claims", null, null);
        // DX7 is registered but never added under the role below, so the clerk must not see it.
        other.addProcessModel("DX7", "Dx7 Audits", "1", "not allowed", null, null);
        String clerk = Remote.user("cb7clerk");
        Remote.servers(clerk, other.url(), other.url(), "MWS");
        DirectoryStore dir = DirectoryStore.getInstance();
        // Creates the role and makes the clerk a member; the role name must match the thing
        // created next.
        dir.addMember(dir.addRole(null, "cb7role", null), dir.findUser(clerk));
        ThingService things = ThingService.getInstance();
        // Builds a three-level tree: a query object named after the role under the security data
        // URI, a BusinessProcesses node below it, and one child per allowed process key.
        IThingID query = things.create(null, "cb7role", "wm_bpo_queryobject", ProviderHelper.acquireURI("webm.apps.data.security.data")).getID();
        IThingID allowed = things.create(null, "BusinessProcesses", null, query).getID();
        things.create(null, "CB7", null, allowed);
        things.create(null, "CB7R", null, allowed);
        things.create(null, "QX7", null, allowed);
        // Process bars follow the Administrator's settings, so they are pointed at the second
        // server for this test.
        Remote.servers("Administrator", other.url(), other.url(), "MWS");
        try
        {
            // Only the three keys listed under the role come back, each once; DX7 is left out.
            List<String> all = names(new CandybarTypesProvider().getCandybarTypesPaged(clerk, PROCESSES, 0, 10, 1, 10, true).getProcessTypeCandybars());
            assertEquals(Arrays.asList("Cb7 Order Returns", "Cb7 Orders", "Qx7 Claims"), Remote.sorted(all));
            // A page of size one over three allowed processes returns one bar and flags more.
            Candybars first = new CandybarTypesProvider().getCandybarTypesPaged(clerk, PROCESSES, 0, 1, 1, 1, true);
            assertEquals(1, first.getProcessTypeCandybars().size());
            assertTrue(first.getHasMoreItems());
        }
        finally
        {
            // Restores the Administrator to the shared server before stopping the second one, so
            // tests that run later still find their process bar.
            Remote.servers("Administrator", is.url(), is.url(), "MWS");
            other.stop();
        }
    }

    @Test
    void filterMatchesNamesInAnyCaseForTaskTypesAndKeysForProcesses() throws Exception
    {
        // "bETA" matches "Beta Bar" regardless of case; the process is not matched, because
        // neither its key CBP6 nor its name contains that text.
        Candybars beta = new CandybarTypesProvider().getCandybarTypesFiltered(USER, PROCESSES_AND_TASKS, 0, 10, 1, 10, "bETA", true);
        assertEquals(Collections.singletonList("Beta Bar"), names(beta.getTaskTypeCandybars()));
        assertTrue(beta.getProcessTypeCandybars().isEmpty());
        // "cbp" matches the key CBP6 in either case but is not in the process name "Cb6 Orders",
        // showing processes are matched by key; no task-type name contains it.
        Candybars orders = new CandybarTypesProvider().getCandybarTypesFiltered(USER, PROCESSES_AND_TASKS, 0, 10, 1, 10, "cbp", true);
        assertEquals(Collections.singletonList("Cb6 Orders"), names(orders.getProcessTypeCandybars()));
        assertTrue(orders.getTaskTypeCandybars().isEmpty());
    }

    @Test
    void pinnedBarsComeFirstAndHiddenOnesAreLeftOutWhenAsked() throws Exception
    {
        // A separate user keeps these preferences off USER.
        String picky = Remote.user("cb6picky");
        Remote.servers(picky, is.url(), is.url(), "MWS");
        for (String id : new String[] { "CB6A", "CB6B", "CB6C" })
        {
            is.grantTaskType(picky, id);
        }
        Remote.pref(picky, "pinnedTaskTypeList", "CB6C");
        // Hidden types are stored as a JSON object whose hiddenTaskTypes array names CB6B.
        Remote.pref(picky, "workStreamHiddenTypes", "{\"hiddenTaskTypes\":[\"CB6B\"]}");

        // Copied into a list so bars can be read by position; the last flag true drops hidden CB6B
        // and the pinned CB6C is placed first, giving Gamma then Alpha.
        List<Candybar<TaskType>> shown = new ArrayList<Candybar<TaskType>>(
            new CandybarTypesProvider().getCandybarTypes(picky, TASKS, true, false, true).getTaskTypeCandybars());
        assertEquals(Arrays.asList("Gamma Bar", "Alpha Bar"), names(shown));
        assertTrue(shown.get(0).isPinned());
        assertFalse(shown.get(1).isPinned());
        // With the fourth flag also true, only the pinned Gamma Bar comes back.
        assertEquals(Collections.singletonList("Gamma Bar"),
            names(new CandybarTypesProvider().getCandybarTypes(picky, TASKS, true, true, true).getTaskTypeCandybars()));
        // With the last flag false, hidden CB6B is kept, giving all three granted types.
        assertEquals(3, new CandybarTypesProvider().getCandybarTypes(picky, TASKS, true, false, false).getTaskTypeCandybars().size());
        // Hiding task types leaves the process bar in place.
        assertEquals(1, new CandybarTypesProvider().getCandybarTypes(picky, PROCESSES_AND_TASKS, true, false, true).getProcessTypeCandybars().size());
    }

    @Test
    void taskEngineOnAnIntegrationServerGivesTheSameBars() throws Exception
    {
        String isUser = Remote.user("cb6isuser");
        // Same server, but the task engine source is IS instead of MWS; only CB6B is granted, so
        // only Beta Bar is expected.
        Remote.servers(isUser, is.url(), is.url(), "IS");
        is.grantTaskType(isUser, "CB6B");
        Candybars bars = new CandybarTypesProvider().getCandybarTypes(isUser, TASKS, true);
        assertEquals(Collections.singletonList("Beta Bar"), names(bars.getTaskTypeCandybars()));
    }

    @Test
    void localTaskEngineGivesTheLocalTaskTypesTheUserMayUse() throws Throwable
    {
        // Adds the type to the local engine; the bar names asserted below are the description
        // values passed in the map.
        TaskEngine.getInstance().addTaskType("CBL6X", "LocalX", "cb6app", "Cb6LocalX", Collections.<String, Object>singletonMap("description", "Cb6 Local X"));
        TaskEngine.getInstance().addTaskType("CBL6Y", "LocalY", "cb6app", "Cb6LocalY", Collections.<String, Object>singletonMap("description", "Cb6 Local Y"));
        String local = Remote.user("cb6local");
        Remote.servers(local, is.url(), is.url().replace("127.0.0.1", "localhost"), "MWS");
        // Runs the block while the user is denied CBL6Y.task.app, which is why CBL6Y is missing
        // from the bars and fails hasPermission.
        Remote.denied(local, "CBL6Y.task.app", () ->
        {
            CandybarTypesProvider provider = new CandybarTypesProvider();
            List<String> names = names(provider.getCandybarTypes(local, TASKS, true).getTaskTypeCandybars());
            assertTrue(names.contains("Cb6 Local X"), names.toString());
            assertFalse(names.contains("Cb6 Local Y"));
            // Remote types such as Alpha Bar are not listed when the task engine is local, even
            // though the process URL still names the remote server.
            assertFalse(names.contains("Alpha Bar"));
            assertTrue(provider.hasPermission(local, "CBL6X"));
            assertFalse(provider.hasPermission(local, "CBL6Y"));
            // The full local map holds both types regardless of the user's permissions.
            assertTrue(provider.getAllTaskTypesLocal().keySet().containsAll(Arrays.asList("CBL6X", "CBL6Y")));
            // A page size of 1000 is large enough to hold every permitted local type on page one.
            List<String> page = names(provider.getTaskTypesLocal(local, 1, 1000).getTaskTypeCandybars());
            assertTrue(page.contains("Cb6 Local X"));
            assertFalse(page.contains("Cb6 Local Y"));
            // Asking for exactly as many items as exist fills the page but must not flag more.
            Candybars exactPage = provider.getTaskTypesLocal(local, 1, page.size());
            assertEquals(page.size(), exactPage.getTaskTypeCandybars().size());
            assertFalse(exactPage.getHasMoreItems());
        });
    }

    @Test
    void barsAreKeptUntilReloaded() throws Exception
    {
        String late = Remote.user("cb6late");
        Remote.servers(late, is.url(), is.url(), "MWS");
        is.grantTaskType(late, "CB6A");
        CandybarTypesProvider provider = new CandybarTypesProvider();
        // The first call, with true, loads the one granted type, CB6A.
        assertEquals(1, provider.getCandybarTypes(late, TASKS, true).getTaskTypeCandybars().size());

        is.addTaskType("CB6E", "Epsilon Bar", "cb6app", "added later");
        is.grantTaskType(late, "CB6E");
        // With false the provider returns the bars it already holds, so CB6E, added and granted
        // since, is not yet seen.
        assertEquals(1, provider.getCandybarTypes(late, TASKS, false).getTaskTypeCandybars().size());
        // Reloads for this user; afterwards even a call with false returns both Alpha and Epsilon.
        provider.loadAllCandybars(late);
        assertEquals(Arrays.asList("Alpha Bar", "Epsilon Bar"), Remote.sorted(names(provider.getCandybarTypes(late, TASKS, false).getTaskTypeCandybars())));
    }

    /**
     * Finds a task-type bar by exact name and fails the test with an AssertionError when none
     * matches.
     */
    private static Candybar<TaskType> bar(Candybars bars, String name)
    {
        for (Candybar<TaskType> bar : bars.getTaskTypeCandybars())
        {
            if (bar.getName().equals(name))
            {
                return bar;
            }
        }
        throw new AssertionError("no bar " + name);
    }

    /**
     * Collects names in iteration order; callers sort the result wherever that order is not fixed.
     */
    private static <T> List<String> names(Collection<Candybar<T>> bars)
    {
        List<String> out = new ArrayList<String>();
        for (Candybar<T> bar : bars)
        {
            out.add(bar.getName());
        }
        return out;
    }
}
