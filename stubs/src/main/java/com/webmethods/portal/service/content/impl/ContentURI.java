// Stand-in for My webMethods Server's content address: a path in a named repository; toString() is the path.
package com.webmethods.portal.service.content.impl;

import com.webmethods.portal.service.content.IContentURI;

public class ContentURI implements IContentURI
{
    private final String service;
    private final String path;

    public ContentURI(String service, String path)
    {
        this.service = service;
        this.path = path;
    }

    /** The key of the content in the store. */
    public String key()
    {
        return service + "|" + path;
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ContentURI && ((ContentURI) o).key().equals(key());
    }

    @Override
    public int hashCode()
    {
        return key().hashCode();
    }

    @Override
    public String toString()
    {
        return path;
    }
}
