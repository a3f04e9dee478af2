// Stand-in for My webMethods Server's list of thing ids: an ordered list of IThingID.
package com.webmethods.portal.service.meta2.thing.impl;

import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.IThingIDList;

import java.util.ArrayList;
import java.util.List;

public class ThingIDList implements IThingIDList
{
    private final List<IThingID> ids = new ArrayList<IThingID>();

    public ThingIDList()
    {
    }

    public ThingIDList(List<? extends IThingID> ids)
    {
        this.ids.addAll(ids);
    }

    public void add(IThingID id)
    {
        ids.add(id);
    }

    public List<IThingID> getList()
    {
        return ids;
    }

    public IThingID getThingID(int index)
    {
        return ids.get(index);
    }

    public int size()
    {
        return ids.size();
    }
}
