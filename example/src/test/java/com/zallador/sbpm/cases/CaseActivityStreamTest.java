/*
 * Checks case activity through CaseActivityStreamProvider against a case server started for this
 * class. Notes written with addCaseNote are read back as paged history of one record, of a case
 * type and of all cases, filtered by category or by the caller's own entries, and grouped by case.
 * Other tests cover the case and case-task branches of ActivityStreamProvider, a stream that
 * merges task-engine comments with case notes, mails caught by GreenMail, and attachments that are
 * uploaded, listed, downloaded and mailed. Fixtures built once in start are shared by all tests.
 * CaseServer.as switches the acting user, and asAnn resets it to ann before each test.
 */
package com.zallador.sbpm.cases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.CaseActivityComment;
import com.zallador.sbpm.model.CaseAttachment;
import com.zallador.sbpm.model.CaseCommentsList;
import com.zallador.sbpm.model.CaseHourLog;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.CaseTask;
import com.zallador.sbpm.model.InnerCaseField;
import com.zallador.sbpm.model.UserPreferenceInput;
import com.zallador.sbpm.model.activitystream.Comment;
import com.zallador.sbpm.model.activitystream.CommentsCategory;
import com.zallador.sbpm.model.activitystream.CommentsContainer;
import com.zallador.sbpm.providers.impl.ActivityStreamProvider;
import com.zallador.sbpm.providers.impl.CaseActivityStreamProvider;
import com.zallador.sbpm.providers.impl.CaseInstanceProvider;
import com.zallador.sbpm.providers.impl.CaseTaskProvider;
import com.zallador.sbpm.providers.impl.UserPreferencesProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import standin.aa.AgileAppsServer;
import standin.is.IntegrationServer;

/**
 * Job 35: case activity (history paged, in total and grouped by case; notes, hours logged, e-mail comments) and the
 * case branch of ActivityStreamProvider; attachments uploaded and mailed, mail notes.
 */
class CaseActivityStreamTest
{
    private static final String CLAIMS = "c35Claims";
    /**
     * A single provider is shared by the tests and the helpers; each call takes the acting user as
     * an argument.
     */
    private static final CaseActivityStreamProvider ACTIVITY = new CaseActivityStreamProvider();
    private static AgileAppsServer aa;
    /**
     * ann holds the user name returned by CaseServer.user; claim and otherClaim hold the record
     * ids of two Claims cases built in start.
     */
    private static String ann;
    private static String claim;
    private static String otherClaim;

    @BeforeAll
    static void start() throws Exception
    {
        // The order of steps here fixes the history that tests expect newest first. On claim the
        // attachment by c35bob comes first, then ann's note, then bob's, giving "Visited the
        // site", "Called the client", "Attached scan.pdf".
        aa = CaseServer.start();
        aa.defineCaseType(CLAIMS, "Claims", "Insurance");
        aa.defineCaseType("c35Orders", "Orders", "Sales");
        aa.defineCaseType("c35Repairs", "Repairs", "Insurance");
        CaseServer.user("c35bob");
        ann = CaseServer.user("c35ann");
        claim = CaseServer.addCase(CLAIMS, ann, "subject", "Hail");
        // This attachment appears in the history as "Attached scan.pdf". Filtering by "18" returns
        // only this entry, while "29" leaves out every "Attached" entry.
        aa.addAttachment(CLAIMS, claim, "scan.pdf", "application/pdf", new byte[] {1}, "c35bob");
        note(ann, CLAIMS, claim, "Called the client");
        // The note is written with bob as the acting user so that the "mine" filter can tell his
        // entries from ann's.
        CaseServer.as("c35bob");
        note("c35bob", CLAIMS, claim, "Visited the site");
        CaseServer.as(ann);
        // otherClaim and its note are created after every note on claim, so "Storm claim opened"
        // is the newest entry of the Claims type.
        otherClaim = CaseServer.addCase(CLAIMS, ann, "subject", "Storm");
        note(ann, CLAIMS, otherClaim, "Storm claim opened");
        // A note on a second case type, so that the history of all cases spans more than Claims.
        note(ann, "c35Orders", CaseServer.addCase("c35Orders", ann, "subject", "Roof tiles"), "Tiles ordered");
    }

    @BeforeEach
    void asAnn()
    {
        // Some tests switch to c35bob, so resetting here makes every test start as ann.
        CaseServer.as(ann);
    }

    @AfterAll
    static void stop() throws Exception
    {
        CaseServer.stop(aa);
    }

    /**
     * Builds a note with category content "29" that is related to the given record, and adds it on
     * behalf of the given user.
     */
    private static void note(String user, String type, String recordId, String text) throws Exception
    {
        CaseActivityComment note = new CaseActivityComment();
        note.setDescription(text);
        InnerCaseField category = new InnerCaseField();
        category.setContent("29");
        note.setCategory(category);
        note.setRelatedTo(relatedTo(type, recordId));
        ACTIVITY.addCaseNote(note, user);
    }

    /**
     * The type attribute and the record id in the content together identify the record.
     */
    private static InnerCaseField relatedTo(String type, String recordId)
    {
        InnerCaseField relatedTo = new InnerCaseField();
        relatedTo.setTypeAttribute(type);
        relatedTo.setContent(recordId);
        return relatedTo;
    }

    private static List<String> texts(Collection<CaseActivityComment> comments)
    {
        return comments.stream().map(CaseActivityComment::getDescription).collect(Collectors.toList());
    }

    /**
     * Reads one page of history as ann and returns only the descriptions; page numbers start at 1
     * here, and a null keyword applies no filter.
     */
    private static List<String> page(String type, String recordId, int size, int page, String keyword)
        throws Exception
    {
        return texts(ACTIVITY.getCaseActivityHistoryPaged(type, recordId, ann, new CaseSearchQueryHolder(size, page,
            false, keyword)).getActivityCommentsList());
    }

    @Test
    void notesReadBackAsHistoryPagedAndInTotalWithHoursLogged() throws Exception
    {
        // Page size 2 on page 1 gives the two newest of the three entries on claim, while the
        // total still counts all three.
        CaseCommentsList first = ACTIVITY.getCaseActivityHistoryPaged(CLAIMS, claim, ann, new CaseSearchQueryHolder(2, 1,
            false, null));
        assertEquals(Arrays.asList("Visited the site", "Called the client"), texts(first.getActivityCommentsList()));
        assertEquals(3, first.getTotalRecords());
        // Page 2 holds the remaining oldest entry.
        assertEquals(Arrays.asList("Attached scan.pdf"), page(CLAIMS, claim, 2, 2, null));
        assertEquals(3, ACTIVITY.getCaseActivityHistoryTotalRecords(CLAIMS, claim, ann).size());
        // A null query holder returns every entry of the record, here all three.
        assertEquals(3, ACTIVITY.getCaseActivityHistoryPaged(CLAIMS, claim, ann, null).getActivityCommentsList().size());

        // An hoursLogged record points at claim through a related_to value of "type:id", and logs
        // 1.5 hours by ann.
        CaseServer.addCase("hoursLogged", ann, "related_to", CLAIMS + ":" + claim, "hours", "1.5", "activity_by", ann);
        Collection<CaseHourLog> hours = ACTIVITY.getHoursLoggedForCaseRecord(CLAIMS, claim, ann,
            new CaseSearchQueryHolder(10, 1, false, null));
        // The display value is expected to be the first and last names under which CaseServer
        // created the user.
        assertEquals(Arrays.asList("1.5 c35annFirst c35annLast"), hours.stream()
            .map(h -> h.getHours() + " " + h.getActivityBy().getDisplayValue()).collect(Collectors.toList()));
    }

    @Test
    void recordHistoryByCategoryAndByTheCallersOwn() throws Exception
    {
        assertEquals(Arrays.asList("Attached scan.pdf"), page(CLAIMS, claim, 10, 1, "18"));
        // "mine" returns only entries made by the caller: for ann, only her note.
        assertEquals(Arrays.asList("Called the client"), page(CLAIMS, claim, 10, 1, "mine"));
        CaseServer.as("c35bob");
        // As bob, "mine" gives his note and the attachment he added, newest first.
        assertEquals(Arrays.asList("Visited the site", "Attached scan.pdf"), texts(ACTIVITY.getCaseActivityHistoryPaged(
            CLAIMS, claim, "c35bob", new CaseSearchQueryHolder(10, 1, false, "mine")).getActivityCommentsList()));
    }

    @Test
    void historyOfACaseTypeAndOfAllCases() throws Exception
    {
        // With a null record id the history covers both Claims records merged newest first, and
        // the Orders note is left out.
        assertEquals(Arrays.asList("Storm claim opened", "Visited the site", "Called the client", "Attached scan.pdf"),
            page(CLAIMS, null, 10, 1, null));
        // A null query holder must give the same list as page 1 with size 10.
        assertEquals(page(CLAIMS, null, 10, 1, null), texts(ACTIVITY.getCaseActivityHistoryPaged(CLAIMS, null, ann, null)
            .getActivityCommentsList()));
        assertEquals(Arrays.asList("Attached scan.pdf"), page(CLAIMS, null, 10, 1, "18"));
        // Null type and record give every case. Page size 50 leaves room for notes from other
        // tests, which is why the checks use containsAll and noneMatch.
        List<String> allComments = page(null, null, 50, 1, "29");
        assertTrue(allComments.containsAll(Arrays.asList("Tiles ordered", "Storm claim opened", "Called the client")));
        assertTrue(allComments.stream().noneMatch(t -> t.startsWith("Attached")), allComments.toString());
    }

    @Test
    void activityGroupedByCase() throws Exception
    {
        // One container per case, named by the case's subject, with that case's comments newest
        // first. Storm, whose only note is the newest, comes before Hail.
        List<String> grouped = Arrays.stream(ACTIVITY.getCaseActivityHistory(CLAIMS, ann, 2, 1)
            .getCommentContainerArray()).map(c -> c.getName() + ": " + c.getComments().get(0).getText())
            .collect(Collectors.toList());
        assertEquals(Arrays.asList("Storm: Storm claim opened", "Hail: Visited the site"), grouped);
        // The three entries of claim, newest first, so the attachment entry is last and carries
        // the file name.
        List<Comment> hail = ACTIVITY.getCaseActivityHistoryByInstanceID(claim, ann, 5).getComments();
        assertEquals(3, hail.size());
        assertEquals("scan.pdf", hail.get(2).getAttachments()[0].getFileName());
    }

    @Test
    void groupsAreFilledBeyondTheFirstPage() throws Exception
    {
        // A fresh type where Wall has three notes and Shed has two, all newer in that order.
        aa.defineCaseType("c35Permits", "Permits", "Building");
        String shed = CaseServer.addCase("c35Permits", ann, "subject", "Shed");
        note(ann, "c35Permits", shed, "Shed plan filed");
        note(ann, "c35Permits", shed, "Shed plan approved");
        String wall = CaseServer.addCase("c35Permits", ann, "subject", "Wall");
        for (String text : new String[] {"Wall plan filed", "Wall plan amended", "Wall plan approved"})
        {
            note(ann, "c35Permits", wall, text);
        }
        // With these arguments both groups hold two comments even though Wall has three notes.
        // Wall comes first because its notes are newer.
        assertEquals(Arrays.asList("Wall: 2", "Shed: 2"), Arrays.stream(ACTIVITY.getCaseActivityHistory("c35Permits",
            ann, 2, 2).getCommentContainerArray()).map(c -> c.getName() + ": " + c.getComments().size())
            .collect(Collectors.toList()));
    }

    @Test
    void activityStreamAddsAndReadsCaseAndCaseTaskComments() throws Exception
    {
        ActivityStreamProvider stream = new ActivityStreamProvider();
        String flood = CaseServer.addCase("c35Orders", ann, "subject", "Flood barrier");
        // A case comment is described by a container with the CASE category, the case type, the
        // record id and the text among its additional properties.
        stream.addComment(ann, container(CommentsCategory.CASE, "c35Orders", flood, "Barrier shipped"));
        assertEquals("Barrier shipped", stream.getCommentsByContainerID(ann, "case", flood, 5).getComments().get(0)
            .getText());

        // The task is related to the new case through a "type:id" value.
        CaseTask task = new CaseTask();
        task.setAdditionalProperty("subject", "Install barrier");
        task.setAdditionalProperty("related_to", "c35Orders:" + flood);
        new CaseTaskProvider().addCaseTask(ann, task);
        // The id is read back from the task list of the new case, which holds just this one task.
        String taskId = (String) new CaseTaskProvider().getCaseTaskList(ann, "c35Orders", flood, null).getCaseTasks()
            .iterator().next().getAdditionalProperties().get("id");
        stream.addComment(ann, container(CommentsCategory.CASE_TASK, "tasks", taskId, "Installer booked"));
        // The container's name is expected to be the task's subject, and its category must come
        // back as CASE_TASK.
        CommentsContainer onTasks = stream.getCommentsByContainerType(ann, "casetask", "tasks", 5, 5)
            .getCommentContainerArray()[0];
        assertEquals(CommentsCategory.CASE_TASK, onTasks.getCommentsCategory());
        assertEquals("Install barrier: Installer booked", onTasks.getName() + ": " + onTasks.getComments().get(0)
            .getText());
    }

    private static CommentsContainer container(CommentsCategory category, String type, String id, String text)
    {
        CommentsContainer container = new CommentsContainer();
        container.setCommentsCategory(category);
        container.setTypeId(type);
        container.setId(id);
        container.setAdditionalProperties(Collections.singletonMap("text", text));
        return container;
    }

    @Test
    void allStreamMergesTaskEngineAndCaseComments() throws Exception
    {
        IntegrationServer engine = IntegrationServer.start();
        try
        {
            // Adds the two property names to the declared properties of sbpmPreferences when they
            // are missing, without overwriting existing values, before they are set for tess.
            Map<String, Object> declared = ThingService.getInstance().getThing(ThingService.getInstance()
                .acquire("sbpmPreferences")).getProperties();
            declared.putIfAbsent("TEUrl", "");
            declared.putIfAbsent("TESource", "");
            String tess = CaseServer.user("c35tess");
            // Points tess's preferences at the engine's URL with source "MWS".
            new UserPreferencesProvider().updatePreference(tess, new UserPreferenceInput[] {
                preference("TEUrl", engine.url()), preference("TESource", "MWS")});
            // One task with one comment by tess on the engine, and a case note by tess, so that
            // the merged stream has an entry from each source.
            engine.addTaskType("c35Type", "Repairs", "Claims app", "Repair work");
            engine.addTask("3501", "c35Type", "Repair roof", null);
            engine.addComment("3501", tess, "Roofer called", System.currentTimeMillis());
            String roof = CaseServer.addCase("c35Repairs", tess, "subject", "Roof");
            note(tess, "c35Repairs", roof, "Roof claim opened");

            // Container type "all" merges both sources. The check uses containsAll because other
            // containers may also be listed.
            List<String> all = Arrays.stream(new ActivityStreamProvider().getCommentsByContainerType(tess, "all", "all",
                10, 1).getCommentContainerArray()).map(c -> c.getName() + ": " + c.getComments().get(0).getText())
                .collect(Collectors.toList());
            assertTrue(all.containsAll(Arrays.asList("Repair roof: Roofer called", "Roof: Roof claim opened")),
                all.toString());
        }
        finally
        {
            // Stopped in finally so that a failing assertion doesn't leave the engine running.
            engine.stop();
        }
    }

    /**
     * The value is passed as a one-element array under the sbpmPreferences type.
     */
    private static UserPreferenceInput preference(String name, String value)
    {
        UserPreferenceInput input = new UserPreferenceInput();
        input.setPreferenceName(name);
        input.setPreferenceValue(new String[] {value});
        input.setPreferenceType("sbpmPreferences");
        return input;
    }

    @Test
    void emailCommentReachesSmtp() throws Throwable
    {
        MimeMessage[] received = mailed(() -> ACTIVITY.sendEmailComments(mail("Your claim 00001",
            "The assessor comes on Monday."), ann));
        assertEquals(1, received.length);
        assertEquals("Your claim 00001", received[0].getSubject());
        // The sender is expected to be ann's own e-mail address.
        assertEquals("client@example.com", received[0].getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("c35ann@example.com", received[0].getFrom()[0].toString());
        // The body is trimmed because the received text can end with line breaks.
        assertEquals("The assessor comes on Monday.", GreenMailUtil.getBody(received[0]).trim());
    }

    @Test
    void mailNoteReachesSmtp() throws Throwable
    {
        MimeMessage[] received = mailed(() -> ACTIVITY.sendMailNote(mail("Claim 00001 note", "Roof photos due."), ann));
        assertEquals(1, received.length);
        assertEquals("Roof photos due.", GreenMailUtil.getBody(received[0]).trim());
    }

    @Test
    void uploadedAttachmentIsListedInHistoryAndDownloadedBack() throws Exception
    {
        // A new record, so its history holds only the entry for this upload.
        String repair = CaseServer.addCase("c35Repairs", ann, "subject", "Fence");
        // The file content goes in as Base64 of the UTF-8 text, and the file field holds the file
        // name.
        ACTIVITY.uploadCaseAttachment(ann, attachment("c35Repairs", repair, "quote.txt", "80 EUR"));
        CaseInstanceProvider cases = new CaseInstanceProvider();
        CaseAttachment listed = cases.getCaseAttachmentsList("c35Repairs", repair, ann, new CaseSearchQueryHolder(10, 0,
            false, null)).getCaseAttachments().iterator().next();
        assertEquals("quote.txt", listed.getName());
        assertEquals(Arrays.asList("Attached quote.txt"), page("c35Repairs", repair, 10, 1, null));
        // The download lands in a file that is deleted in finally.
        File file = cases.downloadAttachment(listed.getFileField(), ann);
        try
        {
            assertEquals("80 EUR", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        finally
        {
            file.delete();
        }
    }

    @Test
    void mailWithAttachmentReachesSmtpAndWithoutAddressIsRefused() throws Throwable
    {
        // The first upload has no to-address and must throw; the second, with an address, must
        // send exactly one mail.
        CaseAttachment mail = attachment(CLAIMS, claim, "estimate.txt", "120 EUR");
        mail.setSendEmail("true");
        mail.setSubject("Your estimate");
        mail.setDescription("Attached.");
        MimeMessage[] received = mailed(() ->
        {
            assertThrows(SbpmException.class, () -> ACTIVITY.uploadCaseMailAttachment(ann, mail));
            mail.setToAddress("client@example.com");
            ACTIVITY.uploadCaseMailAttachment(ann, mail);
        });
        assertEquals(1, received.length);
        // Part 1 of the multipart body holds the file; its name and decoded content are checked
        // together.
        BodyPart file = ((MimeMultipart) received[0].getContent()).getBodyPart(1);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        file.getDataHandler().writeTo(content);
        assertEquals("estimate.txt 120 EUR", file.getFileName() + " " + content.toString("UTF-8"));
    }

    /**
     * Builds a mail comment related to the shared claim, with sendEmail set to "true" and a fixed
     * recipient.
     */
    private static CaseActivityComment mail(String subject, String text)
    {
        CaseActivityComment mail = new CaseActivityComment();
        mail.setRelatedTo(relatedTo(CLAIMS, claim));
        mail.setSendEmail("true");
        mail.setToAddress("client@example.com");
        mail.setSubject(subject);
        mail.setDescription(text);
        return mail;
    }

    private static CaseAttachment attachment(String type, String recordId, String fileName, String text)
    {
        CaseAttachment attachment = new CaseAttachment();
        attachment.setRelatedTo(relatedTo(type, recordId));
        attachment.setFileField(fileName);
        attachment.setBase64FileData(Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)));
        return attachment;
    }

    /** Runs the calls with GreenMail as the SMTP server (mail.smtp.host/port); the mails that it received. */
    private static MimeMessage[] mailed(Executable calls) throws Throwable
    {
        // Port 0 with dynamicPort lets the server pick a free port, which is then published
        // through the mail properties.
        GreenMail smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
        smtp.start();
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
        try
        {
            calls.execute();
            // Messages are collected before the finally block stops the server.
            return smtp.getReceivedMessages();
        }
        finally
        {
            // Properties are cleared and the server is stopped even if the calls throw, so no
            // later mail goes to a dead port.
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
            smtp.stop();
        }
    }
}
