// Stand-in for a session of My webMethods Server's directory API (com.webmethods.sc.directory.IDirectorySession).
package com.webmethods.sc.directory;

import java.util.List;

public interface IDirectorySession
{
    /** All roles, in a new list the caller may sort. */
    List<IDirectoryRole> listRoles();

    /** The principal with that name and type (0 = user, 1 = group, 2 = role); PortalException when there is none. */
    IDirectoryPrincipal lookupPrincipalByName(String name, int type);
}
