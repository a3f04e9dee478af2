// Stand-in for My webMethods Server's directory system mechanics over the in-memory DirectoryStore.
package com.webmethods.portal.mech.dir.impl;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.dir.IDirSystemMechanics;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.system.IURI;

public class DirSystemMechanics implements IDirSystemMechanics, IMechanics
{
    public IDirPrincipal lookupPrincipalByID(String name, int type)
    {
        return DirectoryStore.getInstance().find(name, type);
    }

    public IDirPrincipal lookupPrincipalByURI(IURI principal)
    {
        return DirectoryStore.getInstance().principal(principal);
    }
}
