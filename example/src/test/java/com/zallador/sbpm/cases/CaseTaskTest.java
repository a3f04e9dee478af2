/*
 * Checks the case task providers against an AgileApps replacement. On it, start defines a claims
 * type and a two-step Triage process, Assess then Settle, and makes bob and ann. Each test creates
 * its own claim, so one test's tasks do not appear in another's lists. Ann's session is bound
 * again before each test, and tests that act as bob switch to him and back. Tasks link to a claim
 * through a related_to value made of the case type, a colon and the record id, and their fields
 * are read back through their additional properties.
 */
package com.zallador.sbpm.cases;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.sbpm.model.CaseActivityComment;
import com.zallador.sbpm.model.CaseAttachment;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.CaseTask;
import com.zallador.sbpm.model.CaseTaskList;
import com.zallador.sbpm.model.InnerCaseField;
import com.zallador.sbpm.providers.impl.CaseActivityStreamProvider;
import com.zallador.sbpm.providers.impl.CaseInstanceProvider;
import com.zallador.sbpm.providers.impl.CaseTaskProvider;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.aa.AgileAppsServer;

/** Job 34: case tasks listed, read, added, updated, completed and deleted, with their comments and attachments. */
class CaseTaskTest
{
    private static final String CLAIMS = "c34Claims";
    private static final CaseTaskProvider TASKS = new CaseTaskProvider();
    private static AgileAppsServer aa;
    private static String ann;

    @BeforeAll
    static void start() throws Exception
    {
        aa = CaseServer.start();
        aa.defineCaseType(CLAIMS, "Claims", "Insurance");
        // Assess and Settle are the process steps; the test that starts the process expects an
        // open Assess task and, once that is completed, an open Settle task.
        aa.defineProcess(CLAIMS, "c34Triage", "Triage", true, "Assess", "Settle");
        CaseServer.user("c34bob");
        ann = CaseServer.user("c34ann");
    }

    @BeforeEach
    void asAnn()
    {
        CaseServer.as(ann);
    }

    @AfterAll
    static void stop() throws Exception
    {
        CaseServer.stop(aa);
    }

    @Test
    void taskAddedListedReadUpdatedAndDeleted() throws Exception
    {
        String claim = CaseServer.addCase(CLAIMS, ann, "subject", "Glass");
        TASKS.addCaseTask(ann, task("subject", "Call the client", "related_to", CLAIMS + ":" + claim));
        TASKS.addCaseTask(ann, task("subject", "Order glass", "related_to", CLAIMS + ":" + claim));
        // A null query holder lists every task of the claim, newest first.
        assertEquals(Arrays.asList("Order glass", "Call the client"), subjects(TASKS.getCaseTaskList(ann, CLAIMS, claim,
            null)));
        // Page 2 of size 1 holds the older task, while the total still counts both.
        CaseTaskList second = TASKS.getCaseTaskList(ann, CLAIMS, claim, new CaseSearchQueryHolder(1, 2, false, null));
        assertEquals(Arrays.asList("Call the client"), subjects(second));
        assertEquals(2, second.getTotalRecords());

        String call = (String) second.getCaseTasks().iterator().next().getAdditionalProperties().get("id");
        CaseTask read = TASKS.getCaseTaskDetails(ann, call);
        // related_to is read back as a map whose content is the claim id alone.
        assertEquals(claim, ((Map<?, ?>) read.getAdditionalProperties().get("related_to")).get("content"));
        // The update carries only status, and the read after it shows the change.
        TASKS.updateCaseTask(ann, call, task("status", "Completed"));
        assertEquals("Completed", TASKS.getCaseTaskDetails(ann, call).getAdditionalProperties().get("status"));

        TASKS.deleteCaseTask(ann, call);
        // After the delete, only the other task is left.
        assertEquals(Arrays.asList("Order glass"), subjects(TASKS.getCaseTaskList(ann, CLAIMS, claim, null)));
    }

    /**
     * Takes field names and values in turns; an odd number of arguments ends in
     * ArrayIndexOutOfBoundsException.
     */
    private static CaseTask task(String... fieldsAndValues)
    {
        CaseTask task = new CaseTask();
        for (int i = 0; i < fieldsAndValues.length; i += 2)
        {
            task.setAdditionalProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return task;
    }

    private static List<String> subjects(CaseTaskList list)
    {
        // Appending "" turns a missing subject into the text null rather than a null entry.
        return list.getCaseTasks().stream().map(t -> t.getAdditionalProperties().get("subject") + "")
            .collect(Collectors.toList());
    }

    @Test
    void completingAProcessTaskKeepsItsCommentAndOpensTheNextStep() throws Exception
    {
        String claim = CaseServer.addCase(CLAIMS, ann, "subject", "Roof");
        // Starting the process is expected to open the Assess task on the claim.
        new CaseInstanceProvider().startCaseProcess(CLAIMS, claim, "c34Triage", ann);
        String assess = openTask(claim, "Assess");
        // The last argument is the completion comment, which is expected to stay in the task's
        // activity stream.
        TASKS.completeCaseTask(ann, CLAIMS, claim, assess, "Looks fine");
        assertEquals("Completed", TASKS.getCaseTaskDetails(ann, assess).getAdditionalProperties().get("status"));
        assertEquals(Arrays.asList("Looks fine"), texts(TASKS.getCaseTaskActivityComment(ann, assess,
            new CaseSearchQueryHolder(10, 1, false, null)).getActivityCommentsList()));
        // openTask throws when no Settle task is open, so this call itself checks that the next
        // step opened.
        openTask(claim, "Settle");
    }

    private static String openTask(String claim, String subject) throws Exception
    {
        // Reads the whole list, unpaged, and returns the id of the first task with this subject
        // whose status is still Open.
        for (CaseTask task : TASKS.getCaseTaskList(ann, CLAIMS, claim, null).getCaseTasks())
        {
            Map<String, Object> fields = task.getAdditionalProperties();
            if (subject.equals(fields.get("subject")) && "Open".equals(fields.get("status")))
            {
                return (String) fields.get("id");
            }
        }
        throw new AssertionError("No open task " + subject);
    }

    private static List<String> texts(Collection<CaseActivityComment> comments)
    {
        return comments.stream().map(CaseActivityComment::getDescription).collect(Collectors.toList());
    }

    @Test
    void taskAttachmentsAndCommentsByCategoryAndByTheCallersOwn() throws Exception
    {
        String claim = CaseServer.addCase(CLAIMS, ann, "subject", "Water");
        TASKS.addCaseTask(ann, task("subject", "Dry the cellar", "related_to", CLAIMS + ":" + claim));
        String dry = (String) TASKS.getCaseTaskList(ann, CLAIMS, claim, null).getCaseTasks().iterator().next()
            .getAdditionalProperties().get("id");
        // Bob adds both attachments directly on the server; after.jpg is the newer one.
        aa.addAttachment("tasks", dry, "before.jpg", "image/jpeg", new byte[] {1}, "c34bob");
        aa.addAttachment("tasks", dry, "after.jpg", "image/jpeg", new byte[] {2}, "c34bob");
        // note takes the author as an argument, but the session bound to the thread must also be
        // that author's, hence the switch to bob and back.
        note(ann, dry, "Pump ordered");
        CaseServer.as("c34bob");
        note("c34bob", dry, "Pump delivered");
        CaseServer.as(ann);

        // Page 2 of size 1 of the attachments holds the older one, before.jpg.
        CaseAttachment second = TASKS.getCaseAttachmentsList(ann, dry, new CaseSearchQueryHolder(1, 2, false, null))
            .getCaseAttachments().iterator().next();
        assertEquals("before.jpg", second.getName());
        // With the keyword 18 the stream holds only the two attachment entries, newest first; with
        // mine it holds only ann's own note.
        assertEquals(Arrays.asList("Attached after.jpg", "Attached before.jpg"), texts(TASKS.getCaseTaskActivityComment(
            ann, dry, new CaseSearchQueryHolder(10, 1, false, "18")).getActivityCommentsList()));
        assertEquals(Arrays.asList("Pump ordered"), texts(TASKS.getCaseTaskActivityComment(ann, dry,
            new CaseSearchQueryHolder(10, 1, false, "mine")).getActivityCommentsList()));
        // With no query holder, all four entries come back: two attachments and two notes.
        assertEquals(4, TASKS.getCaseTaskActivityComment(ann, dry, null).getActivityCommentsList().size());
    }

    /**
     * Builds a note on a task, with category content 29 and a related_to typed tasks that holds
     * the task id.
     */
    private static void note(String user, String taskId, String text) throws Exception
    {
        CaseActivityComment note = new CaseActivityComment();
        note.setDescription(text);
        InnerCaseField category = new InnerCaseField();
        category.setContent("29");
        note.setCategory(category);
        InnerCaseField relatedTo = new InnerCaseField();
        relatedTo.setTypeAttribute("tasks");
        relatedTo.setContent(taskId);
        note.setRelatedTo(relatedTo);
        new CaseActivityStreamProvider().addCaseNote(note, user);
    }
}
