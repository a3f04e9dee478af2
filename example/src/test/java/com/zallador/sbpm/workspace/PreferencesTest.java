/*
 * Checks how UserPreferencesProvider saves and reads a user's preferences. These are read back as
 * JSON, raw value lists and the full set with values derived from the user, and single settings
 * come back as text while lists stay lists. It also covers pinned lists, per-task-type key links,
 * the portlet each preference belongs to, preferences only administrators may change, and
 * read-only ones taken from an installed HTTP session. Uma is a plain user, and Val is made a
 * member of the administrator role in the @BeforeAll method, so the same call can be tried with
 * and without that right.
 */
package com.zallador.sbpm.workspace;

import com.zallador.sbpm.BundleHost;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.SessionHelper;
import com.zallador.sbpm.model.UserPreferenceInput;
import com.zallador.sbpm.providers.impl.UserPreferencesProvider;
import com.webmethods.portal.service.dir.impl.DirectoryStore;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 23: user preferences - read and write, settings and lists, pins, selected key links, privileged and read-only ones. */
class PreferencesTest
{
    private static final String UMA = "up7_uma";
    private static final String VAL = "up7_val";

    private final UserPreferencesProvider preferences = new UserPreferencesProvider();

    @BeforeAll
    static void data()
    {
        Workspace.user(UMA, "Uma", "Pref");
        DirectoryStore dir = DirectoryStore.getInstance();
        // The administrator role is looked up in the directory and Val is added to it.
        dir.addMember(dir.find(DirectoryStore.ADMIN_ROLE, DirectoryStore.ROLE).getDirectoryPrincipalID(),
            Workspace.user(VAL, "Val", "Admin"));
    }

    @Test
    void aPreferenceSavedByTheUserIsReadBackInEveryForm() throws Exception
    {
        preferences.updatePreference(UMA, input("landingPage", "sbpmPreferences", "/inbox/up7"));

        assertEquals("{\"landingPage\":[\"/inbox/up7\"]}", preferences.getPreference(UMA, "landingPage", "sbpmPreferences"));
        // A null preference type still finds the value saved under "sbpmPreferences".
        assertEquals(Arrays.asList("/inbox/up7"), preferences.getRawPreference(UMA, "landingPage", null));
        // The result lists currentUserID before landingPage even though it was asked for second,
        // and currentUserID is answered without ever being saved.
        assertEquals("{\"currentUserID\":[\"up7_uma\"],\"landingPage\":[\"/inbox/up7\"]}", preferences.getPreferences(UMA,
            new UserPreferenceInput[] {input("landingPage", "sbpmPreferences"), input("currentUserID", null)}));
        JsonNode all = Workspace.json(preferences.getAllPreferences(UMA));
        // The full set also carries values derived from the user: display name, admin flag and
        // locale.
        assertEquals("/inbox/up7 up7_uma Uma Pref false en", all.path("landingPage").path(0).asText() + " "
            + all.path("currentUserID").asText() + " " + all.path("currentUserDisplayName").asText() + " "
            + all.path("hasAdminRole").asText() + " " + all.path("currentUserLocale").asText());
        assertEquals("up7_uma", Workspace.json(preferences.getAllPreferences(UMA, "sbpmPreferences")).path("currentUserID").asText());
        // A user who never saved it gets the text "null" as the first raw value, not Uma's value.
        assertEquals("null", preferences.getRawPreference("Administrator", "landingPage", "sbpmPreferences").get(0),
            "preferences are per user");
    }

    @Test
    void settingsReadBackAsTextAndListsAsLists() throws Exception
    {
        // Three preferences go in one call, one of them with a null type.
        preferences.updatePreference(UMA, new UserPreferenceInput[] {input("ISUrl", "sbpmPreferences", "http://127.0.0.1:1"),
            input("pinnedTaskTypeList", "sbpmPreferences", "up7.a", "up7.b"), input("pinnedCaseTypeList", null, "up7.case")});

        JsonNode all = Workspace.json(preferences.getAllPreferences(UMA));
        // A setting with a single value comes back as JSON text, not as a one-element array; the
        // whole JSON is the failure message.
        assertTrue(all.path("ISUrl").isTextual(), all.toString());
        assertEquals("http://127.0.0.1:1", all.path("ISUrl").asText());
        Map<String, List<String>> pins = preferences.getPinnedItems(UMA);
        assertEquals(Arrays.asList("up7.a", "up7.b"), pins.get("pinnedTaskTypeList"));
        assertEquals(Arrays.asList("up7.case"), pins.get("pinnedCaseTypeList"));
        // A pin list that was never set comes back empty, not null.
        assertEquals(Collections.emptyList(), pins.get("pinnedProcessList"));
    }

    @Test
    void privilegedPreferencesAreForAdministratorsOnly() throws Exception
    {
        SbpmException refused = assertThrows(SbpmException.class,
            () -> preferences.updatePreference(UMA, input("twitterEnabled", "sbpmPreferences", "true")));
        assertEquals("Cannot update Admin pref", refused.getMessage());
        // The batch mixes a plain name with a privileged one; the whole batch is refused, and the
        // next line shows up7Color was not stored.
        assertThrows(SbpmException.class, () -> preferences.updatePreference(UMA, new UserPreferenceInput[] {
            input("up7Color", "sbpmPreferences", "blue"), input("httpProxyHost", "sbpmPreferences", "proxy")}));
        assertEquals("null", preferences.getRawPreference(UMA, "up7Color", "sbpmPreferences").get(0), "nothing of the batch");

        // The same privileged preference goes through for a member of the administrator role.
        preferences.updatePreference(VAL, input("twitterEnabled", "sbpmPreferences", "true"));
        assertEquals("{\"twitterEnabled\":[\"true\"]}", preferences.getPreference(VAL, "twitterEnabled", "sbpmPreferences"));
        assertTrue(UserPreferencesProvider.hasAdminRole(VAL) && UserPreferencesProvider.hasAdminRole("Administrator"));
        assertFalse(UserPreferencesProvider.hasAdminRole(UMA));
    }

    @Test
    void readOnlyPreferencesComeFromTheUsersSession() throws Exception
    {
        // With no session installed, the default date format is returned.
        assertEquals("{\"currentUserDateFormat\":[\"MM/dd/yyyy\"]}",
            preferences.getPreference(UMA, "currentUserDateFormat", "sbpmReadOnlyPreference"));
        HttpSession session = BundleHost.session(null);
        // The session records whose it is, so its values are only used for that user.
        session.setAttribute("currentUserID", UMA);
        session.setAttribute("currentUserDateFormat", "dd.MM.yyyy");
        SessionHelper.setUserSession(session);
        try
        {
            assertEquals(Arrays.asList("dd.MM.yyyy"),
                preferences.getRawPreference(UMA, "currentUserDateFormat", "sbpmReadOnlyPreference"));
            // Val is not the session's user, so he gets the default format.
            assertEquals("MM/dd/yyyy", preferences.getReadOnlyPreference(VAL, "currentUserDateFormat"), "another user's");
        }
        finally
        {
            // Cleared in finally so no later test reads this session.
            SessionHelper.setUserSession(null);
        }
        // An unknown read-only name yields a list holding null.
        assertEquals("{\"up7Unknown\":[null]}", preferences.getPreference(UMA, "up7Unknown", "sbpmReadOnlyPreference"));
    }

    @Test
    void selectedKeyLinksAreKeptPerTaskType() throws Exception
    {
        // Each task type keeps its own JSON object of id to icon, read back as a map.
        preferences.updateSelectedKeyLinks(UMA, "up7.t1", "{\"11\":\"icon-a\",\"12\":\"icon-b\"}");
        preferences.updateSelectedKeyLinks(UMA, "up7.t2", "{\"13\":\"icon-c\"}");

        Map<String, String> expected = new HashMap<String, String>();
        expected.put("11", "icon-a");
        expected.put("12", "icon-b");
        assertEquals(expected, preferences.getSelectedKeyLinks(UMA, "up7.t1", "sbpmPreferences"));
        // A null type reads the same stored links.
        assertEquals(Collections.singletonMap("13", "icon-c"), preferences.getSelectedKeyLinks(UMA, "up7.t2", null));
        assertTrue(preferences.getSelectedKeyLinks(UMA, "up7.t3", "sbpmPreferences").isEmpty());
        // Text that is not JSON is refused, and the next line shows the links stored before are
        // untouched.
        assertThrows(SbpmException.class, () -> preferences.updateSelectedKeyLinks(UMA, "up7.t1", "not json"));
        assertEquals(expected, preferences.getSelectedKeyLinks(UMA, "up7.t1", "sbpmPreferences"));
    }

    @Test
    void eachPreferenceNamesThePortletThatHoldsIt() throws Exception
    {
        preferences.updatePreference(UMA, input("up7Columns", "taskSbpUserPreferences", "name,owner"));
        // Written straight into the host's store under another portlet, not through the provider.
        Workspace.hostPreference(UMA, "caseSbpUserPreferences", "up7CaseView", "grid");

        // Each name maps to the portlet holding it; a name found nowhere is left out of the
        // result.
        JsonNode types = Workspace.json(preferences.getPreferencesType(UMA, new UserPreferenceInput[] {
            input("up7Columns", null), input("up7CaseView", null), input("up7Nowhere", null)}));
        assertEquals("taskSbpUserPreferences caseSbpUserPreferences true", types.path("up7Columns").asText() + " "
            + types.path("up7CaseView").asText() + " " + types.path("up7Nowhere").isMissingNode());
        assertEquals("grid", preferences.getCasePreferences(UMA, "up7CaseView", "caseSbpUserPreferences"));
    }

    /**
     * With no values passed, the input carries an empty value array.
     */
    private static UserPreferenceInput input(String name, String type, String... values)
    {
        UserPreferenceInput input = new UserPreferenceInput();
        input.setPreferenceName(name);
        input.setPreferenceType(type);
        input.setPreferenceValue(values);
        return input;
    }
}
