// Stand-in for a stored item of My webMethods Server: one record of the in-memory ThingService
// (name, description, type, parent, aliases, properties).
package com.webmethods.portal.service.meta2.thing.impl;

import com.webmethods.portal.service.meta2.thing.IThing;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Thing implements IThing
{
    private final ThingID id;
    private String name;
    private String description;
    private String xtype;
    private ThingID parent;
    private Date modified = new Date();
    private final Date created = new Date();
    private final List<String> aliases = new ArrayList<String>();
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
    private final Map<String, String> names = new LinkedHashMap<String, String>();

    public Thing(ThingID id, String name)
    {
        this.id = id;
        this.name = name;
    }

    public ThingID getID()
    {
        return id;
    }

    public Integer getDbID()
    {
        return id.getDbID();
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /** Sets the name in a language (kept in getNames()); without a language, the name itself. */
    public void setName(Object name, Object lang)
    {
        String text = name == null ? null : String.valueOf(name);
        if (lang == null || String.valueOf(lang).isEmpty())
        {
            this.name = text;
        }
        else if (text == null)
        {
            names.remove(String.valueOf(lang));
        }
        else
        {
            names.put(String.valueOf(lang), text);
        }
    }

    /** Localized names by language. */
    public Map<String, String> getNames()
    {
        return names;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getXType()
    {
        return xtype;
    }

    public void setXType(String xtype)
    {
        this.xtype = xtype;
    }

    public ThingID getParent()
    {
        return parent;
    }

    public void setParent(ThingID parent)
    {
        this.parent = parent;
    }

    public void setModified(IThingID modifiedBy)
    {
        this.modified = new Date();
    }

    public Date getModified()
    {
        return modified;
    }

    public Date getCreated()
    {
        return created;
    }

    public List<String> getAliases()
    {
        return aliases;
    }

    /** Properties of the thing, read and written in place. */
    public Map<String, Object> getProperties()
    {
        return properties;
    }
}
