// Stand-in for My webMethods Server's portal system services over the in-memory ThingService and directory.
package com.webmethods.portal.system.impl;

import com.webmethods.portal.service.dir.impl.DirSystem;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.system.IPortalSystem;
import com.webmethods.portal.system.IURI;

public class PortalSystemImpl implements IPortalSystem
{
    public IURI acquireURI(String uri)
    {
        return ThingService.getInstance().acquire(uri);
    }

    public Object lookup(IURI uri)
    {
        return new DirSystem().lookup(uri);
    }

    public IURI resolveURIByPath(String path)
    {
        return ThingService.getInstance().resolve(path);
    }
}
