/*
 * Checks, against an AgileApps replacement, how the case providers list case types, page and
 * filter case lists, and run bulk actions on records. start builds the fixture once: two case
 * types and three claims made by ann in a fixed order. Every test reads that data, so the expected
 * pages follow from that order with the newest case first. Each test runs with ann's console
 * session bound to its thread. stop resets the AgileAppsURL preference and the session binding
 * before stopping the server.
 */
package com.zallador.sbpm.cases;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zallador.sbpm.model.Case;
import com.zallador.sbpm.model.CaseList;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.InnerCaseField;
import com.zallador.sbpm.model.InnerCaseFieldList;
import com.zallador.sbpm.providers.impl.CaseInstanceProvider;
import com.zallador.sbpm.providers.impl.CaseListProvider;
import com.zallador.sbpm.providers.impl.CaseTypeProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.aa.AgileAppsServer;

/** Job 31: case types, case lists (paged, by keyword, by case number) and bulk assignment, on AgileApps. */
class CaseListTest
{
    /**
     * The c31 prefix keeps these case type ids apart from those of the other case test classes,
     * which use c33 and c34.
     */
    private static final String CLAIMS = "c31Claims";
    private static AgileAppsServer aa;
    private static String ann;

    @BeforeAll
    static void start() throws Exception
    {
        aa = CaseServer.start();
        aa.defineCaseType(CLAIMS, "Claims", "Insurance");
        aa.defineCaseType("c31Orders", "Orders", "Sales");
        ann = CaseServer.user("c31ann");
        // The claims are added in this order, so a newest-first list reads Broken door, Stolen
        // bike, Broken window.
        for (String subject : new String[] {"Broken window", "Stolen bike", "Broken door"})
        {
            CaseServer.addCase(CLAIMS, ann, "subject", subject);
        }
    }

    @BeforeEach
    void asAnn()
    {
        // The providers take the AgileApps sign-in from the session bound to the thread, so ann's
        // is bound again before every test.
        CaseServer.as(ann);
    }

    @AfterAll
    static void stop() throws Exception
    {
        CaseServer.stop(aa);
    }

    private static List<String> subjects(CaseList list)
    {
        return list.getCases().stream().map(Case::getSubject).collect(Collectors.toList());
    }

    @Test
    void caseTypesAndCasesPagedNewestFirst() throws Exception
    {
        // Both types defined in start are expected, each given as id, name and application name.
        assertEquals(Arrays.asList("c31Claims Claims Insurance", "c31Orders Orders Sales"),
            new CaseTypeProvider().getAllCaseTypes(ann).stream()
                .map(t -> t.getCaseTypeID() + " " + t.getCaseTypeName() + " " + t.getCaseAppName())
                .collect(Collectors.toList()));
        // With page size 2 and page 1, the list holds the two newest of the three claims;
        // getRecordCount counts this page and getTotalRecords counts all matches.
        CaseList first = new CaseListProvider().listCasesPaged(ann, new CaseSearchQueryHolder(2, 1, false, null), CLAIMS);
        assertEquals(Arrays.asList("Broken door", "Stolen bike"), subjects(first));
        assertEquals(2, first.getRecordCount());
        assertEquals(3, first.getTotalRecords());
        // Page 2 holds only the one claim left over, the oldest.
        CaseList second = new CaseListProvider().listCasesPaged(ann, new CaseSearchQueryHolder(2, 2, false, null), CLAIMS);
        assertEquals(Arrays.asList("Broken window"), subjects(second));
        assertEquals(1, second.getRecordCount());
    }

    @Test
    void keywordFiltersTheCasesAndCriteriaSearchesCaseNumbers() throws Exception
    {
        // The keyword keeps the two Broken claims, still newest first.
        CaseList broken = new CaseListProvider().listCasesPaged(ann, new CaseSearchQueryHolder(10, 1, false, "Broken"),
            CLAIMS);
        assertEquals(Arrays.asList("Broken door", "Broken window"), subjects(broken));
        // Criteria are matched against case numbers, and 00002 is expected to find the second
        // claim added, Stolen bike. This provider method takes the case type first and the user
        // last.
        CaseSearchQueryHolder byNumber = new CaseSearchQueryHolder(10, 1, false, null);
        byNumber.setCriteria("00002");
        CaseList second = new CaseListProvider().listCasesPagedBySearchCriteria(CLAIMS, byNumber, ann);
        assertEquals(Arrays.asList("Stolen bike"), subjects(second));
        assertEquals(1, second.getTotalRecords());
    }

    @Test
    void keywordPagesAndCountsTheFilteredCases() throws Exception
    {
        // This is page 2, with page size 1, of the filtered list; the total is 2, the filtered
        // count, not the 3 claims of the type.
        CaseList second = new CaseListProvider().listCasesPaged(ann, new CaseSearchQueryHolder(1, 2, false, "Broken"),
            CLAIMS);
        assertEquals(Arrays.asList("Broken window"), subjects(second));
        assertEquals(1, second.getRecordCount());
        assertEquals(2, second.getTotalRecords());
    }

    @Test
    void bulkAssignAnswersForEachRecordAndAnyOtherActionUnassigns() throws Exception
    {
        // Bob exists only on the AgileApps replacement, which returns his id.
        String bob = aa.addUser("c31bob", "Bob", "Bulk", "bob@example.com");
        String order = CaseServer.addCase("c31Orders", ann, "subject", "Order 1");
        // The second record id does not exist, so the answer must report a failed record.
        InnerCaseFieldList answer = new CaseListProvider().caseBulkAction(ann, "c31Orders", "assignTo", bob,
            records(order, "9999999"));
        // The answer has one entry per record, in input order, each with a code property: 0 for
        // the assigned order and -1 for the unknown id.
        assertEquals(Arrays.asList(order + " 0", "9999999 -1"), answer.getCaseColumns().stream()
            .map(f -> f.getId() + " " + f.getAdditionalProperties().get("code")).collect(Collectors.toList()));
        assertEquals(bob, owner(order));
        // An action other than assignTo is expected to clear the owner, even though a user is
        // passed.
        new CaseListProvider().caseBulkAction(ann, "c31Orders", "unassign", bob, records(order));
        assertNull(owner(order));
    }

    /**
     * Wraps record ids as the case columns of a list, the form in which caseBulkAction takes its
     * records.
     */
    private static InnerCaseFieldList records(String... ids)
    {
        List<InnerCaseField> fields = new ArrayList<InnerCaseField>();
        for (String id : ids)
        {
            InnerCaseField field = new InnerCaseField();
            field.setId(id);
            fields.add(field);
        }
        InnerCaseFieldList list = new InnerCaseFieldList();
        list.setCaseColumns(fields);
        return list;
    }

    /**
     * Reads the order's details and unwraps owner_id through CaseServer.field, which returns a map
     * value's content; the result is null once the order is unassigned.
     */
    private static Object owner(String orderId) throws Exception
    {
        return CaseServer.field(new CaseInstanceProvider().getCaseDetails(ann, "c31Orders", orderId)
            .getAdditionalProperties(), "owner_id");
    }
}
