package com.zallador.sbpm.workspace;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.BundleHost;
import com.zallador.sbpm.model.UserPreferenceInput;
import com.zallador.sbpm.providers.impl.ProviderHelper;
import com.zallador.sbpm.providers.impl.UserPreferencesProvider;
import com.webmethods.portal.bizPolicy.command.ICommandManager;
import com.webmethods.portal.bizPolicy.command.access.SetAces;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.mech.IMechanicsManager;
import com.webmethods.portal.mech.portlet.IPortletMechanics;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.task.impl.TaskEngine;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;


/** Data for the workspace tests (people, preferences, access rights, tasks), put in the way the host keeps it. */
final class Workspace
{
    /**
     * VIEW is the single low bit. ALL, as -1, sets every bit of the int mask.
     */
    static final int VIEW = 1;
    static final int ALL = -1;

    private Workspace()
    {
    }

    static IThingID user(String name, String first, String last)
    {
        try
        {
            // Failures are rethrown unchecked so that callers need not declare checked exceptions.
            BundleHost.start();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        // The e-mail is always the user name plus "@example.com".
        return DirectoryStore.getInstance().addUser(null, name, first, last, name + "@example.com");
    }

    /** A preference saved as the console saves it (values as the UI sends them). */
    static void preference(String user, String name, String... values) throws Exception
    {
        UserPreferenceInput input = new UserPreferenceInput();
        input.setPreferenceName(name);
        // Every preference saved here is of the "sbpmPreferences" type.
        input.setPreferenceType("sbpmPreferences");
        input.setPreferenceValue(values);
        new UserPreferencesProvider().updatePreference(user, input);
    }

    /** A text preference as the host keeps it in a preference portlet (not through the console). */
    static void hostPreference(String user, String portlet, String name, String value)
    {
        IThingID portletID = (IThingID) PortalSystem.getPortalSystem().acquireURI(portlet);
        IPortletMechanics mechanics = (IPortletMechanics) ((IMechanicsManager) PortalSystem.getMechanicsProvider())
            .getMechanics(portletID);
        mechanics.updateProperties(portletID, DirectoryStore.getInstance().findUser(user),
            Collections.<String, Object>singletonMap(name, value), null);
    }

    /** Points the console at an AgileApps server (the Administrator's AgileAppsURL); returns the previous value. */
    static String agileApps(String url) throws Exception
    {
        // The old value is read before it is overwritten so that the caller can restore it. A
        // missing value becomes "" rather than null.
        Object previous = ProviderHelper.getUserPreference("AgileAppsURL", "Administrator", "sbpmPreferences");
        hostPreference("Administrator", "sbpmPreferences", "AgileAppsURL", url);
        return previous == null ? "" : previous.toString();
    }

    /** Sets (replaces) a principal's access entry on a thing: granted and denied rights as bit masks. */
    static void access(IURI thing, IURI principal, int grant, int deny)
    {
        // The command runs in the admin context and replaces the principal's entry rather than
        // adding to it.
        SetAces command = (SetAces) ((ICommandManager) PortalSystem.getCommandProvider())
            .getCommand(ContextFactory.acquireAdminContext(), "setAces");
        command.setAces(ContextFactory.acquireAdminContext(), (IThingID) thing, Collections.singletonList(principal),
            false, grant, deny, 0, 0, 0);
    }

    /** A task of a task type assigned to a user; returns its id. */
    static String task(String taskTypeID, String assignee, int priority)
    {
        Map<String, Object> fields = new HashMap<String, Object>();
        // The assignee is given as a list of one.
        fields.put("assignedToList", Collections.singletonList(assignee));
        fields.put("priority", priority);
        // The id comes back as the created task's database id in text form.
        return String.valueOf(TaskEngine.getInstance().createTask(ContextFactory.acquireAdminContext(),
            ThingService.getInstance().resolve(taskTypeID), fields).getDbID());
    }

    static JsonNode json(String text) throws Exception
    {
        return new ObjectMapper().readTree(text);
    }
}
