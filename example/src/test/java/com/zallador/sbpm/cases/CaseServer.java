package com.zallador.sbpm.cases;

import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.zallador.sbpm.BundleHost;
import com.zallador.sbpm.model.Case;
import com.zallador.sbpm.model.SessionHelper;
import com.zallador.sbpm.model.UserPreferenceInput;
import com.zallador.sbpm.providers.impl.CaseInstanceProvider;
import com.zallador.sbpm.providers.impl.UserPreferencesProvider;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import standin.aa.AgileAppsServer;

/**
 * Shared setup of the case tests: the bundle, an AgileApps replacement named by the Administrator's preference
 * AgileAppsURL, and console users, each with the HTTP session that the console binds to the request thread.
 */
final class CaseServer
{
    /**
     * Sessions are kept by user name so that rebinding through as() returns the same session, and
     * with it the sign-in kept there.
     */
    private static final Map<String, HttpSession> SESSIONS = new ConcurrentHashMap<String, HttpSession>();

    private CaseServer()
    {
    }

    /** Starts the bundle and an AgileApps replacement, and points the Administrator's AgileAppsURL at it. */
    static AgileAppsServer start() throws Exception
    {
        BundleHost.start();
        AgileAppsServer aa = AgileAppsServer.start();
        // The URL is set only once the server has started, since it comes from the running server.
        setUrl(aa.url());
        return aa;
    }

    static void stop(AgileAppsServer aa) throws Exception
    {
        // Clears the URL and the thread's session before stopping, so the next test class starts
        // from neither.
        setUrl("");
        SessionHelper.setUserSession(null);
        aa.stop();
    }

    /** Sets the Administrator's preference AgileAppsURL. */
    static void setUrl(String url) throws Exception
    {
        // the deployed preferences portlet declares AgileAppsURL, a text preference with an empty default
        ThingService.getInstance().getThing(ThingService.getInstance().acquire("sbpmPreferences")).getProperties()
            .putIfAbsent("AgileAppsURL", "");
        UserPreferenceInput input = new UserPreferenceInput();
        input.setPreferenceName("AgileAppsURL");
        input.setPreferenceValue(new String[] {url});
        input.setPreferenceType("sbpmPreferences");
        // The server URL is read from the Administrator's preference, whichever user is bound.
        new UserPreferencesProvider().updatePreference("Administrator", input);
    }

    /** Adds a record of a case type (or other object) through the bundle, as the user; returns its id. */
    static String addCase(String caseTypeId, String userId, String... fieldsAndValues) throws Exception
    {
        Case record = new Case();
        record.setCaseTypeID(caseTypeId);
        // fieldsAndValues alternates name and value. An odd count throws
        // ArrayIndexOutOfBoundsException at i + 1.
        for (int i = 0; i < fieldsAndValues.length; i += 2)
        {
            record.setAdditionalProperty(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return new CaseInstanceProvider().addCaseRecord(record, userId).getId();
    }

    /** The value of a record's field, or for a lookup or pick-list value its content. */
    static Object field(Map<String, Object> record, String name)
    {
        Object value = record.get(name);
        // A map value without a content entry gives null.
        return value instanceof Map ? ((Map<?, ?>) value).get("content") : value;
    }

    /** Adds a directory user and binds a new console session of that user to this thread. */
    static String user(String name)
    {
        DirectoryStore.getInstance().addUser(null, name, name + "First", name + "Last", name + "@example.com");
        // A second call for the same name replaces the kept session with a new one, and its
        // sign-in starts over.
        SESSIONS.put(name, BundleHost.session(name));
        as(name);
        return name;
    }

    /**
     * Binds the console session of the user to this thread, as the REST layer does for each request of that user
     * (the AgileApps sign-in is kept in it).
     */
    static void as(String name)
    {
        // For a name never passed to user(), get returns null and a null session is bound.
        SessionHelper.setUserSession(SESSIONS.get(name));
    }
}
