// Stand-in for the membership provider of a My webMethods Server directory service
// (returned by IDirService.getDirPrincipalProvider()).
package com.webmethods.portal.service.dir;

import com.webmethods.portal.system.IURI;

public interface IDirPrincipalProvider
{
    IDirPrincipalList getGroupMembership(IURI principal);

    IDirPrincipalList getRoleMembership(IURI principal);
}
