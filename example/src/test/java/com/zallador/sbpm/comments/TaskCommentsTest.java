/*
 * Checks the task-engine provider, which a user gets when their comments-source preference is not
 * "ECP": adding, listing, counting, editing and deleting comments, plus attachments and the
 * activity streams grouped per task. Setup creates three users and three task types, and tcAnn,
 * who has no preference, gives the provider that every test shares. Pages here count from 1, and
 * page 0 yields nothing. Attachments are added through attach(), which writes a file into the temp
 * directory and posts a comment carrying it.
 */
package com.zallador.sbpm.comments;

import static com.zallador.sbpm.comments.CommentsFixture.comment;
import static com.zallador.sbpm.comments.CommentsFixture.list;
import static com.zallador.sbpm.comments.CommentsFixture.task;
import static com.zallador.sbpm.comments.CommentsFixture.taskIds;
import static com.zallador.sbpm.comments.CommentsFixture.texts;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.sbpm.BundleHost;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.factory.TaskCommentsProviderFactory;
import com.zallador.sbpm.model.TaskAttachmentList;
import com.zallador.sbpm.model.TaskComment;
import com.zallador.sbpm.model.TaskCommentList;
import com.zallador.sbpm.model.TaskCommentsAll;
import com.zallador.sbpm.model.TaskCommentsByTaskTypeId;
import com.zallador.sbpm.model.activitystream.TaskAttachment;
import com.zallador.sbpm.providers.ITaskCommentsProvider;
import com.zallador.sbpm.providers.impl.CommentsProvider;
import com.zallador.sbpm.providers.impl.ECPCommentsProvider;
import com.zallador.sbpm.providers.impl.TaskCommentsProvider;
import com.webmethods.caf.faces.data.task.TaskCommentsListProvider;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 6: task comments and their attachments kept by the task engine (MWS), through the comments-source factory. */
class TaskCommentsTest
{
    /**
     * Directory ids used as task assignees; ann owns most tasks, and bob owns the task in the
     * access test.
     */
    private static IThingID ann;
    private static IThingID bob;
    /**
     * Chosen for tcAnn, who has no comments-source preference.
     */
    private static ITaskCommentsProvider comments;

    /**
     * JUnit creates this directory once for the class; attach() writes its files here.
     */
    @TempDir
    static File files;

    @BeforeAll
    static void start() throws Exception
    {
        BundleHost.start();
        ann = DirectoryStore.getInstance().addUser(null, "tcAnn", "Ann", "Comments", "tcann@example.com");
        bob = DirectoryStore.getInstance().addUser(null, "tcBob", "Bob", "Comments", "tcbob@example.com");
        // tcCid exists only to carry the ECP preference, so tcAnn's provider stays the task-engine
        // one.
        DirectoryStore.getInstance().addUser(null, "tcCid", "Cid", "Comments", "tccid@example.com");
        for (String type : new String[] { "tcType", "tcTypeC", "tcTypeD" })
        {
            CommentsFixture.taskType(type, "tcApp");
        }
        comments = new CommentsProvider().getTaskCommentsProvider("tcAnn");
    }

    @Test
    void commentsOfATaskAreAddedListedCountedAndDeleted() throws Exception
    {
        assertInstanceOf(TaskCommentsProvider.class, comments);
        String task = task("tcType", "tcAnn", ann, null);
        comments.addCommentToTask("tcAnn", comment(task, "first"));
        comments.addCommentToTask("tcAnn", comment(task, "second"));

        // Page 1 of size 10 returns both comments newest first; the total counts every comment on
        // the task.
        TaskCommentList list = comments.getTaskComments("tcAnn", Integer.parseInt(task), 1, 10);
        assertEquals(list("second", "first"), texts(list.getTaskComments()));
        assertEquals(2, list.getTotalComments());
        TaskComment newest = list.getTaskComments().iterator().next();
        assertEquals("tcAnn", newest.getUserID());
        // Unlike ECP, the display name is built from the directory's first and last name.
        assertEquals("Ann Comments", newest.getUserDisplayName());
        assertEquals(task, newest.getTaskId());
        assertEquals(list("second", "first"), texts(comments.getTaskCommentsByTaskId(task).getTaskComments()));

        comments.deleteComment("tcAnn", newest);
        // The count comes back as a String: two comments minus the deleted one gives "1".
        assertEquals("1", comments.getTaskCommentsCount(task));
    }

    @Test
    void aCommentIsEditedByAUserOfTheTaskAndNotByOthers() throws Exception
    {
        String task = task("tcType", "tcAnn", ann, null);
        comments.addCommentToTask("tcAnn", comment(task, "draft"));
        // Page 1 of size 1 holds only the newest comment.
        TaskComment draft = comments.getTaskComments("tcAnn", Integer.parseInt(task), 1, 1).getTaskComments().iterator().next();

        draft.setText("final");
        comments.updateComment("tcAnn", draft);
        draft.setText("sneaky");
        // tcBob is neither the creator nor the assignee of the task, so the update fails with this
        // localized message.
        assertEquals("Write access is denied: tcBob.",
            assertThrows(BCLocalizedException.class, () -> comments.updateComment("tcBob", draft)).getMessage());
        assertEquals(list("final"), texts(comments.getTaskComments("tcAnn", Integer.parseInt(task), 1, 10).getTaskComments()));
    }

    @Test
    void theSourcePreferenceChoosesTheProviderAndAnythingElseMeansTheTaskEngine() throws Exception
    {
        CommentsFixture.consolePreference("tcCid", "commentsSource", "ECP", "TASKENGINE");
        // Only tcCid has the ECP preference, so only tcCid gets the ECP provider.
        assertInstanceOf(ECPCommentsProvider.class, new CommentsProvider().getTaskCommentsProvider("tcCid"));
        assertInstanceOf(TaskCommentsProvider.class, TaskCommentsProviderFactory.getTaskCommentsProvider("TASKENGINE"));
        // Only the exact "ECP" selects ECP; the lower-case form and null both give the task-engine
        // provider, as "TASKENGINE" does.
        assertInstanceOf(TaskCommentsProvider.class, TaskCommentsProviderFactory.getTaskCommentsProvider("ecp"));
        assertInstanceOf(TaskCommentsProvider.class, TaskCommentsProviderFactory.getTaskCommentsProvider(null));
    }

    @Test
    void commentsAndAttachmentsComeInPagesAndPageZeroGivesNone() throws Exception
    {
        String task = task("tcType", "tcAnn", ann, null);
        comments.addCommentToTask("tcAnn", comment(task, "c1"));
        // Each attachment is added with its own comment, so the task ends up with three comments.
        attach(task, "c2", "a.txt", "alpha");
        attach(task, "c3", "b.txt", "bravo!");

        // Newest first, the pages of size 2 are [c3, c2] and [c1], so page 2 holds only c1 while
        // the total stays 3.
        TaskCommentList second = comments.getTaskComments("tcAnn", Integer.parseInt(task), 2, 2);
        assertEquals(list("c1"), texts(second.getTaskComments()));
        assertEquals(3, second.getTotalComments());

        // Page 1 of size 1 holds the newest attachment, b.txt, and the count reports both.
        TaskAttachmentList first = comments.getAllTaskAttachments(task, 1, 1);
        assertEquals(2, first.getAttachmentCount());
        TaskAttachment newest = first.getTaskAttachments().iterator().next();
        assertEquals(1, first.getTaskAttachments().size());
        assertEquals("b.txt", newest.getFileName());
        assertEquals("text/plain", newest.getContentType());
        // 6 is the UTF-8 byte length of "bravo!".
        assertEquals(6, newest.getContentLength());

        // Page 0 gives a null comment list but a non-null attachment list with null attachments.
        assertNull(comments.getTaskComments("tcAnn", Integer.parseInt(task), 0, 2));
        assertNull(comments.getAllTaskAttachments(task, 0, 2).getTaskAttachments());
    }

    @Test
    void attachmentsAreDeletedWithoutTheirCommentAndAnEmptyIdIsRefused() throws Exception
    {
        String task = task("tcType", "tcAnn", ann, null);
        attach(task, "see file", "plan.txt", "plan");
        String attachment = comments.getAllTaskAttachments(task, 1, 10).getTaskAttachments().iterator().next().getId();
        // The comment that carried the file lists the same attachment in its attachments array.
        TaskAttachment ofComment = comments.getTaskComments("tcAnn", Integer.parseInt(task), 1, 1).getTaskComments()
            .iterator().next().getAttachments()[0];
        // 4L is the UTF-8 byte length of "plan".
        assertEquals(Arrays.asList(attachment, "plan.txt", "text/plain", 4L),
            Arrays.asList(ofComment.getId(), ofComment.getFileName(), ofComment.getContentType(), ofComment.getContentLength()));

        // Deleting the attachment leaves its comment, so the counts become "0" and "1".
        comments.deleteTaskAttachments("tcAnn", attachment);
        assertEquals("0", comments.getAllTaskAttachmentsCount(task));
        assertEquals("1", comments.getTaskCommentsCount(task));

        // An empty id fails when the comment's attachments are read.
        SbpmException empty = assertThrows(SbpmException.class, () -> comments.deleteTaskAttachments("tcAnn", ""));
        assertEquals("The attachments of the comment could not be read.", empty.getMessage());
    }

    @Test
    void deletingAnAttachmentThatIsAlreadyGoneIsReportedAsAFailure() throws Exception
    {
        String task = task("tcType", "tcAnn", ann, null);
        attach(task, "old plan", "old.txt", "old");
        String attachment = comments.getAllTaskAttachments(task, 1, 10).getTaskAttachments().iterator().next().getId();
        comments.deleteTaskAttachments("tcAnn", attachment);

        // A second delete of the same id throws, because the attachment is already gone.
        assertThrows(SbpmException.class, () -> comments.deleteTaskAttachments("tcAnn", attachment));
    }

    @Test
    void onlyUsersWhoMayWorkOnTheTaskSeeAddOrDeleteItsComments() throws Exception
    {
        String annTask = task("tcType", "tcAnn", ann, null);
        String bobTask = task("tcType", "tcBob", bob, null);
        comments.addCommentToTask("tcAnn", comment(annTask, "ann's"));
        comments.addCommentToTask("tcBob", comment(bobTask, "bob's"));
        TaskComment annComment = comments.getTaskComments("tcAnn", Integer.parseInt(annTask), 1, 1)
            .getTaskComments().iterator().next();

        // Given both task ids, tcBob sees only the comments on his own task.
        TaskCommentList seenByBob = comments.getTaskComments("tcBob",
            Arrays.asList(Integer.valueOf(annTask), Integer.valueOf(bobTask)), 1, 10);
        assertEquals(list("bob's"), texts(seenByBob.getTaskComments()));
        // tcBob's stream leaves out the task he may not work on.
        assertFalse(taskIds(comments.getTaskCommentsAll("tcBob", 0, 0).getTaskCommentsAll()).contains(annTask));
        assertEquals("You are not allowed to comment on this task.", assertThrows(BCLocalizedException.class,
            () -> comments.addCommentToTask("tcBob", comment(annTask, "sneaky"))).getMessage());
        // tcBob may not delete ann's comment either.
        assertThrows(BCLocalizedException.class, () -> comments.deleteComment("tcBob", annComment));

        // Administrator can read the task, and it shows that none of tcBob's refused attempts
        // changed its comments.
        assertEquals(list("ann's"),
            texts(comments.getTaskComments("Administrator", Integer.parseInt(annTask), 1, 10).getTaskComments()));
    }

    @Test
    void streamsGroupCommentsPerTaskNewestFirstAndFilterByTaskType() throws Exception
    {
        String c1 = task("tcTypeC", "tcAnn", ann, null);
        String c2 = task("tcTypeC", "tcAnn", ann, null);
        String d = task("tcTypeD", "tcAnn", ann, null);
        comments.addCommentToTask("tcAnn", comment(c1, "c1 one"));
        comments.addCommentToTask("tcAnn", comment(c1, "c1 two"));
        comments.addCommentToTask("tcAnn", comment(d, "d one"));
        comments.addCommentToTask("tcAnn", comment(c2, "c2 one"));

        // Groups come newest activity first: c2 was commented last, so it comes before c1, and
        // task d of the other type is left out; with 0 and 1, each group holds one comment.
        List<TaskCommentsByTaskTypeId> byType = new ArrayList<TaskCommentsByTaskTypeId>(
            comments.getCommentsByTaskTypeId("tcAnn", "tcTypeC", 0, 1).getTaskCommentsByTaskTypeId());
        assertEquals(list(c2, c1), taskIds(byType));
        assertEquals(list("c1 two"), texts(byType.get(1).getTaskComments()));
        // The type name reported is the task type's client name from the fixture, not its plain
        // name.
        assertEquals("tcTypeC client", byType.get(1).getTaskTypeName());
        assertEquals("tcApp", byType.get(1).getTaskAppName());
        // The five-argument overload, called with 1, 2 and 0, returns only c1's group, with both
        // of its comments newest first.
        List<TaskCommentsByTaskTypeId> secondTask = new ArrayList<TaskCommentsByTaskTypeId>(
            comments.getCommentsByTaskTypeId("tcAnn", "tcTypeC", 1, 2, 0).getTaskCommentsByTaskTypeId());
        assertEquals(list("c1 two", "c1 one"), texts(secondTask.get(0).getTaskComments()));
        assertEquals(1, secondTask.size());

        // By latest comment the tasks rank c2, d, c1; called with 2 and 1, only the first two
        // groups come back, each with one comment.
        List<TaskCommentsAll> all = new ArrayList<TaskCommentsAll>(
            comments.getTaskCommentsAll("tcAnn", 2, 1).getTaskCommentsAll());
        assertEquals(list(c2, d), taskIds(all));
        assertEquals(list("d one"), texts(all.get(1).getTaskComments()));
    }

    /**
     * Writes the content to a temp file and posts a comment carrying it, as tcAnn, on the given
     * task.
     */
    private static void attach(String task, String text, String name, String content) throws Exception
    {
        File file = new File(files, name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        TaskCommentsListProvider host = new TaskCommentsListProvider("tcAnn");
        // The task id is set as the container before the comment is added.
        host.setContainerID(task);
        host.addComment(text, false, file);
    }
}
