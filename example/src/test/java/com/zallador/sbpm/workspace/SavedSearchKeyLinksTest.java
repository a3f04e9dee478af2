/*
 * Tests saved searches and key links against one shared set of users, task types and tasks that is
 * built once before all tests. Searches are written through SavedSearchProvider and read back two
 * ways: through getAllSavedSearch for a requestFrom folder, and through KeyLinksProvider, which
 * lists them, counts their tasks and charts them. The helpers at the end build inputs and terms,
 * and they flatten results into sorted text or name-to-count maps so that one assertion can check
 * a whole result. Each test uses its own search names, all starting with "kl7".
 */
package com.zallador.sbpm.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.KeyLink;
import com.zallador.sbpm.model.SavedSearch;
import com.zallador.sbpm.model.SavedSearchInput;
import com.zallador.sbpm.model.SavedSearchTerm;
import com.zallador.sbpm.providers.IKeyLinksProvider;
import com.zallador.sbpm.providers.impl.KeyLinksProvider;
import com.zallador.sbpm.providers.impl.KeyLinksProviderIS;
import com.zallador.sbpm.providers.impl.SavedSearchProvider;
import com.zallador.sbpm.providers.impl.UserPreferencesProvider;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.socialbpm.chart.ChartData;
import com.webmethods.portal.service.task.impl.TaskEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 17: saved searches (save, update, delete, list) and key links with their task counts. */
class SavedSearchKeyLinksTest
{
    private static final String ANN = "kl7_ann";
    private static final String BEN = "kl7_ben";
    /**
     * CLIENT is the client name given to the first task type. It is also used as requestFrom for
     * that type's searches and shows up as a chart label.
     */
    private static final String TYPE = "kl7.type";
    private static final String CLIENT = "KL7Client";

    /**
     * JUnit makes a new test instance for each test method by default, so each test gets fresh
     * providers. The stored data is shared across tests.
     */
    private final SavedSearchProvider searches = new SavedSearchProvider();
    private final KeyLinksProvider keyLinks = new KeyLinksProvider();

    /**
     * Runs once, before any test. The first Workspace.user call starts the BundleHost, so it must
     * come before the TaskEngine calls.
     */
    @BeforeAll
    static void data()
    {
        Workspace.user(ANN, "Ann", "Keys");
        Workspace.user(BEN, "Ben", "Keys");
        TaskEngine.getInstance().addTaskType(TYPE, "KL7 Type", "KL7 App", CLIENT, null);
        // A second type with its own client name lets the client chart split Ann's tasks into two
        // labels.
        TaskEngine.getInstance().addTaskType("kl7.other", "KL7 Other", "KL7 App", "KL7Other", null);
        // Ann gets three TYPE tasks (priorities 0, 0, 1) and one kl7.other task (priority 0), so 4
        // in all. Ben gets a single kl7.other task with priority 1.
        Workspace.task(TYPE, ANN, 0);
        Workspace.task(TYPE, ANN, 0);
        Workspace.task(TYPE, ANN, 1);
        Workspace.task("kl7.other", ANN, 0);
        Workspace.task("kl7.other", BEN, 1);
    }

    @Test
    void savedInboxSearchIsListedAndCountedAsAKeyLink() throws Exception
    {
        // The terms are priority 1 and type TYPE, and of Ann's tasks only one matches both.
        searches.saveSearch(ANN, "Add", input("kl7 urgent", "My Inbox", false, term("priority", "1"), term("taskTypeID", TYPE)));

        SavedSearchInput saved = find(searches.getAllSavedSearch(ANN, "My Inbox"), "kl7 urgent");
        assertFalse(saved.isGlobal());
        assertEquals("priority=[1] taskTypeID=[kl7.type]", terms(saved.getSearchTerms()));
        // With no task type or client given, the listing covers the inbox searches, and their root
        // is the standard inbox.
        SavedSearch link = named(keyLinks.getSavedSearches(ANN, null, null).getSavedSearches(), "kl7 urgent");
        assertEquals("Standard Task Inbox", link.getRootName());
        assertFalse(link.getIsGlobal());

        // An alias maps to the built-in search's database id, as text, so it can sit in the same
        // id set as the saved search's getDbID.
        String allMine = keyLinks.getDBIDByAlias("saved.search.all.my.tasks");
        Map<String, Long> counts = counts(keyLinks.getKeyLinksCounts(
            new LinkedHashSet<String>(Arrays.asList(String.valueOf(link.getDbID()), allMine)), ANN).getKeyLinks());
        assertEquals(Long.valueOf(1), counts.get("kl7 urgent"));
        // All My Tasks counts every one of Ann's four tasks, across both types.
        assertEquals(Long.valueOf(4), counts.get("All My Tasks"));
    }

    @Test
    void updateReplacesTheTermsDeleteRemovesAndADuplicateOrMissingSearchIsRefused() throws Exception
    {
        searches.saveSearch(ANN, "Add", input("kl7 temp", "My Inbox", false, term("priority", "0")));
        // A second "Add" with an id that already exists in the same folder must be refused.
        assertThrows(SbpmException.class,
            () -> searches.saveSearch(ANN, "Add", input("kl7 temp", "My Inbox", false, term("priority", "0"))));

        // "Update" replaces the whole term list, so priority 0 becomes 2 and no old term remains.
        searches.saveSearch(ANN, "Update", input("kl7 temp", "My Inbox", false, term("priority", "2")));
        assertEquals("priority=[2]", terms(find(searches.getAllSavedSearch(ANN, "My Inbox"), "kl7 temp").getSearchTerms()));

        searches.deleteSearch(ANN, "My Inbox", "kl7 temp");
        assertNull(find(searches.getAllSavedSearch(ANN, "My Inbox"), "kl7 temp"));
        // Deleting a search that is already gone throws, just as a duplicate add does.
        assertThrows(SbpmException.class, () -> searches.deleteSearch(ANN, "My Inbox", "kl7 temp"));
    }

    @Test
    void aPublicSearchIsSharedAndAPrivateOneIsNot() throws Exception
    {
        searches.saveSearch(ANN, "Add", input("kl7 shared", "My Inbox", true, term("priority", "1")));
        searches.saveSearch(ANN, "Add", input("kl7 mine", "My Inbox", false, term("priority", "1")));
        try
        {
            List<SavedSearchInput> bens = searches.getAllSavedSearch(BEN, "My Inbox");
            assertTrue(find(bens, "kl7 shared").isGlobal());
            assertNull(find(bens, "kl7 mine"));
        }
        finally
        {
            // The shared search is removed even when an assertion fails. The private search is
            // left in place.
            searches.deleteSearch(ANN, "My Inbox", "kl7 shared");
        }
    }

    @Test
    void taskTypeSearchesKeepTheirTermsAndAreListedOnlyWithTheTypesInboxPrivilege() throws Exception
    {
        // Term types other than text are checked here: a date term and a principal term with two
        // values.
        searches.saveSearch(ANN, "Add", input("kl7 recent", CLIENT, true, term("createdDate", "date", "THIS_WEEK"),
            term("assignedToList", "principal", ANN, BEN), term("priority", "1")));
        searches.saveSearch(ANN, "Add", input("kl7 tlm", "tlm", false, term("priority", "1")));
        searches.saveSearch(ANN, "Add", input("kl7 type tlm", CLIENT + "_TLM", false, term("priority", "0")));

        SavedSearchInput recent = find(searches.getAllSavedSearch(ANN, CLIENT), "kl7 recent");
        assertEquals("assignedToList=principal[kl7_ann, kl7_ben] createdDate=date[THIS_WEEK] priority=[1]",
            typedTerms(recent.getSearchTerms()));
        List<SavedSearchInput> tlm = searches.getAllSavedSearch(ANN, CLIENT + "_TLM");
        // Listing the type's "_TLM" folder must give both the search saved there and the one saved
        // under plain "tlm".
        assertTrue(find(tlm, "kl7 type tlm") != null && find(tlm, "kl7 tlm") != null, "the type's TLM folder, then TLM");

        // Grants Ann every right (ALL is -1, all bits set) and denies none on the type's task app.
        // Ben gets no entry, which is why the type-scoped listing below leaves him out.
        Workspace.access(ThingService.getInstance().resolve(TYPE + ".task.app"), DirectoryStore.getInstance().findUser(ANN),
            Workspace.ALL, 0);
        SavedSearch listed = named(keyLinks.getSavedSearches(ANN, TYPE, CLIENT).getSavedSearches(), "kl7 recent");
        assertEquals(CLIENT + " Saved Searches", listed.getRootName());
        assertTrue(listed.getIsUserModelRequired());
        assertEquals(CLIENT + "_TLM Saved Searches",
            named(keyLinks.getSavedSearches(ANN, TYPE, CLIENT).getSavedSearches(), "kl7 type tlm").getRootName());
        assertNull(named(keyLinks.getSavedSearches(BEN, TYPE, CLIENT).getSavedSearches(), "kl7 recent"),
            "Ben may not use the type's inbox");
        // Without a type, Ben still sees the global built-in searches.
        assertTrue(named(keyLinks.getSavedSearches(BEN, null, null).getSavedSearches(), "My Critical Tasks").getIsGlobal());
    }

    @Test
    void keyLinksOfATaskTypeFollowTheUsersSelectionElseTheDefaults() throws Exception
    {
        // Ben has made no selection for TYPE, so he gets the defaults. Because counts keeps
        // insertion order, this assertion also checks the order of the five names.
        Map<String, Long> defaults = counts(keyLinks.getKeyLinksCounts(TYPE, new ArrayList<SavedSearch>(), BEN).getKeyLinks());
        assertEquals(Arrays.asList("All My Tasks", "My Accepted Tasks", "My Critical Tasks", "New Tasks This Week",
            "Tasks That Expire Today"), new ArrayList<String>(defaults.keySet()));
        Map<String, Long> anns = counts(keyLinks.getKeyLinksCounts(TYPE, new ArrayList<SavedSearch>(), ANN).getKeyLinks());
        // Scoped to TYPE, Ann's count is 3 rather than 4, because her kl7.other task falls outside
        // the type.
        assertEquals(Long.valueOf(3), anns.get("All My Tasks"), "only the task type's tasks");
        assertEquals(Long.valueOf(1), anns.get("My Critical Tasks"));

        String critical = keyLinks.getDBIDByAlias("saved.search.my.critical.tasks");
        // The selection is JSON mapping a search's database id to an icon name. Once it is stored,
        // only the selected link is returned, with that icon.
        new UserPreferencesProvider().updateSelectedKeyLinks(ANN, TYPE, "{\"" + critical + "\":\"ck-icon-star\"}");
        // Both provider implementations must give the same result for the stored selection.
        for (IKeyLinksProvider provider : Arrays.asList(keyLinks, new KeyLinksProviderIS()))
        {
            List<KeyLink> links = new ArrayList<KeyLink>(
                provider.getKeyLinksCounts(TYPE, new ArrayList<SavedSearch>(), ANN).getKeyLinks());
            assertEquals(1, links.size());
            assertEquals("My Critical Tasks=1 ck-icon-star", links.get(0).getKeyLinkName() + "=" + links.get(0).getCount()
                + " " + links.get(0).getKeyLinkIcon());
        }
    }

    @Test
    void aliasesGiveDatabaseIdsAndChartsCountTheSearchByField() throws Exception
    {
        String allMine = keyLinks.getDBIDByAlias("saved.search.all.my.tasks");
        assertEquals(allMine, String.valueOf(named(keyLinks.getSavedSearches(ANN, null, null).getSavedSearches(),
            "All My Tasks").getDbID()));
        // An unknown alias gives an empty string, while a null alias gives null.
        assertEquals("", keyLinks.getDBIDByAlias("kl7.no.such.alias"));
        assertNull(keyLinks.getDBIDByAlias(null));

        // Grouped by the priority field, Ann's four tasks split into 3 with priority 0 (two of
        // TYPE, one of kl7.other) and 1 with priority 1.
        assertEquals("0=3 1=1", chart(keyLinks.getChartdata(allMine, true, false, "priority", ANN)));
        // With the third flag set and no field, the labels are the task types' client names: 3
        // tasks of KL7Client and 1 of KL7Other.
        assertEquals("KL7Client=3 KL7Other=1", chart(keyLinks.getChartdata(allMine, true, true, null, ANN)));
    }

    /**
     * The description is derived from the id. requestFrom picks the folder the search is stored
     * under, and it is also the folder name that getAllSavedSearch and deleteSearch use.
     */
    private static SavedSearchInput input(String id, String requestFrom, boolean global, SavedSearchTerm... terms)
    {
        SavedSearchInput input = new SavedSearchInput();
        input.setID(id);
        input.setDescription(id + " description");
        input.setRequestFrom(requestFrom);
        input.setGlobal(global);
        input.setSearchTerms(Arrays.asList(terms));
        return input;
    }

    /**
     * A single-value term whose type defaults to "text".
     */
    private static SavedSearchTerm term(String name, String value)
    {
        return term(name, "text", value);
    }

    private static SavedSearchTerm term(String name, String type, String... values)
    {
        SavedSearchTerm term = new SavedSearchTerm();
        term.setTermName(name);
        term.setTermType(type);
        term.setTermValue(Arrays.asList(values));
        return term;
    }

    /**
     * Returns null when the id is absent, which is what the assertNull checks depend on.
     */
    private static SavedSearchInput find(List<SavedSearchInput> list, String id)
    {
        for (SavedSearchInput search : list)
        {
            if (id.equals(search.getID()))
            {
                return search;
            }
        }
        return null;
    }

    /**
     * Matches on getName, which for key links is the display name, such as "All My Tasks".
     */
    private static SavedSearch named(java.util.Collection<SavedSearch> list, String name)
    {
        for (SavedSearch search : list)
        {
            if (name.equals(search.getName()))
            {
                return search;
            }
        }
        return null;
    }

    /**
     * Entries are sorted, so the provider's term order does not matter. Each entry reads like
     * "priority=[1]", with the value list printed by List.toString.
     */
    private static String terms(List<SavedSearchTerm> terms)
    {
        List<String> text = new ArrayList<String>();
        for (SavedSearchTerm term : terms)
        {
            text.add(term.getTermName() + "=" + term.getTermValue());
        }
        Collections.sort(text);
        return String.join(" ", text);
    }

    /**
     * Like terms, but with the term type placed before the values, as in
     * "createdDate=date[THIS_WEEK]".
     */
    private static String typedTerms(List<SavedSearchTerm> terms)
    {
        List<String> text = new ArrayList<String>();
        for (SavedSearchTerm term : terms)
        {
            text.add(term.getTermName() + "=" + term.getTermType() + term.getTermValue());
        }
        Collections.sort(text);
        return String.join(" ", text);
    }

    /**
     * A LinkedHashMap keeps the provider's order, so the key set can be compared with an ordered
     * list. If two links share a name, the later count wins.
     */
    private static Map<String, Long> counts(java.util.Collection<KeyLink> links)
    {
        Map<String, Long> counts = new LinkedHashMap<String, Long>();
        for (KeyLink link : links)
        {
            counts.put(link.getKeyLinkName(), link.getCount());
        }
        return counts;
    }

    /**
     * The entries are not sorted, so the chart assertions also check the order the provider
     * returns.
     */
    private static String chart(List<ChartData> data)
    {
        List<String> text = new ArrayList<String>();
        for (ChartData item : data)
        {
            text.add(item.getLabel() + "=" + item.getCount());
        }
        return String.join(" ", text);
    }
}
