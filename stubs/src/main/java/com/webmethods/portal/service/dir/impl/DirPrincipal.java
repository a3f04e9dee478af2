// Stand-in for a My webMethods Server directory principal (a group here; DirUser and DirRole for the others):
// a Thing of ThingService whose properties are the principal's attributes.
package com.webmethods.portal.service.dir.impl;

import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.system.IURI;
import com.webmethods.sc.directory.IDirectoryPrincipal;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DirPrincipal implements IDirPrincipal, IDirectoryPrincipal
{
    private static final String[] OUS = {"users", "groups", "roles"};

    private final Thing thing;
    private final int type;
    private final String name;
    private final DirService directory;
    private final Set<Integer> members = ConcurrentHashMap.newKeySet();

    public DirPrincipal(Thing thing, int type, DirService directory)
    {
        this.thing = thing;
        this.type = type;
        this.name = thing.getName();
        this.directory = directory;
    }

    /** 0 = user, 1 = group, 2 = role. */
    public int getType()
    {
        return type;
    }

    public String getName()
    {
        return name;
    }

    public String getDN()
    {
        return "uid=" + name + ",ou=" + OUS[type] + ",o=" + directory.getComponentName();
    }

    public IThingID getDirectoryPrincipalID()
    {
        return thing.getID();
    }

    public IThingID getDirectoryServiceThingID()
    {
        return directory.getID();
    }

    public IURI getDirectoryURI()
    {
        return thing.getID();
    }

    /** An attribute, or a derived value: name, fullName, groupName, roleName, directoryServiceName. */
    public Object getProperty(String key)
    {
        switch (key)
        {
            case "name":
                return name;
            case "fullName":
            case "groupName":
            case "roleName":
                return getDisplayName();
            case "directoryServiceName":
                return directory.getComponentName();
            default:
                return thing.getProperties().get(common(key));
        }
    }

    /** Sets an attribute; null removes it. */
    public void setAttribute(String key, Object value)
    {
        if (value == null)
        {
            thing.getProperties().remove(common(key));
        }
        else
        {
            thing.getProperties().put(common(key), value);
        }
    }

    /** Full name (or first and last name) of a user, display name of a group or role; else the name. */
    public String getDisplayName()
    {
        String full = text(type == 0 ? "fullName" : "displayName");
        if (full.isEmpty() && type == 0)
        {
            full = (text("firstName") + " " + text("lastName")).trim();
        }
        return full.isEmpty() ? name : full;
    }

    Map<String, Object> attributes()
    {
        return thing.getProperties();
    }

    /** Member thing db ids (groups and roles). */
    Set<Integer> members()
    {
        return members;
    }

    String text(String key)
    {
        Object value = thing.getProperties().get(key);
        return value == null ? "" : value.toString();
    }

    /** LDAP attribute names map onto the common ones the system directory stores. */
    private static String common(String key)
    {
        switch (key)
        {
            case "givenName":
                return "firstName";
            case "sn":
                return "lastName";
            case "mail":
                return "email";
            default:
                return key;
        }
    }
}
