// Stand-in for My webMethods Server's viewable mechanics (com.webmethods.portal.mech.view.IViewableMechanics).
package com.webmethods.portal.mech.view;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.view.IPagingCookie;

public interface IViewableMechanics extends IMechanics
{
    IPagingCookie createPagingCookie(IThingID thing, IThingID user, Object sort, int start, int pageSize,
        Object order, Object options);
}
