// Stand-in for the webMethods runtime library's object helpers (com.webmethods.rtl.util.ObjectUtil):
// reads a property of a stored thing.
package com.webmethods.rtl.util;

import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThing;
import com.webmethods.portal.service.meta2.thing.impl.Thing;

public class ObjectUtil
{
    private ObjectUtil()
    {
    }

    /** The named property of the thing, or null. */
    public static Object getProperty(IThing thing, String name)
    {
        if (thing == null)
        {
            return null;
        }
        Thing stored = thing instanceof Thing ? (Thing) thing
            : ThingService.getInstance().getThing(ThingService.getInstance().getThingIDFromDbID(thing.getDbID().intValue()));
        return stored == null ? null : stored.getProperties().get(name);
    }
}
