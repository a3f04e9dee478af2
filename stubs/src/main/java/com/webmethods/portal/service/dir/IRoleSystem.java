// Stand-in for My webMethods Server's role system (returned by IDirSystem.getRoleSystem()).
package com.webmethods.portal.service.dir;

import com.webmethods.portal.service.meta2.thing.IThingID;

public interface IRoleSystem
{
    /** The role behind a thing, or null when the thing is not a role. */
    IDirRole getRoleFromThing(IThingID thingID);
}
