/*
 * Creates two system users, a second directory with two users, a group and three roles, then
 * queries PeoplePickerProvider. It lists the directories and searches users, groups and roles by
 * keyword, across all directories or a single one, with and without page number and page size. The
 * users and roles helpers flatten each result into a space-separated string so one assertEquals
 * checks both content and order. A result with nothing in it turns into the empty string.
 */
package com.zallador.sbpm.workspace;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.peoplepicker.DirectoryInfo;
import com.zallador.sbpm.peoplepicker.GroupInfo;
import com.zallador.sbpm.peoplepicker.PeoplePicker;
import com.zallador.sbpm.peoplepicker.RoleInfo;
import com.zallador.sbpm.peoplepicker.UserInfo;
import com.zallador.sbpm.providers.impl.PeoplePickerProvider;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 22: the people picker - directories, and users, groups and roles found by a keyword. */
class PeoplePickerTest
{
    /**
     * The id of the second directory, kept so searches can be limited to it.
     */
    private static IThingID partners;
    private final PeoplePickerProvider picker = new PeoplePickerProvider();

    @BeforeAll
    static void data()
    {
        Workspace.user("pp7_ned", "Ned", "North");
        Workspace.user("pp7_ola", "Ola", "Olsen");
        DirectoryStore dir = DirectoryStore.getInstance();
        partners = dir.addDirectory("pp7partners", false);
        dir.addUser(partners, "pp7_lea", "Lea", "Lund", "lea@example.com");
        dir.addUser(partners, "pp7_max", "Max", "Moe", "max@example.com");
        dir.addGroup(null, "pp7_crew", "PP7 Crew");
        // The roles are added out of alphabetical order so the sorted result at the roles test
        // proves the provider sorts them.
        for (String role : new String[] {"pp7_gamma", "pp7_alpha", "pp7_beta"})
        {
            dir.addRole(null, role, null);
        }
    }

    @Test
    void usersAreFoundInEveryDirectory() throws Exception
    {
        List<String> directories = new ArrayList<String>();
        for (DirectoryInfo directory : picker.getAllDirectories().getDirectories())
        {
            directories.add(directory.getComponentName() + ":" + directory.getDbID());
        }
        // The system directory comes first in the list.
        assertEquals("system", directories.get(0).split(":")[0]);
        assertTrue(directories.contains("pp7partners:" + partners.getDbID()));

        // A null directory id searches every directory; system users come before the partners'
        // users.
        assertEquals("pp7_ned=Ned North@system pp7_ola=Ola Olsen@system pp7_lea=Lea Lund@pp7partners "
            + "pp7_max=Max Moe@pp7partners", users(picker.searchPrincipal(null, "USERS", "pp7")));
    }

    @Test
    void aPageOverAllDirectoriesGoesOnPastAnEmptyDirectory() throws Exception
    {
        DirectoryStore dir = DirectoryStore.getInstance();
        IThingID full = dir.addDirectory("pp8full", false);
        dir.addUser(full, "pp8_ada", "Ada", "Ash", null);
        dir.addUser(full, "pp8_bea", "Bea", "Birch", null);
        dir.addDirectory("pp8empty", false);
        dir.addUser(dir.addDirectory("pp8last", false), "pp8_cai", "Cai", "Cedar", null);
        // Page 1 of size 3 takes both users of pp8full, passes over pp8empty and fills its last
        // place with the one user of pp8last.
        assertEquals("pp8_ada=Ada Ash@pp8full pp8_bea=Bea Birch@pp8full pp8_cai=Cai Cedar@pp8last",
            users(picker.searchPrincipal(null, "USERS", "pp8", 1, 3)));
    }

    @Test
    void aDirectoryIsSearchedAloneAndPaged() throws Exception
    {
        assertEquals("pp7_lea=Lea Lund@pp7partners pp7_max=Max Moe@pp7partners",
            users(picker.searchPrincipal(partners.getDbID(), "USERS", "pp7")));
        // With a page size of 1, page 2 is Max and page 3 lies past the two matches, so it is
        // empty.
        assertEquals("pp7_max=Max Moe@pp7partners", users(picker.searchPrincipal(partners.getDbID(), "USERS", "pp7", 2, 1)));
        assertEquals("", users(picker.searchPrincipal(partners.getDbID(), "USERS", "pp7", 3, 1)));
        // The keyword matches the last name regardless of case: "lund" finds Lea Lund.
        assertEquals("pp7_lea=Lea Lund@pp7partners", users(picker.searchPrincipal(partners.getDbID(), "USERS", "lund")));

        List<String> groups = new ArrayList<String>();
        for (GroupInfo group : picker.searchPrincipal(0, "GROUPS", "pp7").getGroups())
        {
            groups.add(group.getGroupID() + "=" + group.getGroupName() + "@" + group.getDirectoryName());
        }
        assertEquals("[pp7_crew=PP7 Crew@system]", groups.toString());
    }

    @Test
    void rolesAreSortedFilteredByTheKeywordAndPaged() throws Exception
    {
        // An upper-case keyword still finds the lower-case roles, and they come back sorted:
        // alpha, beta, gamma.
        assertEquals("pp7_alpha pp7_beta pp7_gamma", roles(picker.searchPrincipal(null, "ROLES", "PP7")));
        // Giving the partners' directory id does not hide roles added without a directory.
        assertEquals("pp7_beta", roles(picker.searchPrincipal(partners.getDbID(), "ROLES", "beta")));
        // A page far past the end yields no roles rather than an error.
        assertEquals("", roles(picker.searchPrincipal(null, "ROLES", "pp7", 1000, 50)));
        // Three matches with a page size of 2 give two on page 1 and the remaining one on page 2.
        assertEquals("pp7_alpha pp7_beta", roles(picker.searchPrincipal(null, "ROLES", "pp7", 1, 2)));
        assertEquals("pp7_gamma", roles(picker.searchPrincipal(null, "ROLES", "pp7", 2, 2)));
    }

    /**
     * Renders each user as id=full name@directory name, in result order.
     */
    private static String users(PeoplePicker picker)
    {
        List<String> text = new ArrayList<String>();
        for (UserInfo user : picker.getUsers())
        {
            text.add(user.getUserID() + "=" + user.getUserName() + "@" + user.getDirectoryName());
        }
        return String.join(" ", text);
    }

    private static String roles(PeoplePicker picker)
    {
        List<String> text = new ArrayList<String>();
        for (RoleInfo role : picker.getRoles())
        {
            text.add(role.getRoleName());
        }
        return String.join(" ", text);
    }
}
