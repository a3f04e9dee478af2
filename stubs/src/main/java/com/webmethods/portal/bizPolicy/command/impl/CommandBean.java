// Stand-in for My webMethods Server's base command bean: the parameters of a command call as a property map.
package com.webmethods.portal.bizPolicy.command.impl;

import com.webmethods.portal.bizPolicy.command.ICommandBean;

import java.util.LinkedHashMap;
import java.util.Map;

public class CommandBean implements ICommandBean
{
    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public CommandBean()
    {
    }

    public CommandBean(Map<String, String> properties)
    {
        if (properties != null)
        {
            this.properties.putAll(properties);
        }
    }

    public Map<String, String> getProperties()
    {
        return properties;
    }

    public String getProperty(String name)
    {
        return properties.get(name);
    }
}
