/*
 * Checks the inbox searches of the task list provider against one fixed set of tasks that a single
 * setup step makes for user inb_ann. The helpers build a query holder that searches the inbox,
 * sorts by priority ascending and asks for a page count, and they build search terms with one
 * value each. Each test sends holders, saved-search names or index ranges through the provider and
 * compares the task IDs it gets back in order. Tests that add tasks give them to inb_dan or
 * inb_una, so the three active tasks of inb_ann stay the same in every test.
 */
package com.zallador.sbpm.task;

import static com.zallador.sbpm.task.TaskFixture.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.SearchTerm;
import com.zallador.sbpm.model.TaskList;
import com.zallador.sbpm.model.TaskSearchQueryHolder;
import com.zallador.sbpm.model.UserPreferenceInput;
import com.zallador.sbpm.providers.impl.TaskListProvider;
import com.zallador.sbpm.providers.impl.UserPreferencesProvider;
import com.webmethods.caf.faces.search.saved.SavedSearchFolders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 2: the task inbox: list, search, group, page, calendar and unaccepted tasks. */
class TaskInboxTest
{
    private static final TaskListProvider TASKS = new TaskListProvider();
    private static int alpha;
    private static int beta;
    private static int gamma;
    private static int done;

    @BeforeAll
    static void data() throws Exception
    {
        // The fixture is built once for the class, so every test sees the same tasks; tests must
        // not change the tasks of inb_ann.
        TaskFixture.start("inb_ann", "inb_bob", "inb_una", "inb_dan");
        TaskFixture.taskType("INBOX_T1", null);
        TaskFixture.taskType("INBOX_T2", null);
        // Only this type turns on the hpstraEnabled setting, which the full-text test needs
        // together with the user's own preference.
        TaskFixture.taskType("INBOX_FT", Collections.<String, Object>singletonMap("hpstraEnabled", Boolean.TRUE));
        // Noon of the current day, so the expire date of Alpha falls on today and matches the
        // THIS_DAY term in the calendar test.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        alpha = TaskFixture.task("inb_bob", "INBOX_T1", "name", "Alpha", "assignedToList", Arrays.asList("inb_ann"),
            "priority", 3, "customTaskID", "INB-A", "expireDate", noon.getTime());
        beta = TaskFixture.task("inb_bob", "INBOX_T1", "name", "Beta", "assignedToList", Arrays.asList("inb_ann"),
            "priority", 1, "customTaskID", "INB-B");
        gamma = TaskFixture.task("inb_bob", "INBOX_T2", "name", "Gamma", "assignedToList", Arrays.asList("inb_ann"),
            "priority", 2, "customTaskID", "INB-C");
        // Status 2 takes Done out of the default active-only inbox, yet a status term of
        // "completed" still finds it.
        done = TaskFixture.task("inb_bob", "INBOX_T1", "name", "Done", "assignedToList", Arrays.asList("inb_ann"),
            "status", 2);
        // Assigned only to inb_bob, so it must never appear in any result for inb_ann.
        TaskFixture.task("inb_bob", "INBOX_T1", "name", "Bob's", "assignedToList", Arrays.asList("inb_bob"));
        SavedSearchFolders.install();
    }

    /**
     * Page numbers start at 1 as the tests use them; the terms are copied into an ArrayList so
     * that the holder gets a list it can change.
     */
    private static TaskSearchQueryHolder holder(int pageNum, int pageSize, SearchTerm... terms)
    {
        TaskSearchQueryHolder holder = new TaskSearchQueryHolder();
        holder.setSearchInbox(true);
        holder.setPageNum(pageNum);
        holder.setPageSize(pageSize);
        holder.setPageCountReq(true);
        holder.setSortField("priority");
        holder.setSortAscending(true);
        holder.setSearchTerms(new ArrayList<SearchTerm>(Arrays.asList(terms)));
        return holder;
    }

    private static SearchTerm term(String name, String operator, String value)
    {
        SearchTerm term = new SearchTerm();
        term.setTermName(name);
        term.setOperator(operator);
        term.setTermValue(new ArrayList<String>(Arrays.asList(value)));
        return term;
    }

    @Test
    void inboxListsTheUsersActiveTasksSortedAndPaged() throws Exception
    {
        // Worked case: the active tasks of inb_ann are Beta (priority 1), Gamma (2) and Alpha (3),
        // so page 1 of size 2 holds Beta and Gamma, while the total counts all three.
        TaskList first = TASKS.listTasksPaged("inb_ann", holder(1, 2));
        assertEquals(3, first.getTotalRecords());
        assertEquals(Arrays.asList(beta, gamma), ids(first));
        assertEquals("Beta", first.getTasks().get(0).getName());
        assertEquals(Arrays.asList("inb_ann"), first.getTasks().get(0).getAssignedToList());
        // The expected name is the type ID followed by " type", as the fixture registers it.
        assertEquals("INBOX_T1 type", first.getTasks().get(0).getTaskType().getTaskTypeName());

        // Page 2 of size 2 holds only the third task, Alpha, and the total stays 3.
        TaskList second = TASKS.listTasksPaged("inb_ann", holder(2, 2));
        assertEquals(3, second.getTotalRecords());
        assertEquals(Arrays.asList(alpha), ids(second));
    }

    @Test
    void searchTermsFilterTheInboxAndAnUnknownOperatorIsRefused() throws Exception
    {
        assertEquals(Arrays.asList(beta), ids(TASKS.listTasksPaged("inb_ann", holder(1, 10, term("priority", "=", "1")))));
        // The lowercase pattern "inb-c*" still matches "INB-C", so the like operator ignores case
        // and treats * as a wildcard.
        assertEquals(Arrays.asList(gamma),
            ids(TASKS.listTasksPaged("inb_ann", holder(1, 10, term("customTaskID", "like", "inb-c*")))));
        assertEquals(Arrays.asList(done), ids(TASKS.listTasksPaged("inb_ann", holder(1, 10, term("status", "=", "completed")))));
        TaskSearchQueryHolder all = holder(1, 10);
        // With non-active tasks shown, the count becomes Alpha, Beta, Gamma and Done, which is 4;
        // Bob's task is still left out.
        all.setShowNonActiveTasks(true);
        assertEquals(4, TASKS.listTasksPaged("inb_ann", all).getTotalRecords());

        // An operator the provider does not know makes it throw instead of ignoring the term.
        SbpmException refused = assertThrows(SbpmException.class,
            () -> TASKS.listTasksPaged("inb_ann", holder(1, 10, term("priority", "~", "1"))));
        assertEquals("The search operator is not valid.", refused.getMessage());
    }

    @Test
    void keywordFindsTasksByCustomTaskIdPatternAndByTaskId() throws Exception
    {
        TaskSearchQueryHolder byCustomID = holder(1, 10);
        // "NB-B" is not the start of "INB-B", so the keyword match on the custom task ID finds the
        // text anywhere in it.
        byCustomID.setKeyword("NB-B");
        TaskList found = TASKS.listTasksPaged("inb_ann", byCustomID);
        assertEquals(Arrays.asList(beta), ids(found));
        assertEquals(1, found.getTotalRecords());

        TaskSearchQueryHolder byTaskID = holder(1, 10);
        // A keyword made only of digits is also matched against the numeric task ID.
        byTaskID.setKeyword(String.valueOf(gamma));
        assertEquals(Arrays.asList(gamma), ids(TASKS.listTasksPaged("inb_ann", byTaskID)));
    }

    @Test
    void fullTextSearchOnlyWhenTheTaskTypeAndTheUserEnableIt() throws Exception
    {
        // The word "zebra" appears only in the description, so only a full-text search can find
        // this task.
        int zebra = TaskFixture.task("inb_bob", "INBOX_FT", "name", "Striped", "description", "a zebra crossing",
            "assignedToList", Arrays.asList("inb_dan"));
        TaskFixture.task("inb_bob", "INBOX_FT", "name", "Plain", "assignedToList", Arrays.asList("inb_dan"));
        TaskSearchQueryHolder search = holder(1, 10);
        search.setTaskTypeId("INBOX_FT");
        search.setKeyword("zebra");
        // Empty even though the task type enables it, because inb_dan has not turned the
        // preference on yet.
        assertEquals(Collections.emptyList(), ids(TASKS.listTasksPaged("inb_dan", search)));

        // the host's preference portlet declares the preference; the user turns it on through the console
        UserPreferenceInput on = new UserPreferenceInput();
        on.setPreferenceName("isHpstraEnabled");
        on.setPreferenceValue(new String[] { "true" });
        on.setPreferenceType("sbpmPreferences");
        new UserPreferencesProvider().updatePreference("inb_dan", on);

        // A new holder is built for the second search; the first one is not reused.
        search = holder(1, 10);
        search.setTaskTypeId("INBOX_FT");
        search.setKeyword("zebra");
        TaskList found = TASKS.listTasksPaged("inb_dan", search);
        // Only Striped comes back; Plain, of the same type, lacks the word.
        assertEquals(Arrays.asList(zebra), ids(found));
        assertEquals(1, found.getTotalRecords());
    }

    @Test
    void savedSearchFormsSearchTheUsersInboxByTaskTypeAndIndexRange() throws Exception
    {
        // The two numbers are an inclusive range of 1-based positions; the saved search returns
        // the newest task first (Gamma, Beta, Alpha), not in the priority order of the holder
        // helper.
        TaskList firstTwo = TASKS.listTasksPaged("inb_ann", "saved.search.all.my.tasks", 1, 2);
        assertEquals(3, firstTwo.getTotalRecords());
        assertEquals(Arrays.asList(gamma, beta), ids(firstTwo));
        // Positions 2 to 3 of Gamma, Beta, Alpha give Beta and Alpha.
        assertEquals(Arrays.asList(beta, alpha), ids(TASKS.listTasksPaged("inb_ann", "saved.search.all.my.tasks", 2, 3)));

        TaskList ofType = TASKS.listTasksPaged("inb_ann", "saved.search.all.my.tasks", "INBOX_T2", 1, 10);
        assertEquals(Arrays.asList(gamma), ids(ofType));
        assertEquals(1, ofType.getTotalRecords());

        // This saved search, limited to INBOX_T1, returns only Beta, the task with priority 1.
        TaskList critical = TASKS.listTasksPaged("inb_ann", "saved.search.my.critical.tasks", "INBOX_T1", holder(1, 10));
        assertEquals(Arrays.asList(beta), ids(critical));
    }

    @Test
    void calendarGroupsTheTasksByTheLastDateTermAndMergesTheSameTerm() throws Exception
    {
        // Each holder has page size 0; the first one's custom ID term matches no task, so it adds
        // nothing.
        TaskSearchQueryHolder none = holder(1, 0, term("customTaskID", "=", "none"), term("createdDate", "=", "THIS_DAY"));
        TaskSearchQueryHolder critical = holder(1, 0, term("priority", "=", "1"), term("createdDate", "=", "THIS_DAY"));
        TaskSearchQueryHolder high = holder(1, 0, term("priority", "=", "2"), term("createdDate", "=", "THIS_DAY"));
        TaskSearchQueryHolder expiring = holder(1, 0, term("expireDate", "=", "THIS_DAY"));
        // Results are keyed by the name of the last term of each holder: the critical and high
        // holders both end in createdDate, so their Beta and Gamma merge under one key with a
        // total of 2, and the expiring holder gives Alpha under expireDate. Alpha was also made
        // today but has priority 3, so no createdDate holder matches it.
        Map<String, TaskList> calendar = TASKS.getCalendarTasks("inb_ann",
            new TaskSearchQueryHolder[] { none, critical, high, expiring });
        assertEquals(2, calendar.size());
        assertEquals(Arrays.asList(beta, gamma), ids(calendar.get("createdDate")));
        assertEquals(2, calendar.get("createdDate").getTotalRecords());
        assertEquals(Arrays.asList(alpha), ids(calendar.get("expireDate")));
    }

    @Test
    void unacceptedTasksArePagedAndCounted() throws Exception
    {
        List<Integer> open = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++)
        {
            // Three tasks that inb_una has not accepted; inb_una has no other tasks, so the counts
            // below depend only on this test.
            open.add(TaskFixture.task("inb_bob", "INBOX_T1", "name", "Open " + i, "assignedToList", Arrays.asList("inb_una")));
        }
        // This task is already accepted by inb_una, so every unaccepted listing and count leaves
        // it out.
        TaskFixture.task("inb_bob", "INBOX_T1", "name", "Taken", "assignedToList", Arrays.asList("inb_una"),
            "acceptedByList", Arrays.asList("inb_una"));
        // Reversed so that the list is newest first, the order the provider returns.
        Collections.reverse(open);

        // Here the two numbers are an inclusive position range: 1 to 2 gives the two newest, and 2
        // to 3 gives the second and third.
        assertEquals(open.subList(0, 2), ids(TASKS.unAcceptedTasksListPaged("inb_una", 1, 2)));
        assertEquals(open.subList(1, 3), ids(TASKS.unAcceptedTasksListPaged("inb_una", 2, 3)));
        // Here the numbers are a page number and a page size: page 2 of size 2 holds only the
        // oldest open task, while the total still counts all 3.
        TaskList secondPage = TASKS.listUnAcceptedTasksPaged("inb_una", 2, 2);
        assertEquals(open.subList(2, 3), ids(secondPage));
        assertEquals(3, secondPage.getTotalRecords());
        assertEquals(3, TASKS.listUnAcceptedTasksCount("inb_una").getTotalRecords());
    }
}
