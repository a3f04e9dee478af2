/*
 * Checks TaskInboxNamesProvider and TaskChartProvider. Setup adds three task types, makes sure the
 * host's standard task inbox folder exists under its alias, and gives nam_bob a permission on one
 * type's application. The names tests parse the provider's JSON into a map from key to display
 * name and check which inboxes each user gets. The chart test compares the chart's labels and
 * values with a fixed list, in order.
 */
package com.zallador.sbpm.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.model.ChartElement;
import com.zallador.sbpm.providers.impl.ProviderHelper;
import com.zallador.sbpm.providers.impl.TaskChartProvider;
import com.zallador.sbpm.providers.impl.TaskInboxNamesProvider;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.impl.Thing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 15: the names of the task inboxes a user may open, and the task chart. */
class TaskInboxNamesAndChartTest
{
    @BeforeAll
    static void data() throws Exception
    {
        TaskFixture.start("nam_ann", "nam_bob");
        TaskFixture.taskType("NAMES_T1", null);
        // A type id in mixed case, unlike the other two.
        TaskFixture.taskType("NamesTaskApp", null);
        TaskFixture.taskType("NAMES_SECRET", null);
        // the host's standard task inbox, next to the task type inboxes
        ThingService things = ThingService.getInstance();
        // The folder is created only when the alias does not resolve, so repeated runs do not add
        // a second one.
        if (things.resolve("webm.apps.workflow.inbox") == null)
        {
            Thing inbox = things.create(null, "Task Inbox", "folder", things.resolve("webm.apps.workflow"));
            things.setAliases(inbox.getID(), Collections.singletonList("webm.apps.workflow.inbox"));
        }
        // Sets a permission for nam_bob on the NAMES_SECRET task application; the test below
        // expects nam_bob and Administrator to see that inbox and nam_ann not to.
        ProviderHelper.setAccessPermission(ContextFactory.acquireAdminContext(),
            ProviderHelper.lookupAlias("NAMES_SECRET.task.app"), "nam_bob", false, 1, 0, 0, 0, 0);
    }

    private static Map<String, String> names(String user) throws Exception
    {
        // The provider returns a JSON object whose keys are task type ids plus "defaultInbox",
        // each mapped to a display name.
        return new ObjectMapper().readValue(new TaskInboxNamesProvider().getTaskInboxNames(user),
            new TypeReference<Map<String, String>>() { });
    }

    @Test
    void inboxNamesAreTheStandardInboxAndTheTaskTypeInboxes() throws Exception
    {
        Map<String, String> names = names("nam_ann");
        // "Task Inbox" is the name of the folder set up in data().
        assertEquals("Task Inbox", names.get("defaultInbox"));
        // Each task type inbox is listed under its type's display name, which TaskFixture sets to
        // the id plus " type".
        assertEquals("NAMES_T1 type", names.get("NAMES_T1"));
        assertEquals("NamesTaskApp type", names.get("NamesTaskApp"));
    }

    @Test
    void anInboxIsListedOnlyForUsersWithAccess() throws Exception
    {
        assertFalse(names("nam_ann").containsKey("NAMES_SECRET"));
        assertEquals("NAMES_SECRET type", names("nam_bob").get("NAMES_SECRET"));
        assertEquals("NAMES_SECRET type", names("Administrator").get("NAMES_SECRET"));
    }

    @Test
    void chartGivesItsFourSampleElements() throws Exception
    {
        List<String> elements = new ArrayList<String>();
        for (ChartElement element : new TaskChartProvider().getTaskChart().getChartElements())
        {
            elements.add(element.getChartLabel() + "=" + element.getChartValue());
        }
        // Both the values and the order of the four elements are fixed.
        assertEquals(Arrays.asList("Task_type_1=10", "Task_type_2=20", "Task_type_3=40", "Task_type_4=15"), elements);
    }
}
