// Stand-in for My webMethods Server's content repository: content items kept in memory by repository and path.
package com.webmethods.portal.service.content.impl;

import com.webmethods.portal.service.content.IContentService;
import com.webmethods.portal.service.content.IContentStore;
import com.webmethods.portal.service.content.IContentURI;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ContentService implements IContentService
{
    private static final Map<String, IContentStore> STORE = new ConcurrentHashMap<String, IContentStore>();

    private final String service;

    public ContentService(String service)
    {
        this.service = service;
    }

    public IContentURI acquireURI(String path)
    {
        return new ContentURI(service, path);
    }

    public IContentURI bind(IContentURI uri, IContentStore store)
    {
        STORE.put(((ContentURI) uri).key(), store);
        return uri;
    }

    public IContentStore createContent()
    {
        return new ContentStore();
    }

    public void destroy(IContentURI uri)
    {
        STORE.remove(((ContentURI) uri).key());
    }

    /** The content bound at the address, or null. */
    static IContentStore lookup(IContentURI uri)
    {
        return STORE.get(((ContentURI) uri).key());
    }
}
