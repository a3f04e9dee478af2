// Stand-in for My webMethods Server's list of thing ids (com.webmethods.portal.service.meta2.thing.IThingIDList).
package com.webmethods.portal.service.meta2.thing;

import java.util.List;

public interface IThingIDList
{
    List<IThingID> getList();

    IThingID getThingID(int index);

    int size();
}
