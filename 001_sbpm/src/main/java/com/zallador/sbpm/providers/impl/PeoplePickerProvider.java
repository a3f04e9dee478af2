/*
 * Looks up users, groups and roles for a people picker and returns them as lists inside a
 * PeoplePicker, one page at a time. getAllDirectories enumerates the portal's directory services.
 * searchPrincipal maps a type string to a numeric search type, then either queries one directory
 * by its database ID or walks every directory and merges the results. The private getPrincipalList
 * does the lookup itself: roles come from a single directory session and are sorted, filtered by
 * keyword and paged in memory, while users and groups are searched through the chosen directory's
 * query provider with a paging cookie.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.peoplepicker.DirectoryInfo;
import com.zallador.sbpm.peoplepicker.GroupInfo;
import com.zallador.sbpm.peoplepicker.PeoplePicker;
import com.zallador.sbpm.peoplepicker.RoleInfo;
import com.zallador.sbpm.peoplepicker.UserInfo;
import com.zallador.sbpm.providers.IPeoplePickerProvider;
import com.webmethods.common.search.query.impl.SearchQuery;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.mech.IMechanicsManager;
import com.webmethods.portal.mech.view.IViewableMechanics;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.dir.IDirPrincipalList;
import com.webmethods.portal.service.dir.IDirService;
import com.webmethods.portal.service.dir.IDirSystem;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.service.view.IPagingCookie;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.util.StringTools;
import com.webmethods.sc.directory.DirectorySystemFactory;
import com.webmethods.sc.directory.IDirectoryRole;
import com.webmethods.sc.directory.IDirectorySession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PeoplePickerProvider implements IPeoplePickerProvider {
    /**
     * Property keys read from each directory search result when building the info objects; the
     * given-name and surname keys are read only when the full name is empty.
     */
    private static String NAME = "name";
    private static String FULL_NAME = "fullName";
    private static String DIRECTORY_SERVICE_NAME = "directoryServiceName";
    private static String FIRST_NAME = "givenName";
    private static String LAST_NAME = "sn";
    private static String GROUP_NAME = "groupName";
    private static String ROLE_NAME = "roleName";
    

    public PeoplePickerProvider() {
      
    }

    /**
     * Adds one DirectoryInfo per ID the directory system returns, in that order; an ID that
     * resolves to no service still yields an entry, just without component name or DB ID. Any
     * exception, a failed cast included, is wrapped in SbpmException.
     */
    public PeoplePicker getAllDirectories() throws SbpmException {
        try {
            IDirSystem dirSystem = (IDirSystem)PortalSystem.getDirectoryProvider();
            IThingIDList ids = dirSystem.getDirectoryServices();
            PeoplePicker peoplePicker = new PeoplePicker();
            List<DirectoryInfo> directories = new ArrayList<DirectoryInfo>();
            // The list holds plain Objects, so each element is cast to IThingID before it is
            // resolved and before its DB ID is read.
            for (Object dirServiceID: ids.getList()) {
                DirectoryInfo directory = new DirectoryInfo();
                IDirService directoryServiceFromThingID = dirSystem.getDirectoryServiceFromThingID((IThingID)dirServiceID);
                if (directoryServiceFromThingID != null) {
                    directory.setComponentName(directoryServiceFromThingID.getComponentName());
                    directory.setDbID(((IThingID)dirServiceID).getDbID());
                }
                directories.add(directory);
            }
            peoplePicker.setDirectories(directories);
            return peoplePicker;
        } catch (Exception e) {
            throw new SbpmException(e);
        }
        
    }

    // principalSearchType: 0 = users, 1 = groups, 2 = roles
    private PeoplePicker getPrincipalList(Integer dbID, int principalSearchType, String keywordSearch, int pageNumber, int pageSize) throws PortalException {
        // Only the list that matches the search type is set on the returned PeoplePicker.
        PeoplePicker peoplePicker = new PeoplePicker();
        List<UserInfo> usersList = new ArrayList<>();
        List<GroupInfo> groupList = new ArrayList<>();
        List<RoleInfo> roleList = new ArrayList<>();
        // Roles ignore dbID: they all come from one session on the directory system rather than
        // from a particular directory service, and paging is done here in memory instead of by the
        // directory.
        if (principalSearchType == 2) {
            IDirectorySession session = DirectorySystemFactory.getDirectorySystem().createSession();
            List<IDirectoryRole> roles = session.listRoles();
            // Sorts case-insensitively by name; a pair where either role or either name is null
            // compares as -1, and identical String references return 0 without comparing.
            roles.sort(new Comparator<IDirectoryRole>() {
                @Override
                public int compare(IDirectoryRole o1, IDirectoryRole o2) {
                    if (o1 == null || o1.getName() == null || o2 == null || o2.getName() == null) {
                        return -1;
                    }
                    if (o1.getName() == o2.getName()) {
                        return 0;
                    }
                    return o1.getName().compareToIgnoreCase(o2.getName());
                }
            });
            
            if (roles != null) {
                if (!StringTools.isEmpty(keywordSearch)) {
                    // filter by the keyword before the page is cut
                    roles.removeIf(role -> StringTools.isEmpty(role.getName())
                            || role.getName().toLowerCase().indexOf(keywordSearch.toLowerCase()) == -1);
                }
                // Pages are 1-based with inclusive bounds: page 3 with size 10 gives indexes 20 to
                // 29. A start at or past the list size returns an empty role list. With page 1 and
                // Integer.MAX_VALUE as size, the end index is MAX_VALUE - 1, so the whole list
                // fits without int overflow.
                int startIndex = (pageNumber - 1) * pageSize;
                int endIndex = (pageNumber * pageSize - 1);
                if (startIndex >= roles.size()) {
                    peoplePicker.setRoles(roleList);
                    return peoplePicker;
                }

                // Clamps the end to the last element: 25 roles with endIndex 29 becomes 24, giving
                // a short final page of 5 (indexes 20 to 24).
                if (roles.size() <= endIndex) {
                    endIndex = roles.size() - 1;
                }

                for (int i = startIndex; i <= endIndex; i++) {
                    IDirectoryRole role = roles.get(i);
                    RoleInfo roleInfo = new RoleInfo();
                    String roleName = role.getName();
                    // Every role left after the filter above has a non-empty name that contains
                    // the keyword, so each role in the page is added here. With no keyword, every
                    // role in the page is added, including one with an empty name.
                    if (!StringTools.isEmpty(keywordSearch)) {
                        if (!StringTools.isEmpty(roleName)) {
                            String roleNameCaseIgnored = roleName.toLowerCase();
                            String keywordSearchIgnoredCase = keywordSearch.toLowerCase();
                            if (roleNameCaseIgnored.indexOf(keywordSearchIgnoredCase) > -1) {
                                roleInfo.setRoleName(roleName);
                                // IDirectoryRole is read only for its name, so the name also
                                // serves as the role ID.
                                roleInfo.setRoleID(roleName);
                                roleList.add(roleInfo);
                            }
                        }
                    } else {
                        roleInfo.setRoleName(roleName);
                        roleInfo.setRoleID(roleName);
                        roleList.add(roleInfo);
                    }
                }
            }
            peoplePicker.setRoles(roleList);
        } else {
            // Users and groups are searched only in the directory service named by dbID, which
            // ProviderHelper.getURI turns into a thing ID. The same ID is resolved again below to
            // reach its mechanics for the paging cookie.
            IDirService directoryServiceFromThingID = ((IDirSystem)PortalSystem.getDirectoryProvider()).getDirectoryServiceFromThingID((IThingID)ProviderHelper.getURI(dbID.intValue()));
            SearchQuery searchQuery = new SearchQuery(keywordSearch, null, null, 50, false);
            IMechanicsManager mechanicsManager = (IMechanicsManager) PortalSystem.getMechanicsProvider();
            IThingID thingID = (IThingID)ProviderHelper.getURI(dbID.intValue());
            IViewableMechanics viewableMechanics = (IViewableMechanics)mechanicsManager.getMechanics(thingID);
            // The cookie is created for the admin user of the thing's meta context, then set to
            // ascending order with a 1-based start: page 2 of size 10 starts at 11, and page 1
            // starts at 1.
            IPagingCookie peoplePickerPaginationCookie = viewableMechanics.createPagingCookie(thingID, thingID.getMetaContext().getUserService().getAdminUserID(), null, 1, 0, null, null);
            peoplePickerPaginationCookie.setOrder("ascending");
            peoplePickerPaginationCookie.setStart((pageNumber - 1) * pageSize + 1);
            peoplePickerPaginationCookie.setPageSize(pageSize);

            IDirPrincipalList principalList = directoryServiceFromThingID.getDirQueryProvider().search(principalSearchType, searchQuery, peoplePickerPaginationCookie);
            // Null entries in the result are skipped; each non-null principal is mapped by search
            // type, reading string properties by the keys declared as fields.
            if (principalList != null && principalList.size() > 0) {
                for (int i = 0; i < principalList.size(); i++) {
                    IDirPrincipal principal = (IDirPrincipal)principalList.get(i);
                    if (principal != null) {
                        switch (principalSearchType) {
                        case 0:
                            UserInfo user = new UserInfo();
                            user.setUserID((String)principal.getProperty(NAME));
                            String fullName = (String)principal.getProperty(FULL_NAME);
                            // The display name falls back in order: fullName, then given name and
                            // surname joined by one space (just one of them if only one is set),
                            // then the user ID. E.g. empty fullName, givenName "first" and empty
                            // sn gives "first".
                            if (StringTools.isEmpty(fullName)) {
                                String firstName = (String)principal.getProperty(FIRST_NAME);
                                String lastName = (String)principal.getProperty(LAST_NAME);
                                StringBuilder sb = new StringBuilder();
                                if (!StringTools.isEmpty(firstName)) {
                                    sb.append(firstName);
                                }
                                if (!StringTools.isEmpty(lastName)) {
                                    if (sb.length() > 0) {
                                        sb.append(" ");
                                    }
                                    sb.append(lastName);
                                }
                                if (sb.length() > 0) {
                                    user.setUserName(sb.toString());
                                } else {
                                    user.setUserName(user.getUserID());
                                }
                            }  else {
                                user.setUserName(fullName);
                            }
                            
                            user.setDirectoryName((String)principal.getProperty(DIRECTORY_SERVICE_NAME));
                            usersList.add(user);
                            break;
                        case 1:
                            GroupInfo group = new GroupInfo();
                            group.setGroupID((String)principal.getProperty(NAME));
                            group.setGroupName((String)principal.getProperty(GROUP_NAME));
                            group.setDirectoryName((String)principal.getProperty(DIRECTORY_SERVICE_NAME));
                            groupList.add(group);
                            break;
                        case 2:
                            RoleInfo role = new RoleInfo();
                            role.setRoleID((String)principal.getProperty(NAME));
                            role.setRoleName((String)principal.getProperty(ROLE_NAME));
                            role.setDirectoryName((String)principal.getProperty(DIRECTORY_SERVICE_NAME));
                            roleList.add(role);
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
            // Only the users or groups list is attached here; the other lists are left as the
            // PeoplePicker constructor set them.
            if (principalSearchType == 1) {
                peoplePicker.setGroups(groupList);
            } else if (principalSearchType == 0) {
                peoplePicker.setUsers(usersList);
            }
        }
        return peoplePicker;
    }

    public PeoplePicker searchPrincipal(Integer dbID, String type, String keywordSearch, int pageNumber, int pageSize) throws BCLocalizedException, PortalException, SbpmException, IOException {
        PeoplePicker peoplePicker = new PeoplePicker();
        // USERS and any unrecognised type string both leave the type at 0 and search users; a null
        // type throws NullPointerException at the first equals.
        int principalSearchType = 0;
        if (type.equals("USERS")) {
            principalSearchType = 0;
        } else if (type.equals("GROUPS")) {
            principalSearchType = 1;
        } else if (type.equals("ROLES")) {
            principalSearchType = 2;
            // ROLES returns at once whatever dbID is, since the role lookup uses no particular
            // directory.
            return getPrincipalList(dbID, principalSearchType, keywordSearch, pageNumber, pageSize);
        }

        // A null or zero dbID means no directory was chosen, so every directory from
        // getAllDirectories is searched in turn and the results are merged.
        if (dbID != null && dbID.intValue() != 0) {
            return getPrincipalList(dbID, principalSearchType, keywordSearch, pageNumber, pageSize);
        } else { 
            PeoplePicker allDirectoriesInfo = getAllDirectories();
            if (allDirectoriesInfo != null) {
                List<DirectoryInfo> directories = allDirectoriesInfo.getDirectories();
                List<GroupInfo> groupList = new ArrayList<>();
                List<UserInfo> userList = new ArrayList<>();
                List<RoleInfo> roleList = new ArrayList<>();
                // remainingPageSize is recomputed from the running total rather than decreased per
                // directory. E.g. with pageSize 10, 4 users from the first directory leave 6, so
                // the next directory is queried; once 10 or more are collected it drops to zero or
                // below and later directories are skipped. Each directory is still asked for the
                // same pageNumber and the full pageSize, so the merged list can hold more than
                // pageSize entries.
                int remainingPageSize = pageSize;
                for (DirectoryInfo directory : directories) {
                    if (remainingPageSize > 0) {
                        PeoplePicker principalList = getPrincipalList(directory.getDbID(), principalSearchType, keywordSearch, pageNumber, pageSize);
                        if (principalSearchType == 1) {
                            groupList.addAll(principalList.getGroups());
                            if (groupList != null && groupList.size() > 0) {
                                remainingPageSize = pageSize - groupList.size();
                            }
                        } else if (principalSearchType == 2) {
                            roleList.addAll(principalList.getRoles());
                            if (roleList != null && roleList.size() > 0) {
                                remainingPageSize = pageSize - roleList.size();
                            }
                        } else if (principalSearchType == 0) {
                            userList.addAll(principalList.getUsers());
                            if (userList != null && userList.size() > 0) {
                                remainingPageSize = pageSize - userList.size();
                            }
                        }
                    }
                }
                // All three lists are set, so the kinds not asked for come back as empty lists
                // rather than unset.
                peoplePicker.setGroups(groupList);
                peoplePicker.setRoles(roleList);
                peoplePicker.setUsers(userList);
            }
        }

        return peoplePicker;
    }

    public PeoplePicker searchPrincipal(Integer dbID, String type, String keywordSearch) throws BCLocalizedException, PortalException, SbpmException, IOException {
        // Fetches everything in one call: page 1 with Integer.MAX_VALUE as page size, for which
        // the paging arithmetic stays within int range.
        return searchPrincipal(dbID, type, keywordSearch, 1, Integer.MAX_VALUE);
    }

}
