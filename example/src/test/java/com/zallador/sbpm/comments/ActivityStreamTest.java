/*
 * Checks ActivityStreamProvider on three paths. The first is this server's local task engine. The
 * second is a remote task engine, chosen per user by the TEUrl and TESource preferences. The third
 * is the stream of all, which also takes in case containers. start makes four users and three
 * local task types, loads the IntegrationServer test server with two remote tasks and timed
 * comments, and points ann and cid at it with different sources and dan at a port nothing listens
 * on. Each test opens a console session for its user, and endSession runs after each one.
 */
package com.zallador.sbpm.comments;

import static com.zallador.sbpm.comments.CommentsFixture.commentTexts;
import static com.zallador.sbpm.comments.CommentsFixture.container;
import static com.zallador.sbpm.comments.CommentsFixture.ids;
import static com.zallador.sbpm.comments.CommentsFixture.list;
import static com.zallador.sbpm.comments.CommentsFixture.task;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.BundleHost;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Case;
import com.zallador.sbpm.model.activitystream.CommentsCategory;
import com.zallador.sbpm.model.activitystream.CommentsContainer;
import com.zallador.sbpm.providers.IActivityStreamProvider;
import com.zallador.sbpm.providers.impl.ActivityStreamProvider;
import com.zallador.sbpm.providers.impl.CaseInstanceProvider;
import com.zallador.sbpm.providers.impl.TaskCommentsProvider;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.aa.AgileAppsServer;
import standin.is.IntegrationServer;

/**
 * Job 8: activity streams. The "local" calls read and write this server's task engine (MWS stand-in); the others ask
 * the task engine named by the preferences TEUrl/TESource over HTTP (the IntegrationServer stand-in serves both the
 * /rest/bc and the /bc resources). The case branches belong to the case jobs; only the stream of all, which merges the
 * task engine's containers with those of an AgileApps replacement, is taken here.
 */
class ActivityStreamTest
{
    private static final IActivityStreamProvider STREAM = new ActivityStreamProvider();
    private static IntegrationServer engine;
    /**
     * The directory ids of ann and bob, passed to the fixture as the assignees of the tasks it
     * makes.
     */
    private static IThingID ann;
    private static IThingID bob;

    @BeforeAll
    static void start() throws Exception
    {
        BundleHost.start();
        ann = DirectoryStore.getInstance().addUser(null, "asAnn", "Ann", "Stream", "asann@example.com");
        bob = DirectoryStore.getInstance().addUser(null, "asBob", "Bob", "Stream", "asbob@example.com");
        DirectoryStore.getInstance().addUser(null, "asCid", "Cid", "Stream", "ascid@example.com");
        DirectoryStore.getInstance().addUser(null, "asDan", "Dan", "Stream", "asdan@example.com");
        // Three local task types of the application asApp; asAll and asProcess are each used by
        // only one test, so their streams hold only that test's tasks.
        for (String type : new String[] { "asType", "asAll", "asProcess" })
        {
            CommentsFixture.taskType(type, "asApp");
        }

        engine = IntegrationServer.start();
        engine.addTaskType("asRemote", "Remote type", "remoteApp", "a remote task type");
        // r1 has the process model asModel and r2 has none, which lets the process stream by
        // asModel tell them apart.
        engine.addTask("r1", "asRemote", "Remote one", "asModel");
        engine.addTask("r2", "asRemote", "Remote two", null);
        // By their times, r1's second comment is newest, then r2's comment, then r1's first.
        engine.addComment("r1", "asAnn", "r1 old", 1000L);
        engine.addComment("r1", "asOther", "r1 new", 3000L);
        engine.addComment("r2", "asAnn", "r2 only", 2000L);
        // Ann reaches the engine as an MWS source and cid as an IS source, so each path of the
        // engine is taken by one user.
        CommentsFixture.preference("asAnn", "TEUrl", engine.url());
        CommentsFixture.preference("asAnn", "TESource", "MWS");
        CommentsFixture.preference("asCid", "TEUrl", engine.url());
        CommentsFixture.preference("asCid", "TESource", "IS");
        // The socket takes a free loopback port and is closed at once, so dan's TEUrl names a port
        // with no listener, for the unreachable case.
        try (ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
        {
            CommentsFixture.preference("asDan", "TEUrl", "http://127.0.0.1:" + closed.getLocalPort());
        }
        CommentsFixture.preference("asDan", "TESource", "MWS");
    }

    @AfterAll
    static void stop()
    {
        engine.stop();
    }

    @AfterEach
    void endSession()
    {
        CommentsFixture.endSession();
    }

    @Test
    void localCommentsShowInTheTaskStreamAndInTheTasksOwnStream() throws Exception
    {
        BundleHost.session("asAnn");
        String task = task("asType", "asAnn", ann, null);
        // Two comments are added in turn, and the stream lists them newest first.
        STREAM.addCommentsToLocalTasks("asAnn", container(task, "text", "first"));
        STREAM.addCommentsToLocalTasks("asAnn", container(task, "text", "second"));

        CommentsContainer stream = STREAM.getLocalActivityStream("asAnn", "task", "asType", 5, 5)
            .getCommentsContainerAll().iterator().next();
        assertEquals(task, stream.getId());
        assertEquals(CommentsCategory.task, stream.getCommentsCategory());
        // The type name is read from the local task type: asType client.
        assertEquals("asType client", stream.getTypeName());
        assertEquals(list("second", "first"), commentTexts(stream));
        // The last argument caps the comments per container, so 1 leaves only the newest.
        assertEquals(list("second"), commentTexts(STREAM.getLocalCommentsByContainerID("asAnn", "task", task, 1)));
    }

    @Test
    void theLocalStreamOfAllTasksLimitsTasksAndCommentsPerTask() throws Exception
    {
        BundleHost.session("asAnn");
        String older = task("asAll", "asAnn", ann, null);
        String newer = task("asAll", "asAnn", ann, null);
        STREAM.addCommentsToLocalTasks("asAnn", container(older, "text", "older"));
        STREAM.addCommentsToLocalTasks("asAnn", container(newer, "text", "newer one"));
        STREAM.addCommentsToLocalTasks("asAnn", container(newer, "text", "newer two"));

        List<CommentsContainer> all = new ArrayList<CommentsContainer>(
            STREAM.getLocalActivityStream("asAnn", "all", null, 1, 1).getCommentsContainerAll());
        assertEquals(list(newer), ids(all));
        assertEquals(list("newer two"), commentTexts(all.get(0)));
        // The local stream gives null for the process category.
        assertNull(STREAM.getLocalActivityStream("asAnn", "process", "asAll", 1, 1));
    }

    @Test
    void onlyUsersWhoMayWorkOnTheTaskAddOrDeleteLocalComments() throws Exception
    {
        BundleHost.session("asBob");
        // The task is ann's while bob's session is open. Adding as bob fails, and deleting ann's
        // comment as bob fails with an access message and leaves the count at 1.
        String task = task("asType", "asAnn", ann, null);
        STREAM.addCommentsToLocalTasks("asAnn", container(task, "text", "ann's"));
        String annComment = new TaskCommentsProvider().getTaskComments("asAnn", Integer.parseInt(task), 1, 1)
            .getTaskComments().iterator().next().getID();

        assertThrows(BCLocalizedException.class,
            () -> STREAM.addCommentsToLocalTasks("asBob", container(task, "text", "bob's")));
        SbpmException denied = assertThrows(SbpmException.class,
            () -> STREAM.deleteCommentsFromLocalTasks("asBob", container(task, "commentid", annComment)));
        assertEquals("Delete access is denied: asBob.", denied.getMessage());
        // Counts come back as strings.
        assertEquals("1", new TaskCommentsProvider().getTaskCommentsCount(task));

        // Ann, who may work on the task, can delete her own comment.
        STREAM.deleteCommentsFromLocalTasks("asAnn", container(task, "commentid", annComment));
        assertEquals("0", new TaskCommentsProvider().getTaskCommentsCount(task));
    }

    @Test
    void theProcessStreamHoldsTheCommentsOfItsTasksThatTheUserMaySee() throws Exception
    {
        BundleHost.session("asAnn");
        // Two tasks share the model asLocalModel, one ann's and one bob's; a third task uses
        // another model.
        String annTask = task("asProcess", "asAnn", ann, "asLocalModel");
        String bobTask = task("asProcess", "asBob", bob, "asLocalModel");
        String otherModel = task("asProcess", "asAnn", ann, "asOtherModel");
        STREAM.addCommentsToLocalTasks("asAnn", container(annTask, "text", "in the process"));
        STREAM.addCommentsToLocalTasks("asBob", container(bobTask, "text", "bob's, same process"));
        STREAM.addCommentsToLocalTasks("asAnn", container(otherModel, "text", "another process"));

        List<CommentsContainer> process = new ArrayList<CommentsContainer>(
            STREAM.getCommentsByProcessType("asLocalModel", "asAnn", 5, 5).getCommentsContainerAll());
        // Only ann's task of that model is in her process stream: bob's is outside what she may
        // see, and the third is of another model.
        assertEquals(list(annTask), ids(process));
        assertEquals(list("in the process"), commentTexts(process.get(0)));
        // Each container carries the process model id and the task's application name in its
        // additional properties.
        assertEquals("asLocalModel", process.get(0).getAdditionalProperties().get("ProcessModelId"));
        assertEquals("asApp", process.get(0).getAdditionalProperties().get("taskAppName"));
    }

    @Test
    void theConfiguredTaskEngineStreamsByTypeProcessAndTask() throws Exception
    {
        BundleHost.session("asAnn");
        List<CommentsContainer> byType = new ArrayList<CommentsContainer>(
            STREAM.getCommentsByContainerType("asAnn", "task", "asRemote", 2, 1).getCommentsContainerAll());
        assertEquals(list("r1", "r2"), ids(byType));
        assertEquals(list("r1 new"), commentTexts(byType.get(0)));
        assertEquals("Remote type", byType.get(0).getTypeName());

        // The stream of all, limited to 1 task, is expected to hold r1; the process stream of
        // asModel holds r1 alone, since r2 has no model.
        assertEquals(list("r1"), ids(STREAM.getCommentsByContainerType("asAnn", "all", "-", 1, 1)
            .getCommentsContainerAll()));
        assertEquals(list("r1"), ids(STREAM.getCommentsByContainerType("asAnn", "process", "asModel", 5, 5)
            .getCommentsContainerAll()));
        // For ann, the local call by type also yields the remote tasks.
        assertEquals(list("r1", "r2"), ids(STREAM.getLocalCommentsByContainerType("asAnn", "task", "asRemote", 2, 5)
            .getCommentsContainerAll()));
        // A task's own stream lists its comments newest first.
        assertEquals(list("r1 new", "r1 old"), commentTexts(STREAM.getCommentsByContainerID("asAnn", "task", "r1", 5)));
    }

    @Test
    void theStreamOfAllWithCasesHoldsAsManyContainersAsAsked() throws Exception
    {
        BundleHost.session("asAnn");
        // Counts the task containers first, so the check below holds whatever other tests have
        // added.
        int tasks = STREAM.getCommentsByContainerType("asAnn", "all", "-", 50, 1).getCommentsContainerAll().size();
        AgileAppsServer cases = AgileAppsServer.start();
        try
        {
            // Points the console's AgileAppsURL at the replacement for this test alone; finally
            // sets it back to empty and stops the server.
            CommentsFixture.consolePreference("Administrator", "AgileAppsURL", cases.url(), "");
            cases.defineCaseType("asCases", "Cases", "asApp");
            for (String subject : new String[] { "one", "two" })
            {
                Case record = new Case();
                record.setCaseTypeID("asCases");
                record.setAdditionalProperty("subject", subject);
                // The container id is the new record's id, and it is marked as a case comment of
                // the type asCases.
                CommentsContainer note = container(new CaseInstanceProvider().addCaseRecord(record, "asAnn").getId(),
                    "text", "case " + subject);
                note.setCommentsCategory(CommentsCategory.CASE);
                note.setTypeId("asCases");
                STREAM.addComment("asAnn", note);
            }
            // Asked for tasks + 2 containers, the stream of all is expected to hold exactly that
            // many: the task containers plus the two cases.
            assertEquals(tasks + 2, STREAM.getCommentsByContainerType("asAnn", "all", "-", tasks + 2, 1)
                .getCommentsContainerAll().size());
        }
        finally
        {
            CommentsFixture.consolePreference("Administrator", "AgileAppsURL", "", "");
            cases.stop();
        }
    }

    @Test
    void commentsAreAddedToTheConfiguredTaskEngineAndOnlyTheAuthorDeletesThem() throws Exception
    {
        BundleHost.session("asAnn");
        engine.addTask("r3", "asRemote", "Remote three", null);
        engine.addComment("r3", "asOther", "not ann's", 1000L);
        // The comment added through the console is expected as the engine's first comment, with
        // ann as its user.
        STREAM.addComment("asAnn", container("r3", "text", "from the console"));
        Map<String, Object> added = engine.comments("r3").get(0);
        assertEquals("from the console", added.get("text"));
        assertEquals("asAnn", added.get("userID"));

        // Deleting another user's comment fails, while deleting ann's own succeeds and leaves only
        // the other.
        assertThrows(SbpmException.class, () -> STREAM.deleteComment("asAnn",
            container("r3", "commentid", engine.comments("r3").get(1).get("id"))));
        STREAM.deleteComment("asAnn", container("r3", "commentid", added.get("id")));
        assertEquals(list("not ann's"), remoteTexts("r3"));

        // An unknown task makes the add fail with a message that names the task.
        BCLocalizedException unknown = assertThrows(BCLocalizedException.class,
            () -> STREAM.addComment("asAnn", container("r404", "text", "nowhere")));
        assertEquals("The comment on task r404 could not be saved.", unknown.getMessage());
    }

    @Test
    void anIsTaskEngineIsReachedOnItsBcPaths() throws Exception
    {
        // Cid's TESource is IS, so these calls go over the engine's /bc paths; adding, reading and
        // deleting all work there.
        BundleHost.session("asCid");
        engine.addTask("r4", "asRemote", "Remote four", null);
        STREAM.addComment("asCid", container("r4", "text", "through IS"));
        assertEquals(list("through IS"), commentTexts(STREAM.getCommentsByContainerType("asCid", "task", "asRemote", 1, 1)
            .getCommentsContainerAll().iterator().next()));

        STREAM.deleteComment("asCid", container("r4", "commentid", engine.comments("r4").get(0).get("id")));
        assertTrue(engine.comments("r4").isEmpty());
    }

    @Test
    void aTaskEngineWithoutItsRuntimeGivesNothingAndAnUnreachableOneFails() throws Exception
    {
        BundleHost.session("asAnn");
        // Without the TaskEngineRuntime product, the engine's stream is empty and a task's stream
        // is null; finally puts the product back for the other tests.
        engine.removeProduct("TaskEngineRuntime");
        try
        {
            assertTrue(STREAM.getCommentsByContainerType("asAnn", "task", "asRemote", 5, 5)
                .getCommentsContainerAll().isEmpty());
            assertNull(STREAM.getCommentsByContainerID("asAnn", "task", "r1", 5));
        }
        finally
        {
            engine.addProduct("TaskEngineRuntime", "TER", "10.15");
        }

        // Dan's engine URL has no listener, so the call fails with a message that starts as
        // checked below.
        SbpmException unreachable = assertThrows(SbpmException.class,
            () -> STREAM.getCommentsByContainerType("asDan", "task", "asRemote", 5, 5));
        assertTrue(unreachable.getMessage().startsWith("The task engine is not reachable"), unreachable.getMessage());
    }

    /**
     * Collects the texts of the engine's stored comments on a task, in the engine's order.
     */
    private static List<String> remoteTexts(String taskId)
    {
        List<String> texts = new ArrayList<String>();
        for (Map<String, Object> comment : engine.comments(taskId))
        {
            texts.add((String) comment.get("text"));
        }
        return texts;
    }
}
