// Stand-in for My webMethods Server's content repository (com.webmethods.portal.service.content.IContentService).
package com.webmethods.portal.service.content;

public interface IContentService
{
    IContentURI acquireURI(String path);

    IContentURI bind(IContentURI uri, IContentStore store);

    IContentStore createContent();

    void destroy(IContentURI uri);
}
