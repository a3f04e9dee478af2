// Stand-in for a My webMethods Server directory user (IDirUser, and IDirectoryUser of the sc.directory API).
package com.webmethods.portal.service.dir.impl;

import com.webmethods.portal.service.dir.IDirUser;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.sc.directory.IDirectoryUser;

public class DirUser extends DirPrincipal implements IDirUser, IDirectoryUser
{
    public DirUser(Thing thing, DirService directory)
    {
        super(thing, DirectoryStore.USER, directory);
    }

    public String getFirstName()
    {
        return (String) getProperty("firstName");
    }

    public String getLastName()
    {
        return (String) getProperty("lastName");
    }

    public String getEmail()
    {
        return (String) getProperty("email");
    }

    public String getFullName()
    {
        return getDisplayName();
    }
}
