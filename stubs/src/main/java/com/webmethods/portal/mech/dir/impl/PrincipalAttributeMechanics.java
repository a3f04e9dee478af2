// Stand-in for My webMethods Server's principal attribute mechanics: every provider reads the principal's
// attributes in the in-memory DirectoryStore.
package com.webmethods.portal.mech.dir.impl;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.dir.IPrincipalAttributeMechanics;
import com.webmethods.portal.service.dir.impl.DirPrincipal;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

public class PrincipalAttributeMechanics implements IPrincipalAttributeMechanics, IMechanics
{
    /** A user may modify their own principal; members of the administrators role may modify any. */
    public boolean canModifyPrincipal(IThingID user, IURI principal, IThingID attributeProvider)
    {
        DirectoryStore store = DirectoryStore.getInstance();
        DirPrincipal self = store.principal(user);
        DirPrincipal target = store.principal(principal);
        return self != null && target != null && (self == target || store.isAdministrator(user));
    }

    public Object getAttribute(IURI principal, IThingID attributeProvider, String name)
    {
        DirPrincipal p = DirectoryStore.getInstance().principal(principal);
        return p == null ? null : p.getProperty(name);
    }
}
