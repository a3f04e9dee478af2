// Stand-in for My webMethods Server's principal attribute mechanics (com.webmethods.portal.mech.dir.IPrincipalAttributeMechanics):
// the attributes a principal attribute provider (e.g. "pap.user.profile") keeps for a principal.
package com.webmethods.portal.mech.dir;

import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

public interface IPrincipalAttributeMechanics
{
    boolean canModifyPrincipal(IThingID user, IURI principal, IThingID attributeProvider);

    Object getAttribute(IURI principal, IThingID attributeProvider, String name);
}
