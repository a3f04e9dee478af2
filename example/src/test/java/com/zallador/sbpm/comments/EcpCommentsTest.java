/*
 * Runs the comments provider against a local collaboration server started once for the class, then
 * sets the system property to its base URL before any call reaches it. Setup creates two users and
 * five task types, sets ecAnn's comments source to ECP, picks the one provider that every test
 * shares, and pushes three of the types to the server. Each test runs in an ecAnn session that is
 * cleared afterwards. The tests share the server's state, so each uses its own task type, and the
 * stream test checks only the groups it created.
 */
package com.zallador.sbpm.comments;

import static com.zallador.sbpm.comments.CommentsFixture.comment;
import static com.zallador.sbpm.comments.CommentsFixture.list;
import static com.zallador.sbpm.comments.CommentsFixture.task;
import static com.zallador.sbpm.comments.CommentsFixture.taskIds;
import static com.zallador.sbpm.comments.CommentsFixture.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.BundleHost;
import com.zallador.sbpm.model.TaskComment;
import com.zallador.sbpm.model.TaskCommentList;
import com.zallador.sbpm.model.TaskCommentsAll;
import com.zallador.sbpm.model.TaskCommentsByTaskTypeId;
import com.zallador.sbpm.model.TaskType;
import com.zallador.sbpm.providers.ITaskCommentsProvider;
import com.zallador.sbpm.providers.impl.CommentsProvider;
import com.zallador.sbpm.providers.impl.ECPCommentsProvider;
import com.zallador.sbpm.providers.impl.TaskTypeProvider;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.ecp.EcpServer;

/**
 * Job 7: comments kept on the collaboration server (ECP) when the comments-source preference says so; task types
 * pushed to it as external items. ECPLinksProvider reads business.console.ecp.url once, so the server is started and
 * named before any ECP call of this JVM.
 */
class EcpCommentsTest
{
    /**
     * Started in start() and stopped in stop(); externalItems() shows what a task-type sync pushed
     * to it.
     */
    private static EcpServer ecp;
    /**
     * Directory id of ecAnn, the assignee of every task created here.
     */
    private static IThingID ann;
    /**
     * Chosen once from ecAnn's preference, so it must be set only after that preference is stored.
     */
    private static ITaskCommentsProvider comments;

    @BeforeAll
    static void start() throws Exception
    {
        BundleHost.start();
        ecp = EcpServer.start();
        // The base URL is known only once the server has started.
        System.setProperty("business.console.ecp.url", ecp.baseUrl());
        // ecBob is created only so that the edit test has a second user to refuse.
        ann = DirectoryStore.getInstance().addUser(null, "ecAnn", "Ann", "Ecp", "ecann@example.com");
        DirectoryStore.getInstance().addUser(null, "ecBob", "Bob", "Ecp", "ecbob@example.com");
        // ecShort is pushed inside its own test and ecLone is never pushed; the other three are
        // pushed below.
        for (String type : new String[] { "ecShort", "ecPaged", "ecStream", "ecLone", "ecEdit" })
        {
            CommentsFixture.taskType(type, "ecApp");
        }
        // The portlet default "TASKENGINE" is declared first so that the bundle stores "ECP" as a
        // single value; this must come before the provider is chosen on the next line.
        CommentsFixture.consolePreference("ecAnn", "commentsSource", "ECP", "TASKENGINE");
        comments = new CommentsProvider().getTaskCommentsProvider("ecAnn");
        // A return of 0 is what the sync gives on success here; without this push, comments on
        // tasks of these types would be refused.
        assertEquals(0, new TaskTypeProvider().syncTaskTypeWithECP(taskTypes("ecPaged", "ecStream", "ecEdit"), "ecAnn"));
    }

    @AfterAll
    static void stop()
    {
        // Clearing the property leaves no server URL for later tests in the same JVM.
        ecp.stop();
        System.clearProperty("business.console.ecp.url");
    }

    @BeforeEach
    void session()
    {
        // Every test acts in an ecAnn session, which endSession() below drops again.
        BundleHost.session("ecAnn");
    }

    @AfterEach
    void endSession()
    {
        CommentsFixture.endSession();
    }

    @Test
    void aTaskTypePushedToEcpTakesTheCommentsOfItsTasks() throws Exception
    {
        assertEquals(0, new TaskTypeProvider().syncTaskTypeWithECP(taskTypes("ecShort"), "ecAnn"));
        // The item is keyed by the type id, and its value is the type name ("ecShort name", built
        // by the fixture) joined to the app by '#'.
        assertEquals("ecShort name#ecApp", ecp.externalItems().get("ecShort"));

        // The ECP preference set in setup makes the factory hand back the ECP provider.
        assertInstanceOf(ECPCommentsProvider.class, comments);
        String task = task("ecShort", "ecAnn", ann, null);
        comments.addCommentToTask("ecAnn", comment(task, "kept on \"ECP\""));
        // ECP pages start at 0 here; the task-engine provider counts pages from 1.
        TaskCommentList list = comments.getTaskComments("ecAnn", Integer.parseInt(task), 0, 10);
        TaskComment kept = list.getTaskComments().iterator().next();
        assertEquals(list("kept on \"ECP\""), texts(list.getTaskComments()));
        // The display name comes back as the user id, not as the directory's first and last name.
        assertEquals("ecAnn", kept.getUserDisplayName());
        assertEquals(task, kept.getTaskId());

        // The comment passed is the one read back from the server, not the one that was added.
        comments.deleteComment("ecAnn", kept);
        assertTrue(comments.getTaskComments("ecAnn", Integer.parseInt(task), 0, 10).getTaskComments().isEmpty());
    }

    @Test
    void aCommentIsEditedByItsAuthorOnly() throws Exception
    {
        String task = task("ecEdit", "ecAnn", ann, null);
        comments.addCommentToTask("ecAnn", comment(task, "draft"));
        // Read back because the object built by comment() holds only a task id and text.
        TaskComment draft = comments.getTaskComments("ecAnn", Integer.parseInt(task), 0, 1).getTaskComments().iterator().next();

        draft.setText("final \"text\"");
        comments.updateComment("ecAnn", draft);
        draft.setText("sneaky");
        // The server refuses ecBob, and the failure arrives as a RuntimeException whose message
        // carries the HTTP status.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> comments.updateComment("ecBob", draft));
        assertTrue(refused.getMessage().contains("status=403"), refused.getMessage());
        // The refused "sneaky" text never reached the server, so ecAnn's edit is what remains.
        assertEquals(list("final \"text\""), texts(comments.getTaskComments("ecAnn", Integer.parseInt(task), 0, 10).getTaskComments()));
    }

    @Test
    void aTasksCommentsComeInPagesChainedByTheNextStartId() throws Exception
    {
        String task = task("ecPaged", "ecAnn", ann, null);
        for (String text : new String[] { "p1", "p2", "p3" })
        {
            comments.addCommentToTask("ecAnn", comment(task, text));
        }

        // Newest first with a page size of 2: p3 and p2 come first, and a non-zero next holds the
        // start id of the following page.
        TaskCommentList first = comments.getTaskComments("ecAnn", Integer.parseInt(task), 0, 2);
        assertEquals(list("p3", "p2"), texts(first.getTaskComments()));
        assertNotEquals(0, first.getNext());
        // Passing that next value as the start returns the last comment, p1; a next of 0 then
        // marks the end.
        TaskCommentList second = comments.getTaskComments("ecAnn", Integer.parseInt(task), first.getNext(), 2);
        assertEquals(list("p1"), texts(second.getTaskComments()));
        assertEquals(0, second.getNext());
    }

    @Test
    void streamsGroupTheActivitiesByTheirTaskTag() throws Exception
    {
        String one = task("ecStream", "ecAnn", ann, null);
        String two = task("ecStream", "ecAnn", ann, null);
        comments.addCommentToTask("ecAnn", comment(one, "one first"));
        comments.addCommentToTask("ecAnn", comment(two, "two first"));
        comments.addCommentToTask("ecAnn", comment(one, "one second"));

        // After comments on one, two, one, the group for task one comes first and lists its own
        // comments newest first.
        List<TaskCommentsByTaskTypeId> byType = new ArrayList<TaskCommentsByTaskTypeId>(
            comments.getCommentsByTaskTypeId("ecAnn", "ecStream", 0, 0).getTaskCommentsByTaskTypeId());
        assertEquals(list(one, two), taskIds(byType));
        assertEquals(list("one second", "one first"), texts(byType.get(0).getTaskComments()));

        List<TaskCommentsAll> all = new ArrayList<TaskCommentsAll>(
            comments.getTaskCommentsAll("ecAnn", 0, 0).getTaskCommentsAll());
        // getTaskCommentsAll covers every task of ecAnn, including other tests' tasks, so only the
        // first two groups are compared.
        assertEquals(list(one, two), taskIds(all).subList(0, 2));
        assertEquals(list("two first"), texts(all.get(1).getTaskComments()));
    }

    @Test
    void aCommentOnATaskWhoseTypeWasNeverPushedIsRefusedByEcp() throws Exception
    {
        String task = task("ecLone", "ecAnn", ann, null);
        // ecLone was never pushed, so the server answers 404 and the provider throws.
        RuntimeException refused = assertThrows(RuntimeException.class,
            () -> comments.addCommentToTask("ecAnn", comment(task, "lost")));
        assertTrue(refused.getMessage().contains("status=404"), refused.getMessage());
        // Nothing was stored for the refused comment.
        assertTrue(comments.getTaskComments("ecAnn", Integer.parseInt(task), 0, 10).getTaskComments().isEmpty());
    }

    /** The task types as the bundle's own TaskTypeProvider lists them. */
    private static List<TaskType> taskTypes(String... ids) throws Exception
    {
        // The bundle's own map is used so that sync receives TaskType objects as the bundle builds
        // them; an unknown id adds null.
        Map<String, TaskType> all = new TaskTypeProvider().getTaskTypeMap();
        List<TaskType> types = new ArrayList<TaskType>();
        for (String id : ids)
        {
            types.add(all.get(id));
        }
        return types;
    }
}
