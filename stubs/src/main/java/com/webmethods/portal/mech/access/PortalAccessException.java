// Stand-in for My webMethods Server's access-denied exception (com.webmethods.portal.mech.access.PortalAccessException).
package com.webmethods.portal.mech.access;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.meta2.thing.IThingID;

public class PortalAccessException extends PortalException
{
    private static final long serialVersionUID = 1L;

    public PortalAccessException(Class<?> resources, String key, IThingID user, IThingID thing)
    {
        super(key + ": access denied to " + thing + " for " + user);
    }
}
