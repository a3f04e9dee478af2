// Stand-in for My webMethods Server's directory system mechanics (com.webmethods.portal.mech.dir.IDirSystemMechanics).
package com.webmethods.portal.mech.dir;

import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.system.IURI;

public interface IDirSystemMechanics
{
    /** The principal with that name and type (0 = user, 1 = group, 2 = role), or null. */
    IDirPrincipal lookupPrincipalByID(String name, int type);

    IDirPrincipal lookupPrincipalByURI(IURI principal);
}
