/*
 * Creates collaboration tasks under parent tasks and reads them back, both as a flat list of one
 * parent's children and as a whole tree. A one-time setup starts the host, adds two directory
 * users and registers one task type. Each test then builds tasks through the input helpers and
 * checks the results by their names. Comparing name lists checks order as well as content. The
 * engine and directory are shared by all test methods, so each test creates its own root and looks
 * only beneath it. Ids come back as decimal strings and are parsed before they are compared with
 * the numeric ids on tasks.
 */
package com.zallador.sbpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.model.TaskList;
import com.zallador.sbpm.model.TaskQueueDao;
import com.zallador.sbpm.providers.impl.CollaborationTaskProvider;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.task.impl.TaskEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 30: collaboration tasks created under a parent task, listed by parent and status, and as a tree. */
class CollaborationTaskTest
{
    /**
     * This is the only task type registered in setup. Every input built without an explicit type
     * uses it, so any other unregistered type id is expected to make creation fail.
     */
    private static final String TYPE = "ct.review";

    private final CollaborationTaskProvider collaboration = new CollaborationTaskProvider();

    @BeforeAll
    static void data() throws Exception
    {
        // The host is started before the directory and engine singletons are used to add the users
        // and the type.
        BundleHost.start();
        DirectoryStore.getInstance().addUser(null, "ct_ann", "Ann", "Ash", "ann@example.com");
        DirectoryStore.getInstance().addUser(null, "ct_ben", "Ben", "Birch", "ben@example.com");
        TaskEngine.getInstance().addTaskType(TYPE, "CT Review", "CT App", "CT Review", null);
    }

    @Test
    void childTasksAreListedUnderTheirParentAndFormTheCollaborationTree() throws Exception
    {
        // The root has a null parent. Two children point at it, and a grandchild created by the
        // second user points at the first child, which gives a three-level tree.
        String parent = collaboration.createCollaborationTask("ct_ann", input("Contract", null, true, "ct_ann"));
        String legal = collaboration.createCollaborationTask("ct_ann", input("Legal check", parent, true, "ct_ben"));
        String price = collaboration.createCollaborationTask("ct_ann", input("Price check", parent, true, "ct_ben"));
        String clause = collaboration.createCollaborationTask("ct_ben", input("Clause 7", legal, true, "ct_ann"));

        // The two-argument lookup lists only direct children, so the grandchild is not in it. The
        // expected list fixes an order, so any change to how the provider orders children breaks
        // this assertion.
        TaskList children = collaboration.getCollaborationTaskInstance("ct_ann", parent);
        assertEquals(Arrays.asList("Legal check", "Price check"), names(children.getTasks()));
        Task first = children.getTasks().get(0);
        // The parent id came back as a string, while the task reports its parent as an int, so the
        // string is parsed before comparing.
        assertEquals(Integer.parseInt(parent), first.getM_parentTaskID());
        assertEquals(Collections.singletonList("ct_ben"), first.getAssignedToList());
        assertEquals(TYPE, first.getTaskTypeId());
        // The count is 1 because only the grandchild hangs under the first child.
        assertEquals(1, first.getChildTaskCount());

        // The lookup starts from the grandchild and must return the whole tree from its root. That
        // is why the returned id equals the top parent's id and not the grandchild's.
        Task root = collaboration.getAllCollaborationTaskInstance("ct_ben", clause);
        assertEquals(Integer.parseInt(parent), root.getId());
        assertEquals(Arrays.asList("Legal check", "Price check"), names(root.getChildren()));
        assertEquals(Collections.singletonList("Clause 7"), names(root.getChildren().get(0).getChildren()));
        assertEquals(Integer.parseInt(price), root.getChildren().get(1).getId());
        // A leaf task reports null children rather than an empty list.
        assertNull(root.getChildren().get(1).getChildren());
    }

    @Test
    void statusFilterPicksTheChildrenInThoseStatesAndNoFilterTheActiveOnes() throws Exception
    {
        // One child is queued immediately and the other is not. The assertions below read these as
        // the "active" and "new" states.
        String parent = collaboration.createCollaborationTask("ct_ann", input("Launch", null, true, "ct_ann"));
        collaboration.createCollaborationTask("ct_ann", input("Queued now", parent, true, "ct_ben"));
        collaboration.createCollaborationTask("ct_ann", input("Kept for later", parent, false, "ct_ben"));

        // With a null status filter, only the immediately queued child is listed. The child that
        // was not queued immediately is left out.
        assertEquals(Collections.singletonList("Queued now"),
            names(collaboration.getCollaborationTaskInstance("ct_ann", parent, null).getTasks()));
        assertEquals(Collections.singletonList("Kept for later"),
            names(collaboration.getCollaborationTaskInstance("ct_ann", parent, Arrays.asList("new")).getTasks()));
        // When both states are asked for, both children come back, in the order that the expected
        // list fixes.
        assertEquals(Arrays.asList("Kept for later", "Queued now"),
            names(collaboration.getCollaborationTaskInstance("ct_ann", parent, Arrays.asList("new", "active")).getTasks()));
        // A status that no child has gives an empty list, not an error.
        assertEquals(Collections.emptyList(),
            collaboration.getCollaborationTaskInstance("ct_ann", parent, Arrays.asList("completed")).getTasks());
        // An unknown parent id also gives an empty list here, whereas the tree lookup below throws
        // for an unknown id.
        assertEquals(Collections.emptyList(), collaboration.getCollaborationTaskInstance("ct_ann", "99999999").getTasks());
    }

    @Test
    void unknownTaskTypeAssigneeUserOrTaskIsAnError()
    {
        // The four cases cover an unregistered task type, an unknown assignee, an unknown acting
        // user and an unknown task for the tree lookup.
        assertThrows(SbpmException.class, () -> collaboration.createCollaborationTask("ct_ann", input("X", null, true, "ct_ann", "ct.nosuchtype")));
        assertThrows(SbpmException.class, () -> collaboration.createCollaborationTask("ct_ann", input("X", null, true, "ct_nobody")));
        assertThrows(SbpmException.class, () -> collaboration.createCollaborationTask("ct_nobody", input("X", null, true, "ct_ann")));
        assertThrows(SbpmException.class, () -> collaboration.getAllCollaborationTaskInstance("ct_ann", "99999999"));
    }

    /**
     * This shorthand builds the input with the shared test type.
     */
    private static TaskQueueDao input(String name, String parent, boolean immediate, String assignee)
    {
        return input(name, parent, immediate, assignee, TYPE);
    }

    /**
     * The priority is fixed at 3, and the description is derived from the name, so "Contract"
     * becomes "Contract description". A null parent string makes a root task. Any other value goes
     * through Integer.valueOf, so a non-numeric id throws NumberFormatException before the
     * provider is called.
     */
    private static TaskQueueDao input(String name, String parent, boolean immediate, String assignee, String type)
    {
        TaskQueueDao input = new TaskQueueDao();
        input.setTaskTypeId(type);
        input.setName(name);
        input.setDescription(name + " description");
        input.setPriority(3);
        input.setAssignTo(new String[] { assignee });
        input.setQueueTaskImmediate(immediate);
        input.setParentTaskId(parent == null ? null : Integer.valueOf(parent));
        return input;
    }

    /**
     * The list keeps the input order, so assertions that compare these lists also check the order.
     */
    private static List<String> names(List<Task> tasks)
    {
        List<String> names = new ArrayList<String>();
        for (Task task : tasks)
        {
            names.add(task.getName());
        }
        return names;
    }
}
