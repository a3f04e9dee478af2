// Stand-in for My webMethods Server's content manager: repositories by URI and lookup of bound content.
package com.webmethods.portal.service.content.impl;

import com.webmethods.portal.service.content.IContentManager;
import com.webmethods.portal.service.content.IContentService;
import com.webmethods.portal.service.content.IContentStore;
import com.webmethods.portal.service.content.IContentURI;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.system.IURI;

public class ContentManager implements IContentManager
{
    public IContentService acquireService(IURI serviceURI)
    {
        return new ContentService(serviceURI.toString());
    }

    public IURI acquireURI(String uri)
    {
        return ThingService.getInstance().acquire(uri);
    }

    public IContentStore lookup(IContentURI uri)
    {
        return ContentService.lookup(uri);
    }
}
