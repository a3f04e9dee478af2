// Stand-in for My webMethods Server's directory system business policy (com.webmethods.portal.bizPolicy.biz.dir.IDirSystemBizPolicy).
package com.webmethods.portal.bizPolicy.biz.dir;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.system.IURI;

public interface IDirSystemBizPolicy
{
    IThingIDList listDirectoryServices(IContext context);

    /** The principal with that name and type (0 = user, 1 = group, 2 = role), or null. */
    IDirPrincipal lookupPrincipalByID(IContext context, String name, int type);

    /** The principal behind a thing id or directory URI, or null. */
    IDirPrincipal lookupPrincipalByURI(IContext context, IURI principal);
}
