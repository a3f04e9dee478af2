/*
 * Creates Pia in a managers group that gets view rights on the WHN access privilege, plus a task
 * type whose inbox grants Pia all rights, and leaves Quinn without either. UserPrivilegesProvider
 * is then checked for access privileges, task-type privileges for one or several types, and
 * case-type privileges read from an AgileAppsServer. That server is started and configured only
 * inside one test, with a host session installed. The @AfterAll method removes the privilege's
 * record so later test classes are not affected by the access list set here.
 */
package com.zallador.sbpm.workspace;

import com.zallador.sbpm.BundleHost;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.SessionHelper;
import com.zallador.sbpm.providers.impl.UserPrivilegesProvider;
import com.zallador.sbpm.util.AccessPrivilege;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.task.impl.TaskEngine;
import com.webmethods.portal.system.PortalSystem;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.aa.AgileAppsServer;

/** Job 24: user privileges - access privileges, task-type privileges and case-type privileges. */
class PrivilegesTest
{
    private static final String PIA = "pv7_pia";
    private static final String QUINN = "pv7_quinn";

    private final UserPrivilegesProvider privileges = new UserPrivilegesProvider();

    @BeforeAll
    static void data()
    {
        IThingID pia = Workspace.user(PIA, "Pia", "Priv");
        Workspace.user(QUINN, "Quinn", "Priv");
        DirectoryStore dir = DirectoryStore.getInstance();
        IThingID managers = dir.addGroup(null, "pv7_managers", "PV7 Managers");
        dir.addMember(managers, pia);
        // View rights on the privilege go to the group, not to Pia, so her privilege is inherited.
        Workspace.access(PortalSystem.getPortalSystem().acquireURI(AccessPrivilege.WHN.getAlias()), managers, Workspace.VIEW, 0);
        TaskEngine.getInstance().addTaskType("pv7.type", "PV7 Type", "PV7 App", "PV7Client", null);
        // All rights on the type's inbox go to Pia alone.
        Workspace.access(ThingService.getInstance().resolve("pv7.type.task.app"), pia, Workspace.ALL, 0);
    }

    /** The privilege is open to all again (the host's privilege without an access list). */
    @AfterAll
    static void reopen()
    {
        ThingService.getInstance().delete(ThingService.getInstance().resolve(AccessPrivilege.WHN.getAlias()));
    }

    @Test
    void accessPrivilegesFollowTheRightsOnThePrivilege() throws Exception
    {
        JsonNode pia = Workspace.json(privileges.getAccessPrivileges(PIA));
        // The JSON has one field per AccessPrivilege constant.
        assertEquals(AccessPrivilege.values().length, pia.size());
        assertTrue(pia.path("canViewWHN").asBoolean(), "granted to her group");
        assertFalse(Workspace.json(privileges.getAccessPrivileges(QUINN)).path("canViewWHN").asBoolean());
        // The Administrator has it without any grant.
        assertTrue(Workspace.json(privileges.getAccessPrivileges("Administrator")).path("canViewWHN").asBoolean());
        // A user without admin rights gets no admin privileges list.
        assertNull(privileges.getAdminPrivileges(PIA).getPrivileges());
    }

    @Test
    void taskTypePrivilegesHoldTheVerbsAndTheTypesInbox() throws Exception
    {
        Map<String, Boolean> pia = privileges.getTaskTypePrivileges(PIA, "pv7.type");
        Map<String, Boolean> quinn = privileges.getTaskTypePrivileges(QUINN, "pv7.type");
        // The inbox right is keyed "<type>.task.app", next to verbs such as complete and delegate.
        assertTrue(pia.get("pv7.type.task.app") && pia.get("complete") && pia.get("delegate"));
        assertFalse(quinn.get("pv7.type.task.app"), "no right on the type's inbox");
        // Without the inbox right, Quinn still has viewdata.
        assertTrue(quinn.get("viewdata"));
        // A type that does not exist answers false for complete rather than failing.
        assertFalse(privileges.getTaskTypePrivileges(PIA, "pv7.none").get("complete"), "no such task type");

        // The list form keys each answer by type id; its booleans read back as text "false".
        JsonNode both = Workspace.json(privileges.getTaskTypePrivileges(QUINN, Arrays.asList("pv7.type", "pv7.none")));
        assertEquals("false false", both.path("pv7.type").path("pv7.type.task.app").asText() + " "
            + both.path("pv7.none").path("complete").asText());
    }

    @Test
    void caseTypePrivilegesAreTheCaseServersConfigurationOfTheType() throws Exception
    {
        AgileAppsServer aa = AgileAppsServer.start();
        // The server's URL is set before any call, and the old setting is kept for the finally
        // block.
        String previous = Workspace.agileApps(aa.url());
        SessionHelper.setUserSession(BundleHost.session(null));
        try
        {
            aa.defineCaseType("pv7claim", "PV7 Claim", "PV7 Claims");
            // The added view appears in the type's configuration under platform.view.
            aa.addView("pv7claim", "{\"name\":\"PV7 open claims\",\"objectId\":\"pv7claim\"}");
            JsonNode one = Workspace.json(privileges.getCaseTypePrivileges(PIA, "pv7claim"));
            assertEquals("PV7 open claims", one.path("platform").path("view").path(0).path("name").asText());
            JsonNode map = Workspace.json(privileges.getCaseTypePrivileges(PIA, Arrays.asList("pv7claim")));
            // The list form holds each type's configuration as a JSON string, equal to the
            // single-type answer once parsed.
            assertEquals(one, Workspace.json(map.path("pv7claim").asText()));
            // A case type the server does not know is refused.
            assertThrows(SbpmException.class, () -> privileges.getCaseTypePrivileges(PIA, "pv7none"));
        }
        finally
        {
            // Run even on failure, so no later test sees this session, setting or server.
            SessionHelper.setUserSession(null);
            Workspace.agileApps(previous);
            aa.stop();
        }
    }
}
