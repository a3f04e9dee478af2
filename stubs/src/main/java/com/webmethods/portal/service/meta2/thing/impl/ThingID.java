// Stand-in for My webMethods Server's thing identifier class: a database id and a URI text,
// resolved through the in-memory ThingService.
package com.webmethods.portal.service.meta2.thing.impl;

import com.webmethods.portal.service.meta2.IMetaContext;
import com.webmethods.portal.service.meta2.impl.MetaManager;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThing;
import com.webmethods.portal.service.meta2.thing.IThingID;

public class ThingID implements IThingID
{
    private final int dbID;
    private final String uri;

    public ThingID(int dbID, String uri)
    {
        this.dbID = dbID;
        this.uri = uri;
    }

    public Integer getDbID()
    {
        return dbID;
    }

    public IMetaContext getMetaContext()
    {
        return new MetaManager().getDefaultContext();
    }

    public IThing getThing()
    {
        return ThingService.getInstance().getThing(this);
    }

    @Override
    public boolean equals(Object o)
    {
        return o instanceof ThingID && ((ThingID) o).dbID == dbID;
    }

    @Override
    public int hashCode()
    {
        return dbID;
    }

    @Override
    public String toString()
    {
        return uri;
    }
}
