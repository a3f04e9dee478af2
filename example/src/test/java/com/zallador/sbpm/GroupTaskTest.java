/*
 * Saves, lists, updates and deletes group-task templates, and creates group tasks from them or
 * from ad hoc templates. Creation runs asynchronously and records one result per template entry
 * under an execution id, which the tests poll until the expected count arrives. Setup adds three
 * users and registers a parent type and a child type. Helpers build entries and templates, create
 * parent tasks directly in the engine and map the polled results back to engine tasks by entry
 * index. Engine, directory and template state is shared across test methods, so each test uses its
 * own execution id and template names to avoid seeing another test's data.
 */
package com.zallador.sbpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.groupTask.GroupTaskExecutorResult;
import com.zallador.sbpm.model.groupTask.GroupTaskTemplate;
import com.zallador.sbpm.model.groupTask.TaskTemplateEntry;
import com.zallador.sbpm.providers.impl.GroupTaskProvider;
import com.zallador.sbpm.providers.impl.GroupTaskTemplateProvider;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.mech.IMechanicsManager;
import com.webmethods.portal.mech.portlet.IPortletMechanics;
import com.webmethods.portal.mech.socialkeyword.impl.KeywordStore;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.socialkeyword.Keyword;
import com.webmethods.portal.service.task.impl.TaskEngine;
import com.webmethods.portal.service.task.impl.TaskRecord;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 29: group-task templates and group tasks queued in the task engine, with polled results. */
class GroupTaskTest
{
    /**
     * Parent tasks made by parentTask, and the parent entries of the new-parent calls, use this
     * type. Template entries use the child type.
     */
    private static final String PARENT_TYPE = "gt.parent";
    private static final String CHILD_TYPE = "gt.child";

    /**
     * Templates saved by one test stay visible to later ones through the user listings. Each test
     * therefore picks unique template names, so that templateNamed finds the right one.
     */
    private final GroupTaskTemplateProvider templates = new GroupTaskTemplateProvider();
    private final GroupTaskProvider groupTasks = new GroupTaskProvider();

    @BeforeAll
    static void data() throws Exception
    {
        BundleHost.start();
        DirectoryStore dir = DirectoryStore.getInstance();
        dir.addUser(null, "gt_alice", "Alice", "Grey", "alice@example.com");
        dir.addUser(null, "gt_bob", "Bob", "Brown", "bob@example.com");
        dir.addUser(null, "gt_carol", "Carol", "Cyan", "carol@example.com");
        TaskEngine.getInstance().addTaskType(PARENT_TYPE, "GT Parent", "GT App", "GT Parent", null);
        TaskEngine.getInstance().addTaskType(CHILD_TYPE, "GT Child", "GT App", "GT Child", null);
    }

    @Test
    void savedTemplateQueuesItsTasksUnderAnExistingParentAndThePollReportsEach() throws Exception
    {
        // This is a global template with two entries, at indexes 0 and 1, assigned to different
        // users.
        templates.saveGroupTaskTemplate("gt_alice", template("gt Review", true, entry(0, CHILD_TYPE, "Check A", true, "gt_bob"),
            entry(1, CHILD_TYPE, "Check B", true, "gt_carol")));
        String templateID = templateNamed("gt_alice", "gt Review").getGroupdbID();
        String parentID = parentTask("gt_alice");

        // The call returns before the tasks exist, so the results are waited for through the poll
        // rather than read straight away.
        groupTasks.createGroupTaskExistingParentInstance("gt_alice", parentID, templateID, "gt-exec-1", false);

        // The map is a TreeMap, so its keys come out sorted, and [0, 1] proves that exactly one
        // result was reported for each entry.
        Map<Integer, TaskRecord> byIndex = awaitResults("gt-exec-1", 2);
        assertEquals(Arrays.asList(0, 1), new ArrayList<Integer>(byIndex.keySet()));
        assertEquals("Check A", byIndex.get(0).getName());
        assertEquals("gt_bob", assignee(byIndex.get(0)));
        assertEquals("Check B", byIndex.get(1).getName());
        assertEquals("gt_carol", assignee(byIndex.get(1)));
        for (TaskRecord child : byIndex.values())
        {
            assertEquals(Integer.parseInt(parentID), child.getParentTaskID());
            assertEquals(CHILD_TYPE, child.getDefinition().getTaskTypeID());
        }
        // The parent counts both queued entries as its children.
        assertEquals(2, TaskEngine.getInstance().getTask(ThingService.getInstance().resolve(parentID)).getChildTaskCount());

        // Clearing drops the stored results for this execution id, so the poll size falls back to
        // 0.
        groupTasks.clearPollResult("gt-exec-1");
        assertEquals(0, groupTasks.pollSize("gt-exec-1"));
    }

    @Test
    void aNewUserWhoNeverSetAPreferenceQueuesGroupTasksUntagged() throws Exception
    {
        // This user is added here and never gets a tag preference, so the parent is expected to
        // stay without tags.
        DirectoryStore.getInstance().addUser(null, "gt_dan", "Dan", "Dune", "dan@example.com");
        String parentID = parentTask("gt_dan");
        groupTasks.createGroupTask_withParent_noTemplate("gt_dan", parentID,
            template("adhoc", false, entry(0, CHILD_TYPE, "First", true, "gt_bob")), "gt-exec-8", false);
        assertEquals("First", awaitResults("gt-exec-8", 1).get(0).getName());
        assertEquals(Collections.emptyList(), tags(parentID));
    }

    @Test
    void listShowsGlobalAndOwnTemplatesAndUpdateAndDeleteChangeThem() throws Exception
    {
        // The same owner saves one private template and one global template.
        templates.saveGroupTaskTemplate("gt_bob", template("gt Bob private", false, entry(0, CHILD_TYPE, "B1", true, "gt_bob")));
        templates.saveGroupTaskTemplate("gt_bob", template("gt Bob global", true, entry(0, CHILD_TYPE, "B2", true, "gt_bob")));

        assertTrue(names("gt_bob").containsAll(Arrays.asList("gt Bob private", "gt Bob global")));
        // Another user's listing includes the global template but not the private one, which is
        // the visibility rule under test.
        List<String> seenByCarol = names("gt_carol");
        assertTrue(seenByCarol.contains("gt Bob global"));
        assertFalse(seenByCarol.contains("gt Bob private"));

        // The fetched template is edited in place: it is renamed, made global and given two new
        // entries, the second not queued immediately. It keeps its stored id, which the update
        // uses.
        GroupTaskTemplate changed = templateNamed("gt_bob", "gt Bob private");
        int id = Integer.parseInt(changed.getGroupdbID());
        changed.setGroupName("gt Bob shared");
        changed.setIsGlobal(true);
        changed.setTaskTemplateEntryList(Arrays.asList(entry(0, CHILD_TYPE, "S1", true, "gt_bob"),
            entry(1, CHILD_TYPE, "S2", false, "gt_carol")));
        templates.updateGroupTaskTemplate("gt_bob", changed);

        // The template is read back as a different user, which works because the update made it
        // global.
        GroupTaskTemplate read = templates.getGroupTaskTemplate("gt_carol", id);
        assertEquals("gt Bob shared", read.getGroupName());
        assertTrue(read.getIsGlobal());
        // the entries come back as the JSON maps they were read into
        List<?> entries = read.getTaskTemplateEntryList();
        // The entries are compared through the "name" key of each map, not through
        // TaskTemplateEntry getters.
        assertEquals(Arrays.asList("S1", "S2"), Arrays.asList(((Map<?, ?>) entries.get(0)).get("name"),
            ((Map<?, ?>) entries.get(1)).get("name")));
        assertTrue(names("gt_carol").contains("gt Bob shared"));

        // A successful delete returns 0 here.
        assertEquals(0, templates.deleteGroupTaskTemplate("gt_bob", id));
        assertFalse(names("gt_bob").contains("gt Bob shared"));
        assertThrows(SbpmException.class, () -> templates.getGroupTaskTemplate("gt_bob", id));
        // The object still carries the id of the deleted template, so both reading and updating it
        // now throw.
        assertThrows(SbpmException.class, () -> templates.updateGroupTaskTemplate("gt_bob", changed));
    }

    @Test
    void onlyTheOwnerUpdatesATemplate() throws Exception
    {
        templates.saveGroupTaskTemplate("gt_bob", template("gt Bob kept", true, entry(0, CHILD_TYPE, "K1", true, "gt_bob")));
        GroupTaskTemplate kept = templateNamed("gt_bob", "gt Bob kept");
        int id = Integer.parseInt(kept.getGroupdbID());

        // The local object is renamed before a non-owner tries to update it. The stored name must
        // not change, and the error message names the user who was refused.
        kept.setGroupName("gt Carol took it");
        assertEquals("Write access is denied: gt_carol.",
            assertThrows(SbpmException.class, () -> templates.updateGroupTaskTemplate("gt_carol", kept)).getMessage());
        assertEquals("gt Bob kept", templates.getGroupTaskTemplate("gt_carol", id).getGroupName());

        kept.setGroupName("gt Bob renamed");
        templates.updateGroupTaskTemplate("gt_bob", kept);
        assertEquals("gt Bob renamed", templates.getGroupTaskTemplate("gt_carol", id).getGroupName());
        // The template is deleted so it does not linger in later listings.
        templates.deleteGroupTaskTemplate("gt_bob", id);
    }

    @Test
    void newParentWaysQueueTheParentActiveOrNewAndThenItsTasks() throws Exception
    {
        templates.saveGroupTaskTemplate("gt_alice", template("gt Onboard", false, entry(0, CHILD_TYPE, "Desk", true, "gt_bob"),
            entry(1, CHILD_TYPE, "Laptop", true, "gt_carol")));
        String templateID = templateNamed("gt_alice", "gt Onboard").getGroupdbID();

        // The parent is described by an entry like the children's, with priority 2. It is created
        // first, and the template's tasks are then queued beneath it.
        TaskTemplateEntry parent = entry(0, PARENT_TYPE, "Onboard Dan", true, "gt_alice");
        parent.setPriority(2);
        groupTasks.createGroupTaskNewParentInstance("gt_alice", parent, templateID, "gt-exec-2", true);
        Map<Integer, TaskRecord> fromTemplate = awaitResults("gt-exec-2", 2);
        // The results report only the child ids, so the new parent is reached through a child's
        // parent id.
        TaskRecord queuedParent = parentOf(fromTemplate.get(0));
        assertEquals("Onboard Dan", queuedParent.getName());
        assertEquals(1, queuedParent.getStatus()); // active
        assertEquals(2, queuedParent.getPriority()); // high
        assertEquals("gt_alice", nameOf(queuedParent.getCreatedBy()));
        // The second child must point at the same parent, so its parent id is compared with the
        // parent's database id.
        assertEquals(queuedParent.getURI().getDbID().intValue(), fromTemplate.get(1).getParentTaskID());

        // The parent entry is not queued immediately, so the parent stays in state 0. Each ad hoc
        // child follows its own flag: the first is 1 and the second is 0.
        TaskTemplateEntry later = entry(0, PARENT_TYPE, "Audit later", false, "gt_alice");
        groupTasks.createGroupTask_newParent_noTemplate("gt_alice", later,
            template("adhoc", false, entry(0, CHILD_TYPE, "Now", true, "gt_bob"), entry(1, CHILD_TYPE, "Later", false, "gt_bob")),
            "gt-exec-3", false);
        Map<Integer, TaskRecord> adhoc = awaitResults("gt-exec-3", 2);
        assertEquals(0, parentOf(adhoc.get(0)).getStatus()); // new
        assertEquals("Audit later", parentOf(adhoc.get(0)).getName());
        assertEquals(1, adhoc.get(0).getStatus());
        assertEquals(0, adhoc.get(1).getStatus());
    }

    @Test
    void entryOfUnknownTypeIsReportedFailedWhileTheOthersAreQueued() throws Exception
    {
        String parentID = parentTask("gt_alice");
        groupTasks.createGroupTask_withParent_noTemplate("gt_alice", parentID,
            template("adhoc", false, entry(0, CHILD_TYPE, "Fine", true, "gt_bob"), entry(1, "gt.nosuchtype", "Broken", true, "gt_bob")),
            "gt-exec-4", true);

        // Both entries report, including the one that failed, so the wait counts results and not
        // created tasks.
        awaitSize("gt-exec-4", 2);
        // The results are keyed by entry index so the check does not depend on the order in which
        // they were reported.
        Map<Integer, String> ids = new TreeMap<Integer, String>();
        for (GroupTaskExecutorResult r : groupTasks.pollResult("gt-exec-4").getGroupTaskResultList())
        {
            ids.put(r.getIndex(), r.getCreatedTaskId());
        }
        // The entry with the unregistered type reports "failed" in place of a task id, while the
        // valid entry is still created.
        assertEquals("failed", ids.get(1));
        assertEquals("Fine", task(ids.get(0)).getName());
    }

    @Test
    void parentIsTaggedWhenTheUserAllowsGroupTaskTags() throws Exception
    {
        // Both preferences are set before creation, and the tag name comes from the second one.
        preference("gt_carol", "allowGroupTaskTag", "true");
        preference("gt_carol", "defaultGroupTaskTagName", "gtGroupWork");
        String tagged = parentTask("gt_carol");
        groupTasks.createGroupTask_withParent_noTemplate("gt_carol", tagged,
            template("adhoc", false, entry(0, CHILD_TYPE, "T", true, "gt_bob")), "gt-exec-5", false);
        // This user never set the preferences and serves as the untagged control.
        String plain = parentTask("gt_alice");
        groupTasks.createGroupTask_withParent_noTemplate("gt_alice", plain,
            template("adhoc", false, entry(0, CHILD_TYPE, "T", true, "gt_bob")), "gt-exec-6", false);
        // Both runs are waited on before the tags are read, so the asynchronous work has finished
        // reporting.
        awaitSize("gt-exec-5", 1);
        awaitSize("gt-exec-6", 1);

        assertEquals(Collections.singletonList("gtGroupWork"), tags(tagged));
        assertEquals(Collections.emptyList(), tags(plain));
    }

    @Test
    void unknownTemplateOrUserIsAnErrorAndQueuesNothing() throws Exception
    {
        String parentID = parentTask("gt_alice");
        // All three bad calls share one execution id, so a final poll size of 0 shows that none of
        // them queued anything.
        assertThrows(SbpmException.class,
            () -> groupTasks.createGroupTaskExistingParentInstance("gt_alice", parentID, "99999999", "gt-exec-7", false));
        assertThrows(SbpmException.class, () -> groupTasks.createGroupTask_withParent_noTemplate("gt_nobody", parentID,
            template("adhoc", false, entry(0, CHILD_TYPE, "X", true, "gt_bob")), "gt-exec-7", false));
        assertThrows(SbpmException.class, () -> groupTasks.createGroupTask_newParent_noTemplate("gt_nobody",
            entry(0, PARENT_TYPE, "P", true, "gt_alice"), template("adhoc", false, entry(0, CHILD_TYPE, "X", true, "gt_bob")), "gt-exec-7", false));
        // Listing templates for an unknown user also throws.
        assertThrows(SbpmException.class, () -> templates.getAllGroupTaskTemplates("gt_nobody"));
        // The short sleep gives any stray asynchronous work time to report before the checks.
        Thread.sleep(300);
        assertEquals(0, groupTasks.pollSize("gt-exec-7"));
        assertEquals(0, TaskEngine.getInstance().getTask(ThingService.getInstance().resolve(parentID)).getChildTaskCount());
    }

    // ---- helpers

    private static TaskTemplateEntry entry(int index, String type, String name, boolean immediate, String assignee)
    {
        // The description is derived from the name, there is exactly one assignee, and the index
        // is what results are keyed by.
        TaskTemplateEntry e = new TaskTemplateEntry();
        e.setIndex(index);
        e.setTaskTypeId(type);
        e.setName(name);
        e.setDescription(name + " description");
        e.setQueueTaskImmediate(immediate);
        e.setAssignTo(new String[] { assignee });
        return e;
    }

    private static GroupTaskTemplate template(String name, boolean global, TaskTemplateEntry... entries)
    {
        // The entries are copied into an ArrayList, so the template holds a list it can change.
        GroupTaskTemplate t = new GroupTaskTemplate();
        t.setGroupName(name);
        t.setIsGlobal(global);
        t.setTaskTemplateEntryList(new ArrayList<TaskTemplateEntry>(Arrays.asList(entries)));
        return t;
    }

    /**
     * The method returns the first template in the user's listing with that exact name. If none
     * matches, it fails the test with an AssertionError.
     */
    private GroupTaskTemplate templateNamed(String user, String name) throws Exception
    {
        for (GroupTaskTemplate t : templates.getAllGroupTaskTemplates(user).getGroupTemplateAll())
        {
            if (name.equals(t.getGroupName()))
            {
                return t;
            }
        }
        throw new AssertionError("no template " + name);
    }

    /**
     * The names are collected in listing order for contains checks.
     */
    private List<String> names(String user) throws Exception
    {
        List<String> names = new ArrayList<String>();
        for (GroupTaskTemplate t : templates.getAllGroupTaskTemplates(user).getGroupTemplateAll())
        {
            names.add(t.getGroupName());
        }
        return names;
    }

    /**
     * The method creates a parent-type task directly in the engine, acting as the given user and
     * assigned to that user. It returns the task's database id as a decimal string, which is the
     * parent id form the group-task calls take.
     */
    private static String parentTask(String user)
    {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("name", "Parent of " + user);
        fields.put("assignedToList", new String[] { user });
        return String.valueOf(TaskEngine.getInstance().createTask(ContextFactory.acquireContext(user),
            TaskEngine.getInstance().definition(ThingService.getInstance().resolve(PARENT_TYPE)).getURI(), fields).getDbID());
    }

    private void awaitSize(String executionID, int size) throws Exception
    {
        // The method polls every 50 ms for up to 10 seconds. The final assertEquals fails both on
        // a timeout and on more results than expected.
        long deadline = System.currentTimeMillis() + 10000;
        while (groupTasks.pollSize(executionID) < size && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(50);
        }
        assertEquals(size, groupTasks.pollSize(executionID));
    }

    /** Waits for the polled results and gives the queued tasks by their template index. */
    private Map<Integer, TaskRecord> awaitResults(String executionID, int size) throws Exception
    {
        // A later result with the same index would overwrite an earlier one. The task helper fails
        // the test if a reported id does not resolve to a task.
        awaitSize(executionID, size);
        Map<Integer, TaskRecord> byIndex = new TreeMap<Integer, TaskRecord>();
        for (GroupTaskExecutorResult r : groupTasks.pollResult(executionID).getGroupTaskResultList())
        {
            byIndex.put(r.getIndex(), task(r.getCreatedTaskId()));
        }
        return byIndex;
    }

    private static TaskRecord task(String id)
    {
        // The id is resolved to a thing and looked up in the engine. A null result fails with a
        // message naming the id.
        TaskRecord task = TaskEngine.getInstance().getTask(ThingService.getInstance().resolve(id));
        assertTrue(task != null, "no task " + id);
        return task;
    }

    private static TaskRecord parentOf(TaskRecord child)
    {
        // The child's int parent id is turned back into the string form that the task helper
        // resolves.
        return task(String.valueOf(child.getParentTaskID()));
    }

    private static String assignee(TaskRecord task)
    {
        // The assignee list must hold exactly one principal before its name is returned.
        assertEquals(1, task.getAssignedToList().size());
        return nameOf(task.getAssignedToList().get(0));
    }

    private static String nameOf(IURI principal)
    {
        // The principal URI is turned into the user name that the tests compare against.
        return TaskHelper.principalName(principal);
    }

    /** A user's value in the console's preference portlet, stored as the host keeps portlet preferences. */
    private static void preference(String user, String name, String value)
    {
        // The preference portlet is acquired by its id, and its mechanics are used to store one
        // property for the user found in the directory.
        IThingID portlet = ThingService.getInstance().acquire("sbpmPreferences");
        IPortletMechanics mechanics =
            (IPortletMechanics) ((IMechanicsManager) PortalSystem.getMechanicsProvider()).getMechanics(portlet);
        mechanics.updateProperties(portlet, DirectoryStore.getInstance().findUser(user),
            Collections.<String, Object>singletonMap(name, value), null);
    }

    private static List<String> tags(String taskID)
    {
        List<String> names = new ArrayList<String>();
        // The tag names are collected in the order the keyword store returns them.
        for (Keyword k : KeywordStore.getInstance().tags(ThingService.getInstance().resolve(taskID)))
        {
            names.add(k.getKeywordName());
        }
        return names;
    }
}
