// Stand-in for My webMethods Server's container mechanics (com.webmethods.portal.mech.storage.IContainerMechanics).
package com.webmethods.portal.mech.storage;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.service.view.IListView;
import com.webmethods.portal.service.view.IPagingCookie;
import com.webmethods.portal.service.view.impl.BasePagingCookie;

public interface IContainerMechanics extends IMechanics
{
    IThingID getPrimaryChild(IThingID parent, String name);

    IThingIDList listChildren(IThingID parent, IThingID user, int start, int count);

    IListView listChildren(IThingID parent, IThingID user, BasePagingCookie cookie, int flags, int depth);

    IListView listDescendants(IThingID parent, IThingID user, IPagingCookie cookie, int typeMask, int flags,
        int depth, boolean checkAccess);

    String makeUniqueName(IThingID parent, String name);

    void moveChild(IThingID newParent, IThingID child);
}
