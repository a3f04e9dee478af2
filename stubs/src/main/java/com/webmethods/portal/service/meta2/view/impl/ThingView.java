// Stand-in for My webMethods Server's thing view: a snapshot of a thing's properties plus "name", "description",
// "dbID", "XTypeName", "parentID", "created", "lastModified" and "names" (localized ThingNameInfo.Atoms, if any).
// Stored "true"/"false" texts read as Boolean, as the xtype schema types boolean attributes.
package com.webmethods.portal.service.meta2.view.impl;

import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.meta2.thing.impl.ThingNameInfo;
import com.webmethods.portal.service.meta2.view.IThingView;
import com.webmethods.portal.service.view.IView;

import java.util.LinkedHashMap;
import java.util.Map;

public class ThingView implements IThingView, IView
{
    private final Thing thing;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    public ThingView(Thing thing)
    {
        this.thing = thing;
        for (Map.Entry<String, Object> e : thing.getProperties().entrySet())
        {
            Object value = e.getValue();
            if ("true".equals(value) || "false".equals(value))
            {
                value = Boolean.valueOf((String) value);
            }
            properties.put(e.getKey(), value);
        }
        properties.put("name", thing.getName());
        properties.put("description", thing.getDescription());
        properties.put("dbID", thing.getDbID());
        properties.put("XTypeName", thing.getXType());
        properties.put("parentID", thing.getParent());
        properties.put("created", thing.getCreated());
        properties.put("lastModified", thing.getModified());
        if (!thing.getNames().isEmpty())
        {
            properties.put("names", new ThingNameInfo(thing.getNames()).getAtoms());
        }
    }

    /** The view's properties; changes stay in this view. */
    public Map<String, Object> getProperties()
    {
        return properties;
    }

    public Object getProperty(String name)
    {
        return properties.get(name);
    }

    public IThingID getThingID()
    {
        return thing.getID();
    }

    public String getXTypeName()
    {
        return thing.getXType();
    }
}
