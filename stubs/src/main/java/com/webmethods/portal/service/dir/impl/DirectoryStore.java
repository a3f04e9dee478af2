// Stand-in for My webMethods Server's directories: the in-memory store of directory services, users, groups,
// roles and memberships. Every directory service and principal is a Thing of ThingService; a principal's
// directory URI is its thing id, with URI text "<user|group|role>:<directory>:<name>" (directory: "dirservice:<name>").
package com.webmethods.portal.service.dir.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DirectoryStore
{
    /** Principal types as the bundle passes them. */
    public static final int USER = 0;
    public static final int GROUP = 1;
    public static final int ROLE = 2;

    public static final String SYSTEM = "system";
    public static final String ADMIN_ROLE = "My webMethods Administrators";

    private static final String[] XTYPES = {"user", "group", "role"};
    private static final DirectoryStore INSTANCE = new DirectoryStore();

    private final Map<Integer, DirService> directories = new ConcurrentHashMap<Integer, DirService>();
    private final Map<Integer, DirPrincipal> principals = new ConcurrentHashMap<Integer, DirPrincipal>();
    private final IThingID systemDirectory;

    /** MWS always has the system directory with the user Administrator, member of the administrators role
     *  (aliased role.webm.apps.fabric.admin). */
    private DirectoryStore()
    {
        systemDirectory = addDirectory(SYSTEM, false);
        ThingService.getInstance().setAliases(systemDirectory, Arrays.asList("system.directory.service"));
        IThingID admin = addUser(null, "Administrator", "System", "Administrator", null);
        IThingID adminRole = addRole(null, ADMIN_ROLE, null);
        ThingService.getInstance().setAliases(adminRole, Arrays.asList("role.webm.apps.fabric.admin"));
        addMember(adminRole, admin);
    }

    public static DirectoryStore getInstance()
    {
        return INSTANCE;
    }

    // ---- loading (runs and tests)

    /** Adds a directory service (the system directory exists already); returns its thing id. */
    public synchronized IThingID addDirectory(String name, boolean ldap)
    {
        for (DirService dir : directories.values())
        {
            if (dir.getComponentName().equalsIgnoreCase(name))
            {
                return dir.getID();
            }
        }
        Thing thing = ThingService.getInstance().create("dirservice:" + name, name, "dirService", null);
        DirService dir = new DirService(thing, ldap, directories.isEmpty());
        directories.put(thing.getDbID(), dir);
        return dir.getID();
    }

    /** Adds (or updates) a user in a directory (null = the system directory); returns its thing id. */
    public synchronized IThingID addUser(IThingID directory, String name, String firstName, String lastName, String email)
    {
        DirPrincipal user = add(directory, USER, name);
        user.setAttribute("firstName", firstName);
        user.setAttribute("lastName", lastName);
        user.setAttribute("email", email);
        return user.getDirectoryPrincipalID();
    }

    /** Adds a group (display name may be null); returns its thing id. */
    public synchronized IThingID addGroup(IThingID directory, String name, String displayName)
    {
        DirPrincipal group = add(directory, GROUP, name);
        group.setAttribute("displayName", displayName);
        return group.getDirectoryPrincipalID();
    }

    /** Adds a role (display name may be null); returns its thing id. */
    public synchronized IThingID addRole(IThingID directory, String name, String displayName)
    {
        DirPrincipal role = add(directory, ROLE, name);
        role.setAttribute("displayName", displayName);
        return role.getDirectoryPrincipalID();
    }

    /** Makes a principal a member of a group or role. */
    public synchronized void addMember(IThingID container, IThingID member)
    {
        DirPrincipal c = principal(container);
        if (c == null || c.getType() == USER || principal(member) == null)
        {
            throw new PortalException("Not a group/role and principal: " + container + ", " + member);
        }
        c.members().add(member.getDbID());
    }

    private DirPrincipal add(IThingID directory, int type, String name)
    {
        DirService dir = directory(directory == null ? systemDirectory : directory);
        if (dir == null || name == null || name.isEmpty())
        {
            throw new PortalException("No such directory or empty name: " + directory + ", " + name);
        }
        DirPrincipal existing = find(dir.getID(), name, type);
        if (existing != null)
        {
            return existing;
        }
        String uri = XTYPES[type] + ":" + dir.getComponentName() + ":" + name;
        Thing thing = ThingService.getInstance().create(uri, name, XTYPES[type], dir.getID());
        DirPrincipal p = type == USER ? new DirUser(thing, dir) : type == ROLE ? new DirRole(thing, dir)
                : new DirPrincipal(thing, GROUP, dir);
        principals.put(thing.getDbID(), p);
        return p;
    }

    // ---- used by the core (context of a user)

    /** The user with this name (system directory first, then the others; case-insensitive), or null. */
    public IThingID findUser(String name)
    {
        DirPrincipal user = find(name, USER);
        return user == null ? null : user.getDirectoryPrincipalID();
    }

    /** The attributes of a principal, read and written in place (empty for an unknown one). */
    public Map<String, Object> attributes(IThingID principal)
    {
        DirPrincipal p = principal(principal);
        return p == null ? new ConcurrentHashMap<String, Object>() : p.attributes();
    }

    public String dn(IThingID principal)
    {
        DirPrincipal p = principal(principal);
        return p == null ? null : p.getDN();
    }

    /** The directory URI of a principal (its thing id), or null. */
    public IURI directoryOf(IThingID principal)
    {
        DirPrincipal p = principal(principal);
        return p == null ? null : p.getDirectoryURI();
    }

    // ---- used by the directory API classes

    public IThingID systemDirectory()
    {
        return systemDirectory;
    }

    /** Directory services by thing id (creation order). */
    public List<DirService> directories()
    {
        List<DirService> list = new ArrayList<DirService>(directories.values());
        list.sort(Comparator.comparing(d -> d.getID().getDbID()));
        return list;
    }

    public DirService directory(IURI id)
    {
        Thing thing = ThingService.getInstance().getThing(id);
        return thing == null ? null : directories.get(thing.getDbID());
    }

    /** The principal behind a thing id or URI text, or null. */
    public DirPrincipal principal(IURI uri)
    {
        Thing thing = ThingService.getInstance().getThing(uri);
        return thing == null ? null : principals.get(thing.getDbID());
    }

    /** A principal by name and type: system directory first, then the others. */
    public DirPrincipal find(String name, int type)
    {
        for (DirService dir : directories())
        {
            DirPrincipal p = find(dir.getID(), name, type);
            if (p != null)
            {
                return p;
            }
        }
        return null;
    }

    public DirPrincipal find(IThingID directory, String name, int type)
    {
        for (DirPrincipal p : principals.values())
        {
            if (p.getType() == type && p.getName().equalsIgnoreCase(name)
                    && p.getDirectoryServiceThingID().equals(directory))
            {
                return p;
            }
        }
        return null;
    }

    /** Principals of a type in a directory (null = all directories), by name. */
    public List<DirPrincipal> list(IThingID directory, int type)
    {
        List<DirPrincipal> list = new ArrayList<DirPrincipal>();
        for (DirPrincipal p : principals.values())
        {
            if (p.getType() == type && (directory == null || p.getDirectoryServiceThingID().equals(directory)))
            {
                list.add(p);
            }
        }
        list.sort(Comparator.comparing(DirPrincipal::getName, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    /** The groups or roles a principal belongs to, directly or through other groups and roles, by name. */
    public List<DirPrincipal> memberships(IURI principal, int type)
    {
        DirPrincipal start = principal(principal);
        if (start == null)
        {
            return Collections.emptyList();
        }
        Set<Integer> found = new LinkedHashSet<Integer>();
        List<Integer> todo = new ArrayList<Integer>();
        todo.add(start.getDirectoryPrincipalID().getDbID());
        while (!todo.isEmpty())
        {
            Integer member = todo.remove(0);
            for (DirPrincipal c : principals.values())
            {
                if (c.members().contains(member) && found.add(c.getDirectoryPrincipalID().getDbID()))
                {
                    todo.add(c.getDirectoryPrincipalID().getDbID());
                }
            }
        }
        List<DirPrincipal> list = new ArrayList<DirPrincipal>();
        for (Integer id : found)
        {
            if (principals.get(id).getType() == type)
            {
                list.add(principals.get(id));
            }
        }
        list.sort(Comparator.comparing(DirPrincipal::getName, String.CASE_INSENSITIVE_ORDER));
        return list;
    }

    /** True for a member (directly or not) of the administrators role. */
    public boolean isAdministrator(IURI principal)
    {
        for (DirPrincipal role : memberships(principal, ROLE))
        {
            if (ADMIN_ROLE.equals(role.getName()) && role.getDirectoryServiceThingID().equals(systemDirectory))
            {
                return true;
            }
        }
        return false;
    }
}
