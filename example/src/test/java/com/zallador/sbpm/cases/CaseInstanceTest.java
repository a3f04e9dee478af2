/*
 * Checks CaseInstanceProvider against a case server started for this class. Records are added,
 * read, updated and deleted; forms, columns, pick lists and lookups are read; attachments and
 * process images are downloaded to files; processes are started and stopped; and actions are
 * executed. start defines one Claims type with three fields, a form, two processes and three
 * actions, plus the user ann, and each test creates its own records. The last tests cover sign-in:
 * one session per console user until logout, sign-in by SAML response when a system property asks
 * for it, and the error when no server URL is set.
 */
package com.zallador.sbpm.cases;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.webmethods.portal.system.sso.saml.idp.SSOIDPConfiguration;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Case;
import com.zallador.sbpm.model.CaseAction;
import com.zallador.sbpm.model.CaseAttachment;
import com.zallador.sbpm.model.CaseAttachmentList;
import com.zallador.sbpm.model.CaseLookupQueryHolder;
import com.zallador.sbpm.model.CaseProcess;
import com.zallador.sbpm.model.CaseProcessList;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.InnerCaseField;
import com.zallador.sbpm.model.SessionHelper;
import com.zallador.sbpm.providers.impl.CaseInstanceProvider;
import com.zallador.sbpm.providers.impl.CaseListProvider;
import com.zallador.sbpm.providers.impl.CaseTypeProvider;
import com.zallador.sbpm.providers.impl.RestServiceHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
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

/** Job 32: case records through AARestClient: details, add, update, delete, forms, attachments, processes, actions. */
class CaseInstanceTest
{
    private static final String CLAIMS = "c32Claims";
    private static final CaseInstanceProvider CASES = new CaseInstanceProvider();
    private static AgileAppsServer aa;
    private static String ann;

    @BeforeAll
    static void start() throws Exception
    {
        aa = CaseServer.start();
        aa.defineCaseType(CLAIMS, "Claims", "Insurance");
        // subject is a required text field, priority a pick list with values 1 and 2, and photo an
        // image field.
        aa.defineField(CLAIMS, "subject", "Subject", "TEXT_FIELD", true);
        aa.defineField(CLAIMS, "priority", "Priority", "PICK_LIST", false, "1=High", "2=Low");
        aa.defineField(CLAIMS, "photo", "Photo", "IMAGE_FIELD", false);
        aa.defineForm(CLAIMS, "view", "Summary", "subject", "priority");
        aa.defineProcess(CLAIMS, "c32Triage", "Triage", true, "Assess", "Settle");
        aa.defineProcess(CLAIMS, "c32Audit", "Audit", false, "Review");
        // Arbitrary image bytes that the download test compares byte for byte.
        aa.setProcessImage("c32Triage", new byte[] {(byte) 0xff, (byte) 0xd8, 7});
        aa.defineAction(CLAIMS, "c32Escalate", "Escalate", "updateField", "priority", "1");
        aa.defineAction(CLAIMS, "c32Assign", "Assign", "assignUser");
        // The print action is expected to be left out of the action list.
        aa.defineAction(CLAIMS, "c32Print", "print", "print");
        ann = CaseServer.user("c32ann");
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
    void caseAddedReadUpdatedAndDeleted() throws Exception
    {
        Case claim = new Case();
        claim.setCaseTypeID(CLAIMS);
        claim.setAdditionalProperty("subject", "Hail damage");
        // The priority is given by its label; reading it back must give the stored value "2".
        claim.setAdditionalProperty("priority", "Low");
        String id = CASES.addCaseRecord(claim, ann).getId();
        Map<String, Object> read = CASES.getCaseDetails(ann, CLAIMS, id).getAdditionalProperties();
        assertEquals("Hail damage", read.get("subject"));
        assertEquals("2", CaseServer.field(read, "priority"));
        // created_id holds the server's own id for the user, while currentUserId holds the portal
        // user name.
        assertEquals(aa.caseUserId("c32ann"), CaseServer.field(read, "created_id"));
        assertEquals(ann, read.get("currentUserId"));

        Case change = new Case();
        change.setCaseTypeID(CLAIMS);
        // The update carries only the id and the changed subject.
        change.setAdditionalProperty("id", id);
        change.setAdditionalProperty("subject", "Hail and storm damage");
        CASES.updateCaseRecord(change, ann);
        assertEquals("Hail and storm damage", CASES.getCaseDetails(ann, CLAIMS, id).getSubject());

        CASES.deleteCaseRecord(CLAIMS, id, ann);
        // After deletion the record must be absent from the first page of the type's cases.
        assertTrue(new CaseListProvider().listCasesPaged(ann, new CaseSearchQueryHolder(10, 1, false, null), CLAIMS)
            .getCases().stream().noneMatch(c -> id.equals(c.getId())));
    }

    @Test
    void formsColumnsFieldMetadataAndLookups() throws Exception
    {
        String id = CaseServer.addCase(CLAIMS, ann, "subject", "Flood");
        ObjectMapper json = new ObjectMapper();
        // Forms come back as JSON under platform.form; the add form's first section is expected to
        // list three fields.
        JsonNode add = json.readTree(CASES.getCaseForm(ann, CLAIMS, "add")).path("platform").path("form");
        assertEquals(3, add.path("section").get(0).path("field").size());
        // The edit form for the record has the stored subject as the value of its first field.
        JsonNode edit = json.readTree(CASES.getCaseForm(ann, CLAIMS, id, "edit")).path("platform").path("form");
        assertEquals("Flood", edit.path("section").get(0).path("field").get(0).path("value").asText());
        // Columns list subject and priority with label and type, but not the image field.
        assertEquals(Arrays.asList("subject Subject TEXT_FIELD", "priority Priority PICK_LIST"),
            CASES.getCaseRecordColumns(CLAIMS, ann).getCaseColumns().stream()
                .map(f -> f.getContent() + " " + f.getDisplayValue() + " " + f.getType()).collect(Collectors.toList()));
        assertEquals(Arrays.asList("1 High", "2 Low"), CASES.getFieldMetadata(CLAIMS, "priority", ann)
            .getFieldPickListItems().stream().map(i -> i.getContent() + " " + i.getDisplayValue())
            .collect(Collectors.toList()));
        aa.addUser("c32bob", "Bob", "Lookup", "bob@example.com");
        // The lookup query keeps only user names starting with c32, sorted by name, so ann and bob
        // come back in that order.
        assertEquals(Arrays.asList("c32ann", "c32bob"), CASES.getlookupDetails(ann,
            "USER?fieldList=username&alt=json&sortBy=username&filter=username%20starts%20with%20%27c32%27")
            .getCaseLookupEntries().stream().map(e -> e.getCaseLookupFields().get("username"))
            .collect(Collectors.toList()));
    }

    @Test
    void userLookupByANameWithAQuote() throws Exception
    {
        // The filter value holds a single quote, and the URL built by getParsedUrl must still find
        // exactly this user.
        aa.addUser("c32dan", "Dan", "O'Brien", "dan@example.com");
        CaseLookupQueryHolder lookup = new CaseLookupQueryHolder();
        lookup.setLookupObjectId("USER");
        lookup.setFieldList("username");
        lookup.setFilterType("CONTAINS");
        lookup.setFilter("O'Brien");
        assertEquals(Arrays.asList("c32dan"), CASES.getlookupDetails(ann, lookup.getParsedUrl()).getCaseLookupEntries()
            .stream().map(e -> e.getCaseLookupFields().get("username")).collect(Collectors.toList()));
    }

    @Test
    void attachmentsListedPagedDownloadedAndDeleted() throws Exception
    {
        String id = CaseServer.addCase(CLAIMS, ann, "subject", "Theft");
        String first = aa.addAttachment(CLAIMS, id, "receipt.txt", "text/plain", "42 EUR".getBytes("UTF-8"), "c32ann");
        aa.addAttachment(CLAIMS, id, "photo.jpg", "image/jpeg", new byte[] {1, 2}, "c32ann");
        // Page 2 with size 1 holds receipt.txt, so the listing puts the later photo.jpg first; one
        // record is returned out of two in total.
        CaseAttachmentList second = CASES.getCaseAttachmentsList(CLAIMS, id, ann, new CaseSearchQueryHolder(1, 2, false,
            null));
        assertEquals(1, second.getRecordCount());
        assertEquals(2, second.getTotalRecords());
        CaseAttachment receipt = second.getCaseAttachments().iterator().next();
        assertEquals("receipt.txt", receipt.getName());

        File file = CASES.downloadAttachment(receipt.getFileField(), ann);
        try
        {
            // The downloaded file keeps the attachment's name.
            assertEquals("receipt.txt", file.getName());
            assertEquals("42 EUR", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        finally
        {
            file.delete();
        }

        // Deletes by the id that addAttachment returned, leaving only the photo.
        CASES.deleteCaseAttachment(first, ann);
        CaseAttachmentList left = CASES.getCaseAttachmentsList(CLAIMS, id, ann, new CaseSearchQueryHolder(10, 0, false,
            null));
        assertEquals(Arrays.asList("photo.jpg"), names(left.getCaseAttachments()));
    }

    private static List<String> names(Collection<CaseAttachment> attachments)
    {
        return attachments.stream().map(CaseAttachment::getName).collect(Collectors.toList());
    }

    @Test
    void processStartedListedDrawnAndStopped() throws Exception
    {
        String id = CaseServer.addCase(CLAIMS, ann, "subject", "Fire");
        CASES.startCaseProcess(CLAIMS, id, "c32Triage", ann);
        CaseProcessList all = CASES.getCaseProcessList(CLAIMS, id, ann, new CaseSearchQueryHolder(10, 0, false, null));
        // Triage runs after being started, while Audit has not been started.
        assertEquals(Arrays.asList("Triage Running", "Audit Not Started"), statuses(all));
        // Page 2 with size 1 holds only the second process.
        assertEquals(Arrays.asList("Audit Not Started"), statuses(CASES.getCaseProcessList(CLAIMS, id, ann,
            new CaseSearchQueryHolder(1, 2, false, null))));
        // Task details list the running process followed by its open first step.
        assertEquals(Arrays.asList("Triage Running", "Assess Open"), statuses(CASES.getProcessTaskDetails(CLAIMS, id,
            ann)));

        File image = CASES.downloadCaseProcessImg("c32Triage", ann);
        try
        {
            assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xd8, 7}, Files.readAllBytes(image.toPath()));
        }
        finally
        {
            image.delete();
        }

        // Stops the Triage instance, the first in the list, using its stop instance id.
        CASES.stopCaseProcess(CLAIMS, id, all.getCaseProcesses().iterator().next().getProcessStopInstanceId(), ann);
        assertEquals("Triage Stopped", statuses(CASES.getCaseProcessList(CLAIMS, id, ann,
            new CaseSearchQueryHolder(10, 0, false, null))).get(0));
    }

    private static List<String> statuses(CaseProcessList list)
    {
        List<String> statuses = new ArrayList<String>();
        for (CaseProcess process : list.getCaseProcesses())
        {
            statuses.add(process.getName() + " " + process.getStatus());
        }
        return statuses;
    }

    @Test
    void actionsListedWithoutPrintAndExecuted() throws Exception
    {
        String id = CaseServer.addCase(CLAIMS, ann, "subject", "Storm", "priority", "2");
        // Print is missing from the expected list, while the other two actions keep their defined
        // order.
        assertEquals(Arrays.asList("Escalate", "Assign"), CASES.getCaseActions(CLAIMS, id, ann).getCaseActions()
            .stream().map(CaseAction::getName).collect(Collectors.toList()));
        // Escalate needs no user or team; it sets priority to "1" as its definition says.
        CASES.executeCaseAction(CLAIMS, id, action("c32Escalate", "updateField", null, null), ann);
        String bob = aa.addUser("c32bob", "Bob", "Lookup", "bob@example.com");
        // Assign takes the server's id for bob, which becomes the owner.
        CASES.executeCaseAction(CLAIMS, id, action("c32Assign", "assignUser", bob, null), ann);
        Map<String, Object> record = CASES.getCaseDetails(ann, CLAIMS, id).getAdditionalProperties();
        assertEquals("1", CaseServer.field(record, "priority"));
        assertEquals(bob, CaseServer.field(record, "owner_id"));

        // A failing assign with a team id must throw and leave bob as the owner.
        assertThrows(SbpmException.class, () -> CASES.executeCaseAction(CLAIMS, id, action("c32Assign", "assignUser",
            aa.caseUserId("c32ann"), "team7"), ann));
        assertEquals(bob, CaseServer.field(CASES.getCaseDetails(ann, CLAIMS, id).getAdditionalProperties(), "owner_id"));
    }

    private static CaseAction action(String id, String type, String userId, String teamId)
    {
        CaseAction action = new CaseAction();
        action.setActionId(id);
        action.setActionType(type);
        action.setUserId(userId);
        action.setTeamId(teamId);
        return action;
    }

    @Test
    void eachConsoleSessionSignsInOnceAndAgainAfterLogout() throws Exception
    {
        // Creating the user and making two calls must open exactly one new session; logout closes
        // it, and the next call opens one again.
        int before = aa.sessionCount();
        CaseServer.user("c32carl");
        new CaseTypeProvider().getAllCaseTypes("c32carl");
        String id = CaseServer.addCase(CLAIMS, "c32carl", "subject", "Carl's claim");
        assertEquals(before + 1, aa.sessionCount());
        // The session keeps the server's id for the user under caseUserId.
        assertEquals(aa.caseUserId("c32carl"), SessionHelper.getUserSession().getAttribute("caseUserId"));

        RestServiceHandler.logout("c32carl");
        assertEquals(before, aa.sessionCount());
        assertEquals("Carl's claim", CASES.getCaseDetails("c32carl", CLAIMS, id).getSubject());
        assertEquals(before + 1, aa.sessionCount());
    }

    @Test
    void samlResponseSignInWhenChosenElseTheAssertion() throws Exception
    {
        // Cleared in finally so that other tests sign in the default way.
        System.setProperty("casemanagement.samlsso.useSAMLResponse", "true");
        try
        {
            CaseServer.user("c32dora");
            new CaseTypeProvider().getAllCaseTypes("c32dora");
            // With no service provider entry for the server, sign-in still stores the server's id.
            assertEquals(aa.caseUserId("c32dora"), SessionHelper.getUserSession().getAttribute("caseUserId"));

            // Once the server is registered as a service provider, the session stores the portal
            // user name, while the record's created_id still holds the server's id.
            SSOIDPConfiguration.getInstance().addServiceProvider(aa.url(), "c32tenant");
            CaseServer.user("c32emil");
            String id = CaseServer.addCase(CLAIMS, "c32emil", "subject", "Emil's claim");
            assertEquals("c32emil", SessionHelper.getUserSession().getAttribute("caseUserId"));
            assertEquals(aa.caseUserId("c32emil"), CaseServer.field(CASES.getCaseDetails("c32emil", CLAIMS, id)
                .getAdditionalProperties(), "created_id"));
        }
        finally
        {
            System.clearProperty("casemanagement.samlsso.useSAMLResponse");
        }
    }

    @Test
    void withoutServerUrlTheCaseCannotBeRead() throws Exception
    {
        // clearProperty returns the previous value, which is put back in finally only if there was
        // one.
        String saved = System.clearProperty("casemanagement.server.url");
        CaseServer.setUrl("");
        try
        {
            SbpmException e = assertThrows(SbpmException.class, () -> CASES.getCaseDetails(ann, CLAIMS, "1"));
            // The empty URL must fail with this exact message before any request is sent.
            assertEquals("Please configure Agile App Server URL", e.getMessage());
        }
        finally
        {
            CaseServer.setUrl(aa.url());
            if (saved != null)
            {
                System.setProperty("casemanagement.server.url", saved);
            }
        }
    }
}
