// Stand-in for My webMethods Server's portlet bean: a portlet's preferences as one user sees them
// (a copy; changes go through IPortletMechanics.updateProperties).
package com.webmethods.portal.service.portlet.impl;

import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.portlet.IPortletBean;

import java.util.LinkedHashMap;
import java.util.Map;

public class PortletBean implements IPortletBean
{
    private final IThingID portlet;
    private final IThingID user;
    private final Map<String, Object> properties;

    public PortletBean(IThingID portlet, IThingID user, Map<String, Object> properties)
    {
        this.portlet = portlet;
        this.user = user;
        this.properties = new LinkedHashMap<String, Object>(properties);
    }

    public IThingID getPortletID()
    {
        return portlet;
    }

    public IThingID getUserID()
    {
        return user;
    }

    public Map<String, Object> getProperties()
    {
        return properties;
    }

    public Object getProperty(String name)
    {
        return properties.get(name);
    }
}
