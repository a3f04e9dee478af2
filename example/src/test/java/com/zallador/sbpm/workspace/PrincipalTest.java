/*
 * Creates Ida, who belongs to a group and a role, Jon, and Kim in a second directory created with
 * the flag true, which reports her as an LDAP user. PrincipalProvider is then exercised on
 * profiles and photos, including who may edit them. It also lists principals by type, and
 * registers, lists and removes mobile devices, both in the local store and on an IntegrationServer
 * started for one test. The device helper builds the input the provider takes, and photo and names
 * flatten results into strings for comparison. Jon's profile and devices are changed by several
 * tests in the same store.
 */
package com.zallador.sbpm.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.model.Device;
import com.zallador.sbpm.model.PrincipalInfo;
import com.zallador.sbpm.model.PrincipalList;
import com.zallador.sbpm.model.UserProfile;
import com.zallador.sbpm.providers.impl.PrincipalProvider;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.is.IntegrationServer;

/** Job 21: user profile and photo, principals by type, mobile devices (in MWS and on the Integration Server). */
class PrincipalTest
{
    private static final String IDA = "pr7_ida";
    private static final String JON = "pr7_jon";

    private final PrincipalProvider principals = new PrincipalProvider();

    @BeforeAll
    static void data()
    {
        IThingID ida = Workspace.user(IDA, "Ida", "Profile");
        Workspace.user(JON, "Jon", "Other");
        DirectoryStore dir = DirectoryStore.getInstance();
        dir.addMember(dir.addGroup(null, "pr7_team", "PR7 Team"), ida);
        dir.addMember(dir.addRole(null, "pr7_role", "PR7 Role"), ida);
        dir.addUser(dir.addDirectory("pr7ldap", true), "pr7_kim", "Kim", "Ldap", "kim@example.com");
    }

    @Test
    void aProfileIsReadUpdatedAndItsPhotoKept() throws Exception
    {
        UserProfile profile = principals.getUserProfile(IDA);
        // The email comes from the user id as "<id>@example.com", and a system user is not an LDAP
        // user.
        assertEquals("Ida Profile pr7_ida@example.com false", profile.getFirstName() + " " + profile.getLastName() + " "
            + profile.getEmail() + " " + profile.getIsLdapUser());
        profile.setFirstName("Idalina");
        profile.setCity("Porto");
        profile.setTitle("Analyst");
        profile.setProfilePic("aWRhLXBpYw==");
        profile.setProfilePicMimeType("image/png");
        principals.updateUserProfile(profile, IDA);

        UserProfile read = principals.getUserProfile(IDA);
        assertEquals("Idalina Porto Analyst", read.getFirstName() + " " + read.getCity() + " " + read.getTitle());
        // A stored photo is served under "/userProfile/pic/<user id>".
        assertEquals("/userProfile/pic/" + IDA, read.getProfilePicURI());
        assertEquals("aWRhLXBpYw== image/png", read.getProfilePic() + " " + read.getProfilePicMimeType());
        // The last number is the photo's length, 12, the same as the number of characters in the
        // stored string.
        assertEquals("aWRhLXBpYw== image/png 12", photo(principals.getUserProfilePic(IDA)));
        // Reading the photo by its URI gives the same result as reading it by user.
        assertEquals(photo(principals.getUserProfilePic(IDA)), photo(principals.getProfilePic(read.getProfilePicURI(), IDA)));
    }

    @Test
    void onlyTheUserOrAnAdministratorEditsAProfileAndAnLdapUserKeepsTheDirectoryName() throws Exception
    {
        UserProfile profile = principals.getUserProfile(JON);
        profile.setCity("Bergen");
        // Ida may not edit Jon's profile; the refusal names both users.
        BCLocalizedException refused = assertThrows(BCLocalizedException.class,
            () -> principals.updateUserProfile(profile, IDA));
        assertEquals("User pr7_ida is not allowed to edit the profile of user pr7_jon.", refused.getMessage());
        profile.setProfilePic("am9uLWJ5LWFkbWlu");
        profile.setProfilePicMimeType("image/png");
        // An administrator may edit it, and the photo goes to the edited user, Jon, while the
        // administrator's own profile stays without one.
        principals.updateUserProfile(profile, "Administrator");
        assertEquals("Bergen", principals.getUserProfile(JON).getCity());
        assertEquals("/userProfile/pic/" + JON, principals.getUserProfile(JON).getProfilePicURI(), "the photo is the edited user's");
        assertNull(principals.getUserProfile("Administrator").getProfilePicURI());

        UserProfile kim = principals.getUserProfile("pr7_kim");
        assertTrue(kim.getIsLdapUser());
        kim.setFirstName("Kimberly");
        kim.setCity("Turku");
        // Kim edits her own profile: the city changes, but the first name stays the directory's
        // "Kim".
        principals.updateUserProfile(kim, "pr7_kim");
        assertEquals("Kim Turku", principals.getUserProfile("pr7_kim").getFirstName() + " "
            + principals.getUserProfile("pr7_kim").getCity());
    }

    @Test
    void aPhotoIsDeletedByItsFileNameAndOnlyByItsOwner() throws Exception
    {
        UserProfile profile = principals.getUserProfile(JON);
        profile.setProfilePic("am9uLXBpYw==");
        profile.setProfilePicMimeType("image/jpeg");
        principals.updateUserProfile(profile, JON);
        String uri = principals.getUserProfile(JON).getProfilePicURI();

        // The URI is passed without a file extension, so nothing is deleted.
        principals.deleteProfilePic(uri, JON);
        assertEquals(uri, principals.getUserProfile(JON).getProfilePicURI(), "no file extension: nothing is deleted");
        // With an extension, the owner check applies: Ida is refused on Jon's photo.
        BCLocalizedException refused = assertThrows(BCLocalizedException.class,
            () -> principals.deleteProfilePic(uri + ".jpg", IDA));
        assertEquals("User pr7_ida is not allowed to edit the profile of user pr7_jon.", refused.getMessage());
        // The owner with the extension succeeds: both the URI and the photo become null.
        principals.deleteProfilePic(uri + ".jpg", JON);
        assertNull(principals.getUserProfile(JON).getProfilePicURI());
        assertNull(principals.getUserProfilePic(JON).getPhoto());
        // A URI with no photo behind it is refused with its own message.
        BCLocalizedException missing = assertThrows(BCLocalizedException.class,
            () -> principals.getProfilePic("/userProfile/pic/pr7_nobody", JON));
        assertEquals("The profile picture /userProfile/pic/pr7_nobody could not be found.", missing.getMessage());
    }

    @Test
    void principalsByTypeAreTheUsersRolesOrTheDirectoriesGroupsAndUsers() throws Exception
    {
        // Type 2 gives the user's roles as plain ids: Ida has only pr7_role.
        assertEquals(Arrays.asList("pr7_role"), Arrays.asList(principals.listPrincipalsByType(IDA, 2).getPrincipalList()));
        // Type 1 gives groups even when Jon is no member of them.
        assertTrue(names(principals.listPrincipalsByType(JON, 1)).contains("pr7_team:PR7 Team"));
        List<String> users = names(principals.listPrincipalsByType(JON, 0));
        // Type 0 lists users from every directory, the LDAP one included, as id and first name.
        assertTrue(users.contains("pr7_jon:Jon") && users.contains("pr7_kim:Kim"), users.toString());
    }

    @Test
    void mobileDevicesAreRegisteredOncePerTokenAndDeregistered() throws Exception
    {
        // Registering answers true once per token; the same token again answers false, as does an
        // empty token.
        assertTrue(principals.registerMobileDevice(IDA, device(IDA, "tok-1", "pr7app", "Android")));
        assertFalse(principals.registerMobileDevice(IDA, device(IDA, "tok-1", "pr7app", "Android")), "already registered");
        assertTrue(principals.registerMobileDevice(IDA, device(IDA, "tok-2", "pr7app", "Android")));
        assertFalse(principals.registerMobileDevice(IDA, device(IDA, "", "pr7app", "Android")), "no token");
        assertTrue(principals.registerMobileDevice(IDA, device(IDA, "tok-3", "pr7app", "iOS")));

        assertTrue(principals.deregisterMobileDevice(IDA, device(IDA, "tok-1", "pr7app", "Android")));
        // Removal with an app name that holds no such token answers false.
        assertFalse(principals.deregisterMobileDevice(IDA, device(IDA, "tok-2", "pr7other", "Android")), "unknown app");
        String android = principals.getRegisteredDevices(IDA, device(IDA, null, null, "Android"));
        // The devices come back as XML text; after tok-1 is removed, the Android list ends with
        // pr7app holding tok-2.
        assertTrue(android.endsWith("<App name=\"pr7app\"><regID>tok-2</regID></App>"), android);
        assertTrue(principals.getRegisteredDevices(IDA, device(IDA, null, null, "iOS")).contains("<regID>tok-3</regID>"));
        // A second app name on the same platform is kept beside the first.
        assertTrue(principals.registerMobileDevice(IDA, device(IDA, "tok-4", "pr7other", "iOS")), "a second app");
        assertTrue(principals.getRegisteredDevices(IDA, device(IDA, null, null, "iOS")).contains("<App name=\"pr7other\"><regID>tok-4</regID></App>"));
        assertTrue(principals.deregisterMobileDevice(IDA, device(IDA, "tok-4", "pr7other", "iOS")));
    }

    @Test
    void theStoredRegistrationsAreCapped() throws Exception
    {
        String refused = null;
        // The loop stops at the first refused token or after 20 tries; each token is 3 digits plus
        // 97 'x', 100 characters, made unique by its prefix.
        for (int i = 0; i < 20 && refused == null; i++)
        {
            String token = String.format("%03d", i) + new String(new char[97]).replace('\0', 'x');
            if (!principals.registerMobileDevice(JON, device(JON, token, "pr7app", "Android")))
            {
                refused = token;
            }
        }
        String stored = principals.getRegisteredDevices(JON, device(JON, null, null, "Android"));
        // Some token was refused before 20, the kept list holds at least 900 characters, and the
        // refused token is not in it.
        assertTrue(refused != null && stored.length() >= 900 && !stored.contains(refused));
    }

    @Test
    void aDeviceIsRegisteredOnTheIntegrationServerWhileItIsUp() throws Exception
    {
        IntegrationServer is = IntegrationServer.start();
        try
        {
            // Jon's ISUrl preference points his calls at the server just started.
            Workspace.preference(JON, "ISUrl", is.url());
            String answer = principals.registerDeviceForIS(JON, device(null, "is-tok", "pr7push", "iOS"));
            assertEquals("registered", Workspace.json(answer).path("result").asText());
            Map<String, Object> device = is.registeredDevices().get(0);
            // The device had no user, yet the server records Jon, the caller.
            assertEquals("pr7_jon is-tok pr7push iOS", device.get("userId") + " " + device.get("deviceToken") + " "
                + device.get("mobileAppName") + " " + device.get("platform"));
        }
        finally
        {
            is.stop();
        }
        // Once the server is stopped, the same call fails with a readable message.
        BCLocalizedException down = assertThrows(BCLocalizedException.class,
            () -> principals.registerDeviceForIS(JON, device(null, "is-tok", "pr7push", "iOS")));
        assertEquals("The Integration Server is not reachable.", down.getMessage());
    }

    /** A device as the mobile app sends it, for its user. */
    private static Device device(String user, String token, String app, String platform)
    {
        Device device = new Device();
        device.setUserId(user);
        device.setDeviceToken(token);
        device.setMobileAppName(app);
        device.setPlatform(platform);
        return device;
    }

    private static String photo(com.zallador.sbpm.model.ProfilePhoto photo)
    {
        return photo.getPhoto() + " " + photo.getMimeType() + " " + photo.getLen();
    }

    /**
     * Id and name of each principal as "id:name"; for users the name is the first name.
     */
    private static List<String> names(PrincipalList list)
    {
        List<String> names = new ArrayList<String>();
        for (PrincipalInfo info : list.getPrincipalListFullname())
        {
            names.add(info.getPrincipalId() + ":" + info.getPrincipalName());
        }
        return names;
    }
}
