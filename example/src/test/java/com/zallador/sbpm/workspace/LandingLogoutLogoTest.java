/*
 * Sets up two users, a role, a group and one app space owned by Sue, then checks three things. It
 * checks how LandingPageProvider picks a landing page from stored preferences and assigned app
 * spaces, and how CustomizationProvider stores, replaces and deletes the single logo. It also
 * checks that BCLogoutProvider closes the session opened on a locally started AgileAppsServer.
 * Preferences written with Workspace.preference stay in the shared store across tests, so a test
 * that changes one for later tests sets it back, as Sue's landingPageURL is reset to "/".
 */
package com.zallador.sbpm.workspace;

import com.zallador.sbpm.BundleHost;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zallador.sbpm.model.Logo;
import com.zallador.sbpm.model.SessionHelper;
import com.zallador.sbpm.model.BCDashboard.BCDashboard;
import com.zallador.sbpm.model.BCDashboard.DashboardGroup;
import com.zallador.sbpm.providers.impl.BCDashboardProvider;
import com.zallador.sbpm.providers.impl.BCLogoutProvider;
import com.zallador.sbpm.providers.impl.CustomizationProvider;
import com.zallador.sbpm.providers.impl.LandingPageProvider;
import com.zallador.sbpm.providers.impl.UserPreferencesProvider;
import com.zallador.sbpm.providers.impl.UserPrivilegesProvider;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.aa.AgileAppsServer;

/** Job 25: the landing page, logout (ends the case server session) and the logo. */
class LandingLogoutLogoTest
{
    private static final String REX = "lp7_rex";
    private static final String SUE = "lp7_sue";
    /**
     * The answer expected whenever no preference, address or app space applies.
     */
    private static final String HOME = "{\"landingPage\":[\"/\"]}";

    private static Integer suesApp;
    /**
     * The same provider is used to write through Workspace and is passed into getLandingPage by
     * landing(), so both sides see one store.
     */
    private final UserPreferencesProvider preferences = new UserPreferencesProvider();
    private final BCDashboardProvider dashboards = new BCDashboardProvider();

    @BeforeAll
    static void data() throws Exception
    {
        Workspace.user(REX, "Rex", "Land");
        IThingID sue = Workspace.user(SUE, "Sue", "Land");
        DirectoryStore dir = DirectoryStore.getInstance();
        // Sue belongs to this role and this group so that an app space assigned to either of them
        // resolves for her in the third test.
        dir.addMember(dir.addRole(null, "lp7_role", null), sue);
        dir.addMember(dir.addGroup(null, "lp7_team", "LP7 Team"), sue);
        BCDashboard app = new BCDashboard();
        app.setDashboardTitle("LP7 Space");
        app.setIsInternal(false);
        app.setDashboardInfo("{\"rows\":[]}");
        DashboardGroup group = new DashboardGroup();
        group.add(app);
        // The group holds exactly one dashboard, so the first element of the returned list is
        // Sue's new app space and its dbID is the id used in every app address below.
        suesApp = new BCDashboardProvider().createBCDashboard(group, SUE).getDashboardList().iterator().next().getDbID();
    }

    @Test
    void theUsersLandingPageElseHome() throws Exception
    {
        // Rex has stored no landingPage yet, so the answer falls back to HOME.
        assertEquals(HOME, landing(REX));
        Workspace.preference(REX, "landingPage", "/processes");
        assertEquals("{\"landingPage\":[\"/processes\"]}", landing(REX));
    }

    @Test
    void theLandingPageUrlGivesAnInboxOrAnAppTheUserMayOpen() throws Exception
    {
        Workspace.preference(SUE, "landingPageURL", "/inbox/lp7");
        assertEquals("{\"landingPage\":[\"/inbox/lp7\"]}", landing(SUE));
        Workspace.preference(SUE, "landingPageURL", "/apps/" + suesApp + "/overview");
        // The "/overview" tail is dropped: an app address comes back as "/apps/<id>" only.
        assertEquals("{\"landingPage\":[\"/apps/" + suesApp + "\"]}", landing(SUE));

        // Rex's landingPage is first set back to "/" so only the landingPageURL can decide his
        // answer.
        Workspace.preference(REX, "landingPage", "/");
        Workspace.preference(REX, "landingPageURL", "/apps/" + suesApp + "/overview");
        assertEquals(HOME, landing(REX), "Rex may not open Sue's app");
        // The refused address is not only ignored; the stored landingPageURL is rewritten to "/".
        assertEquals("{\"landingPageURL\":[\"/\"]}", preferences.getPreference(REX, "landingPageURL", "sbpmPreferences"),
            "the stale address is cleared");
        Workspace.preference(SUE, "landingPageURL", "/");
    }

    @Test
    void anAppSpaceAssignedToTheUserHerRoleOrHerGroupIsTheLandingPage() throws Exception
    {
        String app = "{\"landingPage\":[\"/apps/" + suesApp + "\"]}";
        // The three keys cover the user, her role and her group; "LP7_SUE" is lower-cased before
        // it is stored, which shows the key is matched in lower case.
        for (String assignee : new String[] {"LP7_SUE", "lp7_role", "lp7_team"})
        {
            Workspace.preference(SUE, "assignedAppSpaces",
                "{\"" + assignee.toLowerCase() + "\":{\"dbID\":\"" + suesApp + "\",\"dashboardTitle\":\"LP7 Space\"}}");
            assertEquals(app, landing(SUE), assignee);
        }
        // A dbID with no dashboard behind it gives HOME rather than a dead app address.
        Workspace.preference(SUE, "assignedAppSpaces", "{\"lp7_sue\":{\"dbID\":\"999999\"}}");
        assertEquals(HOME, landing(SUE), "an app space that is gone");
        // The dbID is real, but the key matches neither Sue, her role nor her group.
        Workspace.preference(SUE, "assignedAppSpaces", "{\"lp7_nobody\":{\"dbID\":\"" + suesApp + "\"}}");
        assertEquals(HOME, landing(SUE));
    }

    @Test
    void theLogoIsStoredReplacedAndDeleted() throws Exception
    {
        CustomizationProvider customization = new CustomizationProvider();
        Logo logo = logo("bG9nby1vbmU=", "image/png");
        customization.addUpdateLogo(logo);
        // addUpdateLogo fills the URI into the very object it was given.
        assertEquals("/logo", logo.getLogoURI());
        customization.addUpdateLogo(logo("bG9nby10d28=", "image/svg+xml"));
        // An empty image does not replace the stored logo: the read below still returns the second
        // upload.
        customization.addUpdateLogo(logo("", "image/gif"));
        Logo read = customization.getLogo(REX);
        assertEquals("bG9nby10d28= image/svg+xml", read.getLogoImage() + " " + read.getMimeType());

        customization.deleteLogo();
        // Once deleted, getLogo answers null, not an empty logo.
        assertNull(customization.getLogo(REX));
    }

    @Test
    void logoutEndsTheCaseServerSession() throws Exception
    {
        // The empty setting makes the first logout run with no case server configured; it must not
        // fail. The old setting is kept for the finally block.
        String previous = Workspace.agileApps("");
        AgileAppsServer aa = AgileAppsServer.start();
        try
        {
            new BCLogoutProvider().logout(REX);
            // A fresh host session is installed before the case server is called, so the provider
            // has somewhere to keep the server session it opens.
            SessionHelper.setUserSession(BundleHost.session(null));
            Workspace.agileApps(aa.url());
            aa.defineCaseType("lp7case", "LP7 Case", "LP7");
            // Reading case-type privileges opens exactly one session on the server, which the next
            // line counts.
            new UserPrivilegesProvider().getCaseTypePrivileges(REX, "lp7case");
            assertEquals(1, aa.sessionCount());
            new BCLogoutProvider().logout(REX);
            assertEquals(0, aa.sessionCount());
        }
        finally
        {
            // Clearing the session, restoring the setting and stopping the server run even when an
            // assertion fails, so later tests start without them.
            SessionHelper.setUserSession(null);
            Workspace.agileApps(previous);
            aa.stop();
        }
    }

    private String landing(String user) throws Exception
    {
        return new LandingPageProvider().getLandingPage(user, preferences, dashboards);
    }

    private static Logo logo(String image, String mimeType)
    {
        Logo logo = new Logo();
        logo.setLogoImage(image);
        logo.setMimeType(mimeType);
        return logo;
    }
}
