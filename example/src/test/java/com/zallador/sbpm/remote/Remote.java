package com.zallador.sbpm.remote;

import com.zallador.sbpm.model.TaskType;
import com.zallador.sbpm.providers.impl.ProviderHelper;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.mech.access.impl.AclStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;


import org.junit.jupiter.api.function.Executable;

import standin.is.IntegrationServer;

/** Test data for the jobs that reach the Integration Server, a remote task engine or AE: users, preferences, a session. */
final class Remote
{
    private Remote()
    {
    }

    /** A user of the system directory. */
    static String user(String name)
    {
        // The user's id and name are both the given name, and the email is derived from it.
        DirectoryStore.getInstance().addUser(null, name, name, "Tester", name + "@example.com");
        return name;
    }

    /**
     * Stores a preference of the sbpmPreferences portlet bean for a user through the bundle's own writer
     * (ProviderHelper.updateUserPreference, which UserPreferencesProvider uses): one value is kept as text, several
     * as a list; a single null removes the preference.
     */
    static void pref(String user, String name, String... value) throws Exception
    {
        // One value is stored as text and several as an array. A call with no values passes an
        // empty array, not null.
        ProviderHelper.updateUserPreference(user, name, value.length == 1 ? value[0] : value, "sbpmPreferences");
    }

    /** Sets the user's ISUrl, TEUrl and TESource (nulls remove them). */
    static void servers(String user, String isUrl, String teUrl, String teSource) throws Exception
    {
        // A null argument removes that preference.
        pref(user, "ISUrl", isUrl);
        pref(user, "TEUrl", teUrl);
        pref(user, "TESource", teSource);
    }

    /**
     * Runs the body while the user is denied every right on the thing with that alias (a privilege); afterwards the
     * thing is as open as before: a thing that had no access list is removed again (an unknown alias is open to all).
     */
    static void denied(String user, String alias, Executable body) throws Throwable
    {
        ThingService things = ThingService.getInstance();
        // This is computed before acquireURI, so it reflects whether the thing and its access list
        // existed beforehand.
        boolean hadList = things.resolve(alias) != null && AclStore.getInstance().effectiveAcl(things.resolve(alias)) != null;
        IThingID thing = ProviderHelper.acquireURI(alias);
        ProviderHelper.setAccessPermission(ContextFactory.acquireAdminContext(), thing, user, false, 0, -1, 0, 0, 0);
        try
        {
            body.execute();
        }
        finally
        {
            if (hadList)
            {
                // Only this user's entry is removed from the existing list; other entries stay.
                AclStore.getInstance().ownAcl(things.getThing(thing)).remove(DirectoryStore.getInstance().findUser(user).getDbID());
            }
            else
            {
                // The thing did not have an access list before, so it is deleted again to leave
                // the alias open.
                things.delete(thing);
            }
        }
    }

    /** The ids of task types, in their order. */
    static List<String> ids(List<TaskType> types)
    {
        List<String> out = new ArrayList<String>();
        for (TaskType type : types)
        {
            out.add(type.getTaskTypeID());
        }
        return out;
    }

    /** A sorted copy. */
    static List<String> sorted(List<String> values)
    {
        List<String> out = new ArrayList<String>(values);
        Collections.sort(out);
        return out;
    }

    /** The URL of a server that has stopped: nothing answers there. */
    static String deadUrl()
    {
        IntegrationServer server = IntegrationServer.start();
        server.stop();
        return server.url();
    }
}
