// Stand-in for My webMethods Server's alias cache key: the alias name of a thing.
package com.webmethods.portal.service.cache.impl;

public class AliasKey
{
    private final String keyName;

    public AliasKey(String keyName)
    {
        this.keyName = keyName;
    }

    public String getKeyName()
    {
        return keyName;
    }

    @Override
    public String toString()
    {
        return keyName;
    }
}
