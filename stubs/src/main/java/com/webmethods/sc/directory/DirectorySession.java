// Stand-in for a session of My webMethods Server's directory API over the in-memory DirectoryStore.
package com.webmethods.sc.directory;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.dir.impl.DirPrincipal;
import com.webmethods.portal.service.dir.impl.DirectoryStore;

import java.util.ArrayList;
import java.util.List;

public class DirectorySession implements IDirectorySession
{
    public List<IDirectoryRole> listRoles()
    {
        List<IDirectoryRole> roles = new ArrayList<IDirectoryRole>();
        for (DirPrincipal role : DirectoryStore.getInstance().list(null, DirectoryStore.ROLE))
        {
            roles.add((IDirectoryRole) role);
        }
        return roles;
    }

    public IDirectoryPrincipal lookupPrincipalByName(String name, int type)
    {
        DirPrincipal p = DirectoryStore.getInstance().find(name, type);
        if (p == null)
        {
            throw new PortalException("No such principal: " + name);
        }
        return p;
    }
}
