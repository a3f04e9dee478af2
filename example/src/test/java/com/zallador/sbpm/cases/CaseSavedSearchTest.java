/*
 * Checks case views, the saved searches of a case type, through CaseSavedSearchProvider against an
 * AgileApps replacement. start defines a claims type with a text, a file and a number field. It
 * then adds one claim for bob and two for ann, binding each user's session as that user is made.
 * The first test follows one of ann's views from creation, through listing and reading its
 * criteria, to deletion. The second reads a view's records as ann and then as bob, to show that
 * ownership is applied to the caller.
 */
package com.zallador.sbpm.cases;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zallador.sbpm.model.Case;
import com.zallador.sbpm.model.CaseList;
import com.zallador.sbpm.model.CaseSavedSearch;
import com.zallador.sbpm.model.CaseSavedSearchCriteria;
import com.zallador.sbpm.model.CaseSavedSearchList;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.InnerCaseField;
import com.zallador.sbpm.providers.impl.CaseSavedSearchProvider;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.aa.AgileAppsServer;

/** Job 33: case views (saved searches) listed, created, read and deleted, and the records of a view. */
class CaseSavedSearchTest
{
    private static final String CLAIMS = "c33Claims";
    private static final CaseSavedSearchProvider VIEWS = new CaseSavedSearchProvider();
    private static AgileAppsServer aa;

    @BeforeAll
    static void start() throws Exception
    {
        aa = CaseServer.start();
        aa.defineCaseType(CLAIMS, "Claims", "Insurance");
        // The file field is expected to be left out of a view's available fields, while the text
        // and number fields are offered.
        aa.defineField(CLAIMS, "subject", "Subject", "TEXT_FIELD", false);
        aa.defineField(CLAIMS, "scan", "Scan", "FILE_FIELD", false);
        aa.defineField(CLAIMS, "amount", "Amount", "NUMBER", false);
        // Each CaseServer.user call binds that user's session, so every addCase runs with its
        // owner's sign-in.
        CaseServer.user("c33bob");
        CaseServer.addCase(CLAIMS, "c33bob", "subject", "Bob's claim");
        CaseServer.user("c33ann");
        CaseServer.addCase(CLAIMS, "c33ann", "subject", "Ann's first claim");
        CaseServer.addCase(CLAIMS, "c33ann", "subject", "Ann's second claim");
    }

    @AfterAll
    static void stop() throws Exception
    {
        CaseServer.stop(aa);
    }

    @Test
    void viewCreatedListedReadAndDeleted() throws Exception
    {
        CaseServer.as("c33ann");
        CaseSavedSearch view = new CaseSavedSearch();
        // View settings travel as additional properties.
        view.setAdditionalProperty("name", "Recent claims of mine");
        view.setAdditionalProperty("recordOwnership", "MY_RECORDS");
        view.setAdditionalProperty("dateCriteria", Arrays.asList(criterion("date_created", "last7days")));
        VIEWS.createCaseView("1139", CLAIMS, "c33ann", view);

        CaseSavedSearchList views = VIEWS.getSavedSearchesList(CLAIMS, "c33ann");
        assertEquals(1, views.getRecordCount());
        // Ann has only one view at this point, so the first one listed is the view just created;
        // its id is read from its properties.
        Map<String, Object> listed = views.getCaseSavedSearches().iterator().next().getAdditionalProperties();
        assertEquals("Recent claims of mine", listed.get("name"));

        String viewId = (String) listed.get("id");
        CaseSavedSearchCriteria criteria = VIEWS.getSavedSearchCriteria(viewId, CLAIMS, "c33ann");
        // The stored codes MY_RECORDS and last7days come back as their display texts.
        assertEquals("My Records Only", criteria.getRecordOwnerShipDisplayValue());
        assertEquals("Last 7 Days", criteria.getDateCriteria().get(0).getDisplayValue());
        assertEquals(Arrays.asList("subject", "amount"), criteria.getAvailableFieldMetaData().stream()
            .map(InnerCaseField::getContent).collect(Collectors.toList()));

        VIEWS.deleteCaseSavedSearch("1139", viewId, CLAIMS, "c33ann");
        // After the delete, the list for ann is empty again.
        assertEquals(0, VIEWS.getSavedSearchesList(CLAIMS, "c33ann").getRecordCount());
    }

    private static Map<String, Object> criterion(String field, String function)
    {
        // A LinkedHashMap keeps fieldName before criteriaFunction in iteration order.
        Map<String, Object> criterion = new LinkedHashMap<String, Object>();
        criterion.put("fieldName", field);
        criterion.put("criteriaFunction", function);
        return criterion;
    }

    @Test
    void viewRecordsAreTheCallersOwnPagedWithTheViewsColumns() throws Exception
    {
        // The view is added directly on the server from JSON and holds only the subject column;
        // its id is returned.
        String mine = aa.addView(CLAIMS, "{\"name\": \"My claims\", \"recordOwnership\": \"MY_RECORDS\","
            + " \"selectedColumns\": [\"subject\"]}");
        CaseServer.as("c33ann");
        // Ann owns two claims, listed newest first, so page 2 of size 1 is her first claim; bob's
        // claim counts in neither the page nor the total.
        CaseList second = VIEWS.getCaseViewRecords(mine, "c33ann", new CaseSearchQueryHolder(1, 2, false, null));
        assertEquals(Arrays.asList("Ann's first claim"), subjects(second));
        assertEquals(2, second.getTotalRecords());
        // Selected columns come back as objects whose displayValue is the field's label: Subject
        // for subject.
        assertEquals(Collections.singletonList("Subject"), ((List<?>) second.getAdditionalProperties()
            .get("selectedColumns")).stream().map(c -> ((Map<?, ?>) c).get("displayValue")).collect(Collectors.toList()));

        // The same view read as bob yields only bob's claim, so MY_RECORDS is resolved against the
        // caller.
        CaseServer.as("c33bob");
        CaseList bobs = VIEWS.getCaseViewRecords(mine, "c33bob", new CaseSearchQueryHolder(10, 1, false, null));
        assertEquals(Arrays.asList("Bob's claim"), subjects(bobs));
    }

    private static List<String> subjects(CaseList list)
    {
        return list.getCases().stream().map(Case::getSubject).collect(Collectors.toList());
    }
}
