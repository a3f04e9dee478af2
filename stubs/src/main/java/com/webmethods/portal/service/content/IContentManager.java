// Stand-in for My webMethods Server's content manager (com.webmethods.portal.service.content.IContentManager).
package com.webmethods.portal.service.content;

import com.webmethods.portal.system.IURI;

public interface IContentManager
{
    IContentService acquireService(IURI serviceURI);

    IURI acquireURI(String uri);

    IContentStore lookup(IContentURI uri);
}
