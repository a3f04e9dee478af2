// Stand-in for My webMethods Server's mechanics registry (com.webmethods.portal.mech.IMechanicsManager).
package com.webmethods.portal.mech;

import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

public interface IMechanicsManager
{
    Object getMechanics(String name);

    IMechanics getMechanics(IThingID thingID);

    Object getMechanics(IURI uri);

    IMechanics getMechanics(String name, IThingID thingID);
}
