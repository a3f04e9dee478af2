/*
 * Checks how the guidance provider turns task tags and user endorsements into ranked lists of
 * recommended experts, counts and locations. Setup makes three users, tags one task with two tags,
 * lets Cy endorse Di on that task and lets Di endorse Ed with rating 3 for one tag. Tests query
 * experts by task ID, by task type name and by tags, with paging and filters, and compare the
 * results as text made by the experts and tags helpers. The last test switches the task engine
 * source through user preferences and reads experts from an IntegrationServer started inside the
 * test.
 */
package com.zallador.sbpm.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Expert;
import com.zallador.sbpm.model.GuidanceList;
import com.zallador.sbpm.providers.impl.GuidanceProvider;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.socialkeyword.Keyword;
import com.webmethods.portal.service.task.impl.TaskEngine;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.is.IntegrationServer;

/** Job 18: guidance - tags of tasks, endorsements, the recommended experts they make, counts and locations. */
class GuidanceTest
{
    private static final String CY = "gd7_cy";
    private static final String DI = "gd7_di";
    private static final String ED = "gd7_ed";

    /**
     * The ID of the tagged task from setup, shared by the tests that query it.
     */
    private static String task;
    private final GuidanceProvider guidance = new GuidanceProvider();

    @BeforeAll
    static void data() throws Exception
    {
        Workspace.user(CY, "Cy", "Asker");
        Workspace.user(DI, "Di", "Helper");
        // Ed's city is the value read back as his location.
        DirectoryStore.getInstance().attributes(Workspace.user(ED, "Ed", "Expert")).put("city", "Oslo");
        TaskEngine.getInstance().addTaskType("gd7.type", "GD7 Type", "GD7 App", "GD7Client", null);
        task = Workspace.task("gd7.type", CY, 0);
        GuidanceProvider guidance = new GuidanceProvider();
        guidance.addTagsToTask(CY, new String[] {"gd7invoice", "gd7audit"}, task);
        // Cy endorses Di on the task, so the endorsement counts toward both tags of that task.
        guidance.endorseUser(CY, new String[] {DI}, task);
        // Di endorses Ed with rating 3.0, only for the gd7audit tag.
        guidance.endorseUser(DI, new String[] {ED}, 3.0, new String[] {"gd7audit"});
    }

    @Test
    void tagsAndEndorsementsMakeTheRecommendedExpertsOfATask() throws Exception
    {
        GuidanceList list = guidance.listRecommndedExpertsByTaskId(task);
        // Ed gets 3 from the gd7audit endorsement, and Di gets 2, one for each of the task's two
        // tags (the gd7invoice filter below shows Di with 1); experts are ordered by rating,
        // highest first, and tags keep the order they were added in.
        assertEquals("gd7_ed:Ed Expert:3 gd7_di:Di Helper:2", experts(list));
        assertEquals("gd7invoice gd7audit", tags(list.getTagList()));
        // Two distinct experts, whatever their ratings.
        assertEquals(2, guidance.getExpertsCountByTaskId(task));
    }

    @Test
    void expertsOfATaskArePagedAndFilteredByTheGivenTags() throws Exception
    {
        // The paged calls return the first and second experts of the same ranked list, one at a
        // time.
        assertEquals("gd7_ed:Ed Expert:3", experts(guidance.listRecommndedExpertsByTaskId(task, 0, 1)));
        assertEquals("gd7_di:Di Helper:2", experts(guidance.listRecommndedExpertsByTaskId(task, 1, 2)));
        // Filtering by gd7invoice keeps only Di, with just that tag's share of the rating.
        assertEquals("gd7_di:Di Helper:1", experts(guidance.listRecommndedExpertsByTaskId(task, "gd7invoice")));
        // Tags are given as one comma-separated string; gd7other adds nobody, so the count stays
        // 1.
        assertEquals(1, guidance.getExpertsCountByTaskId(task, "gd7invoice,gd7other"));
        // An ID with no task behind it makes the listing throw with this message, and the count
        // throws too.
        SbpmException unknown = assertThrows(SbpmException.class, () -> guidance.listRecommndedExpertsByTaskId("7999999"));
        assertEquals("The task could not be found.", unknown.getMessage());
        assertThrows(SbpmException.class, () -> guidance.getExpertsCountByTaskId("7999999"));
    }

    @Test
    void expertsByTaskTypeNameAndTagsCarryTheirLocation() throws Exception
    {
        // "GD7 Invoice" with the space removed matches the tag gd7invoice although the case
        // differs.
        assertEquals("gd7_di:Di Helper:1", experts(guidance.listRecommndedExpertsByTaskTypeId("GD7 Invoice")),
            "the type name without spaces is a tag");
        // With an empty type name, only the given tag decides: Ed 3 and Di 1 for gd7audit.
        GuidanceList audit = guidance.listRecommndedExpertsByTaskTypeId("", "gd7audit");
        assertEquals("gd7_ed:Ed Expert:3 gd7_di:Di Helper:1", experts(audit));
        assertEquals("Oslo", audit.getExpertList().get(0).getLocation());
        assertEquals("gd7_di:Di Helper:1", experts(guidance.listRecommndedExpertsByTaskTypeId("", 1, 2, "gd7audit")));
        // Di through gd7invoice, and Ed and Di through gd7audit, make 2 distinct experts.
        assertEquals(2, guidance.getExpertsCountByTaskTypeId("gd7 invoice", "gd7audit"));
        // With neither a type name nor tags, the expert list is null, not empty, and the count is
        // 0.
        assertNull(guidance.listRecommndedExpertsByTaskTypeId("", "").getExpertList());
        assertEquals(0, guidance.getExpertsCountByTaskTypeId(null, ""));
        assertEquals("Oslo", guidance.getUserLocation(ED));
    }

    @Test
    void aDeletedTagNoLongerRecommendsButStaysAKnownTag() throws Exception
    {
        String other = Workspace.task("gd7.type", CY, 0);
        guidance.addTagsToTask(CY, new String[] {"gd7audit", "gd7payroll"}, other);
        // Removes gd7audit from the second task only; the first task keeps its tags.
        guidance.deleteTagsFromTask(CY, new String[] {"gd7audit"}, other);

        GuidanceList list = guidance.listRecommndedExpertsByTaskId(other);
        assertEquals("gd7payroll", tags(list.getTagList()));
        // The second task now has only gd7payroll, which no one was endorsed for, and no
        // endorsements of its own, so no expert comes back.
        assertEquals("", experts(list));
        // The deleted tag stays known across all tags; contains needs the three names next to each
        // other in this order.
        assertTrue(tags(guidance.getAllTags().getTagList()).contains("gd7audit gd7invoice gd7payroll"));
    }

    @Test
    void theConfiguredTaskEngineDecidesWhereExpertsComeFrom() throws Exception
    {
        // With TESource set to MWS, Cy's query uses MWS's own task engine and gives the same
        // ranking as the first test.
        Workspace.preference(CY, "TESource", "MWS");
        assertEquals("gd7_ed:Ed Expert:3 gd7_di:Di Helper:2",
            experts(guidance.listRecommndedExpertsByTaskId(task, 0, 0, null, CY)), "MWS's own task engine");

        // The server is stopped in finally, so it shuts down even when an assertion fails.
        IntegrationServer is = IntegrationServer.start();
        try
        {
            // Di's preferences point the engine at the server's URL with source IS; the last
            // argument of the query names the user whose preferences are read.
            Workspace.preference(DI, "TEUrl", is.url());
            Workspace.preference(DI, "TESource", "IS");
            is.addTaskType("gd7.remote", "GD7 Remote", "GD7 App", "remote");
            is.addTask("gd7-1", "gd7.remote", "Remote task", null);
            is.tagTask("gd7-1", "gd7tax");
            // The server lists Fay for gd7tax with rating 4 and location Lima, which the remote
            // query must return unchanged.
            is.addExpert("gd7tax", "gd7_fay", "Fay Remote", "Lima", 4.0);
            GuidanceList remote = guidance.listRecommndedExpertsByTaskId("gd7-1", 0, 0, null, DI);
            assertEquals("gd7_fay:Fay Remote:4", experts(remote));
            assertEquals("Lima", remote.getExpertList().get(0).getLocation());
            assertEquals("gd7tax", tags(remote.getTagList()));
        }
        finally
        {
            is.stop();
        }
    }

    private static String experts(GuidanceList list)
    {
        List<String> text = new ArrayList<String>();
        for (Expert expert : list.getExpertList())
        {
            // Each expert becomes userId:displayName:rating, such as "gd7_ed:Ed Expert:3", and an
            // empty list gives "".
            text.add(expert.getUserId() + ":" + expert.getDisplayName() + ":" + expert.getRating());
        }
        return String.join(" ", text);
    }

    private static String tags(List<Keyword> keywords)
    {
        List<String> text = new ArrayList<String>();
        for (Keyword keyword : keywords)
        {
            text.add(keyword.getKeywordName());
        }
        return String.join(" ", text);
    }
}
