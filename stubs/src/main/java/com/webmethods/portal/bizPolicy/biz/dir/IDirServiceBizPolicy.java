// Stand-in for My webMethods Server's directory service business policy (com.webmethods.portal.bizPolicy.biz.dir.IDirServiceBizPolicy).
package com.webmethods.portal.bizPolicy.biz.dir;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.service.dir.IDirPrincipalList;
import com.webmethods.portal.service.meta2.thing.IThingID;

public interface IDirServiceBizPolicy
{
    /** Principals of a type (0 = user, 1 = group, 2 = role) in a directory, by name, from start (0-based); max < 0 = all. */
    IDirPrincipalList listPrincipals(IContext context, IThingID directory, int type, int start, int max);
}
