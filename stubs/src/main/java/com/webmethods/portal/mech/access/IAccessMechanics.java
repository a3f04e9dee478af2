// Stand-in for My webMethods Server's access mechanics (com.webmethods.portal.mech.access.IAccessMechanics).
package com.webmethods.portal.mech.access;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.service.meta2.access.IRightSet;
import com.webmethods.portal.service.meta2.thing.IThingID;

public interface IAccessMechanics extends IMechanics
{
    void checkAccess(IThingID thing, IThingID user, int right, Object attributes);

    int getAccess(IThingID thing, IThingID user, Object attributes);

    IRightSet getAccessEx(IThingID thing, IThingID user);
}
