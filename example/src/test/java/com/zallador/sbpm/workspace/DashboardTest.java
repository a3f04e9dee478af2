/*
 * Checks the dashboard provider on dashboards grouped for each user: create, list, read by alias
 * or ID, update, delete, name and alias checks, listing by type, layouts and app-space export.
 * Setup makes two users and registers two gadgets, giving only Amy rights to the list gadget, so a
 * reader's gadget rights can be seen in the widget JSON that comes back. Helpers build dashboards
 * with a fixed structure and widget JSON, wrap them in a named group, and pull single dashboards,
 * groups, titles and gadget types out of the results. Each test uses its own group names and
 * aliases, so the dashboards one test makes do not affect the others.
 */
package com.zallador.sbpm.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.BCDashboard.BCDashboard;
import com.zallador.sbpm.model.BCDashboard.DashboardContainer;
import com.zallador.sbpm.model.BCDashboard.DashboardGroup;
import com.zallador.sbpm.providers.impl.BCDashboardProvider;
import com.webmethods.portal.service.bcgadget.impl.BCGadgetProvider;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.system.IURI;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 19: dashboards (app spaces) - create, read, update, delete, names, aliases, types, layouts, export. */
class DashboardTest
{
    private static final String AMY = "db7_amy";
    private static final String BOB = "db7_bob";
    /**
     * Three widget types in one column; db7retired is never registered, so a dashboard read back
     * never includes it.
     */
    private static final String WIDGETS = "{\"rows\":[{\"columns\":[{\"widgets\":[{\"type\":\"db7chart\"},"
        + "{\"type\":\"db7list\"},{\"type\":\"db7retired\"}]}]}]}";

    /**
     * Static because the first test grants Bob view rights on Amy's dashboard after setup.
     */
    private static IURI bob;
    /**
     * JUnit makes a new test instance for each test method by default, so each test gets its own
     * provider.
     */
    private final BCDashboardProvider dashboards = new BCDashboardProvider();

    @BeforeAll
    static void data()
    {
        IURI amy = Workspace.user(AMY, "Amy", "Board");
        bob = Workspace.user(BOB, "Bob", "Board");
        // The chart gadget gets no explicit grant, while the list gadget is granted to Amy with
        // Workspace.ALL, so only Amy may use it.
        BCGadgetProvider.registerGadget("db7chart", "/gadgets/db7chart", "db7.chart");
        IURI list = BCGadgetProvider.registerGadget("db7list", "/gadgets/db7list", "db7.list");
        Workspace.access(list, amy, Workspace.ALL, 0);
    }

    @Test
    void aDashboardMadeInAGroupIsListedAndReadWithTheGadgetsTheReaderMayUse() throws Exception
    {
        DashboardGroup made = dashboards.createBCDashboard(group("DB7 Sales", dashboard("DB7 Pipeline", "db7.pipeline")), AMY);
        // The group and its dashboard each get their own dbID; the dashboard's ID is the one later
        // used for access checks.
        Integer id = made.getDashboardList().iterator().next().getDbID();
        assertNotNull(made.getDbID());

        BCDashboard listed = only(groupNamed(dashboards.getAllBCDashboards(AMY, null), "DB7 Sales"));
        assertEquals("DB7 Pipeline", listed.getDashboardTitle());
        // The creator may both edit and delete.
        assertTrue(listed.getAccessPermission().isCanEdit() && listed.getAccessPermission().isCanDelete());

        DashboardGroup read = dashboards.getBCDashboardByAlias(AMY, "db7.pipeline");
        assertEquals("DB7 Sales", read.getGroupName());
        // Amy gets the chart and the list; the unregistered db7retired is dropped.
        assertEquals("[db7chart, db7list]", gadgets(only(read)));
        // The alias lookup also accepts the numeric ID written as text.
        assertEquals(id, only(dashboards.getBCDashboardByAlias(AMY, String.valueOf(id))).getDbID());

        // Bob cannot see the dashboard until he is given VIEW on the thing that the dbID maps to.
        assertFalse(dashboards.validateDbID(id, BOB));
        Workspace.access(ThingService.getInstance().getThingIDFromDbID(id.intValue()), bob, Workspace.VIEW, 0);
        assertTrue(dashboards.validateDbID(id, BOB));
        // Bob now reads the dashboard but gets only the chart, because he has no rights to the
        // list gadget.
        assertEquals("[db7chart]", gadgets(only(dashboards.getBCDashboard(id, BOB))), "Bob may not use db7list");
    }

    @Test
    void anUpdateRenamesMovesAndReAliasesAndADeleteRemoves() throws Exception
    {
        DashboardGroup made = dashboards.createBCDashboard(group("DB7 Drafts", dashboard("DB7 Draft", "db7.draft")), AMY);
        BCDashboard draft = only(made);
        draft.setDashboardTitle("DB7 Final");
        draft.setUserAlias(Arrays.asList("db7.final"));
        // Sending the dashboard in a group with an empty name moves it out of its group to the top
        // level.
        dashboards.updateBCDashboard(group("", draft), AMY);

        DashboardGroup read = dashboards.getBCDashboardByAlias(AMY, "db7.final");
        assertEquals("", read.getGroupName(), "moved to the top");
        assertEquals("DB7 Final", only(read).getDashboardTitle());
        assertEquals(Arrays.asList("db7.final"), only(read).getUserAlias());
        // In the full listing, top-level dashboards appear under a group named "@root", not under
        // the empty name.
        assertEquals("DB7 Final", titles(groupNamed(dashboards.getAllBCDashboards(AMY, null), "@root")).get(0));
        // Only aliases already in use come back: db7.final is taken, and db7.draft was freed by
        // the rename.
        assertEquals(Arrays.asList("db7.final"),
            dashboards.checkAvailableDashboardAlias(AMY, Arrays.asList("db7.draft", "db7.final")).getDuplicateAliases());

        // After the delete, the ID no longer validates and the alias lookup returns null.
        dashboards.deleteBCDashboard(draft.getDbID(), AMY);
        assertFalse(dashboards.validateDbID(draft.getDbID(), AMY));
        assertNull(dashboards.getBCDashboardByAlias(AMY, "db7.final"));
    }

    @Test
    void namesAreCheckedPerGroupAndDashboardsAreListedByType() throws Exception
    {
        dashboards.createBCDashboard(group("DB7 Names", dashboard("DB7 Taken", null)), AMY);
        BCDashboard phone = dashboard("DB7 Phone", null);
        phone.setDashboardTypes(Arrays.asList("mobile"));
        dashboards.createBCDashboard(group("DB7 Mobile", phone), AMY);

        // Names are compared within one group, ignoring case: "db7 taken" clashes in DB7 Names,
        // while the same title is free in DB7 Mobile.
        assertFalse(dashboards.checkAvailableDashboardName(AMY, "db7 taken", "DB7 Names"));
        assertTrue(dashboards.checkAvailableDashboardName(AMY, "DB7 Taken", "DB7 Mobile"));
        // The group-name listing is a container, so titles(container) gives group names here.
        assertTrue(titles(dashboards.getDashboardGroupNames(AMY)).containsAll(Arrays.asList("DB7 Names", "DB7 Mobile")));

        // Listing by type keeps only groups that hold at least one dashboard of that type.
        DashboardContainer mobile = dashboards.getAllDashboardsByDashboardType(AMY, null, "mobile");
        assertEquals(Arrays.asList("DB7 Phone"), titles(groupNamed(mobile, "DB7 Mobile")));
        assertNull(groupNamed(mobile, "DB7 Names"), "a group with no dashboard of the type is left out");
        assertNull(groupNamed(dashboards.getAllDashboardsByDashboardType(AMY, null, "desktop"), "DB7 Mobile"));
    }

    @Test
    void missingInputAndMissingRightsAreRefused() throws Exception
    {
        // A group with no dashboards is refused with its own message.
        SbpmException none = assertThrows(SbpmException.class, () -> dashboards.createBCDashboard(new DashboardGroup(), AMY));
        assertEquals("No dashboards were given.", none.getMessage());
        SbpmException untitled = assertThrows(SbpmException.class,
            () -> dashboards.createBCDashboard(group("DB7 Rights", dashboard(null, null)), AMY));
        // A dashboard with no title fails with the general save message.
        assertEquals("Could not save Dashboard.", untitled.getMessage());
        assertThrows(BCLocalizedException.class, () -> dashboards.updateBCDashboard(new DashboardGroup(), AMY));

        BCDashboard mine = only(dashboards.createBCDashboard(group("DB7 Rights", dashboard("DB7 Mine", null)), AMY));
        // Bob has no read rights to Amy's group, so he cannot add a dashboard to it.
        SbpmException foreignGroup = assertThrows(SbpmException.class,
            () -> dashboards.createBCDashboard(group("DB7 Rights", dashboard("DB7 Bobs", null)), BOB));
        assertEquals("You do not have read access to DB7 Rights.", foreignGroup.getMessage());
        mine.setDashboardTitle("DB7 Taken Over");
        // Bob's edit is refused, and the message names the stored title, DB7 Mine, not the title
        // changed locally.
        SbpmException edit = assertThrows(SbpmException.class, () -> dashboards.updateBCDashboard(group("DB7 Rights", mine), BOB));
        assertEquals("Write access is denied: DB7 Mine.", edit.getMessage());
        BCLocalizedException delete = assertThrows(BCLocalizedException.class,
            () -> dashboards.deleteBCDashboard(mine.getDbID(), BOB));
        assertEquals("Delete access is denied: DB7 Mine.", delete.getMessage());
        // Amy still reads the stored title, so the refused edit left nothing behind.
        assertEquals("DB7 Mine", only(dashboards.getBCDashboard(mine.getDbID(), AMY)).getDashboardTitle());
    }

    @Test
    void layoutsAreMadeChangedAndRemovedButReservedOnesAreNot() throws Exception
    {
        // Layouts are keyed by their structure string: the layout JSON is an object with one entry
        // per structure, holding its dbID and rows.
        Integer id = dashboards.createDashboardLayout(layout("db7/2-10", "{\"rows\":[]}"), AMY);
        assertEquals(id.intValue(), Workspace.json(dashboards.getDashboardLayouts()).path("db7/2-10").path("dbID").asInt());
        // Updating the same structure returns the same ID and replaces the rows, which now number
        // one.
        assertEquals(id, dashboards.updateDashboardLayout(layout("db7/2-10", "{\"rows\":[{\"columns\":[]}]}"), AMY));
        assertEquals(1, Workspace.json(dashboards.getDashboardLayouts()).path("db7/2-10").path("rows").size());
        // Updating a structure that has no layout returns null and does not throw.
        assertNull(dashboards.updateDashboardLayout(layout("db7/none", "{\"rows\":[]}"), AMY));
        // "12/6-6", the structure the dashboard helper uses, cannot be made as a new layout.
        SbpmException reserved = assertThrows(SbpmException.class,
            () -> dashboards.createDashboardLayout(layout("12/6-6", "{\"rows\":[]}"), AMY));
        assertEquals("The Layout could not be read.", reserved.getMessage());

        dashboards.deleteDashboardLayout(id, AMY);
        // After the delete, the structure's entry is gone from the layout JSON.
        assertTrue(Workspace.json(dashboards.getDashboardLayouts()).path("db7/2-10").isMissingNode());
    }

    @Test
    void onlyAnAdministratorExportsAnAppSpace() throws Exception
    {
        Integer id = only(dashboards.createBCDashboard(group("DB7 Export", dashboard("DB7 Shipped", "db7.shipped")), AMY))
            .getDbID();
        // The export writes a file and returns its path; the test reads it as UTF-8 and deletes it
        // before asserting, so a failing assertion leaves no file behind.
        String file = dashboards.exportAppSpace(id, "Administrator");
        String xml = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
        Files.delete(Paths.get(file));
        assertTrue(xml.contains("name=\"DB7 Shipped\"") && xml.contains("<alias>db7.shipped</alias>"), xml);
        // The same export by Amy is refused with a localized message.
        BCLocalizedException refused = assertThrows(BCLocalizedException.class, () -> dashboards.exportAppSpace(id, AMY));
        assertEquals("Only an administrator can export an app space.", refused.getMessage());
    }

    private static BCDashboard dashboard(String title, String alias)
    {
        BCDashboard dashboard = new BCDashboard();
        dashboard.setDashboardTitle(title);
        dashboard.setStructure("12/6-6");
        dashboard.setIsInternal(false);
        dashboard.setDashboardInfo(WIDGETS);
        // A null alias gives a null alias list, not a list holding null.
        dashboard.setUserAlias(alias == null ? null : Arrays.asList(alias));
        return dashboard;
    }

    private static DashboardGroup group(String name, BCDashboard dashboard)
    {
        DashboardGroup group = new DashboardGroup();
        group.setGroupName(name);
        group.add(dashboard);
        return group;
    }

    private static BCDashboard layout(String structure, String info)
    {
        BCDashboard layout = new BCDashboard();
        layout.setStructure(structure);
        layout.setDashboardInfo(info);
        return layout;
    }

    private static BCDashboard only(DashboardGroup group)
    {
        // Fails the test unless the group holds exactly one dashboard, then returns it.
        assertEquals(1, group.getDashboardList().size());
        return group.getDashboardList().iterator().next();
    }

    private static DashboardGroup groupNamed(DashboardContainer container, String name)
    {
        // Returns the first group whose name matches exactly, case included, or null when none
        // does; tests use the null to assert that a group is absent.
        for (DashboardGroup group : container.getDashboardGroupList())
        {
            if (name.equals(group.getGroupName()))
            {
                return group;
            }
        }
        return null;
    }

    private static List<String> titles(DashboardGroup group)
    {
        List<String> titles = new ArrayList<String>();
        for (BCDashboard dashboard : group.getDashboardList())
        {
            titles.add(dashboard.getDashboardTitle());
        }
        return titles;
    }

    /**
     * Despite the shared name, this overload returns the names of the groups, not dashboard
     * titles.
     */
    private static List<String> titles(DashboardContainer container)
    {
        List<String> names = new ArrayList<String>();
        for (DashboardGroup group : container.getDashboardGroupList())
        {
            names.add(group.getGroupName());
        }
        return names;
    }

    private static String gadgets(BCDashboard dashboard) throws Exception
    {
        List<String> types = new ArrayList<String>();
        // findValues collects every "type" field at any depth in document order, and the list's
        // toString gives text such as "[db7chart, db7list]".
        Workspace.json(dashboard.getDashboardInfo()).findValues("type").forEach(node -> types.add(node.asText()));
        return types.toString();
    }
}
