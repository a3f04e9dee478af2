// Stand-in for My webMethods Server's viewable mechanics: makes paging cookies for listing a thing.
package com.webmethods.portal.mech.view.impl;

import com.webmethods.portal.mech.view.IViewableMechanics;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.view.IPagingCookie;
import com.webmethods.portal.service.view.impl.BasePagingCookie;

public class ViewableMechanics implements IViewableMechanics
{
    /** A cookie with the given start, page size (if > 0), sort and order (if given as text). */
    public IPagingCookie createPagingCookie(IThingID thing, IThingID user, Object sort, int start, int pageSize,
        Object order, Object options)
    {
        BasePagingCookie cookie = new BasePagingCookie();
        cookie.setStart(start);
        if (pageSize > 0)
        {
            cookie.setPageSize(pageSize);
        }
        if (sort instanceof String)
        {
            cookie.setSort((String) sort);
        }
        if (order instanceof String)
        {
            cookie.setOrder((String) order);
        }
        return cookie;
    }
}
