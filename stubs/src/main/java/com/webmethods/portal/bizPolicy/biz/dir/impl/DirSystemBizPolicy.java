// Stand-in for My webMethods Server's directory system business policy over the in-memory DirectoryStore.
package com.webmethods.portal.bizPolicy.biz.dir.impl;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.IBizPolicy;
import com.webmethods.portal.bizPolicy.biz.dir.IDirSystemBizPolicy;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.dir.impl.DirSystem;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.system.IURI;

public class DirSystemBizPolicy implements IDirSystemBizPolicy, IBizPolicy
{
    public IThingIDList listDirectoryServices(IContext context)
    {
        return new DirSystem().getDirectoryServices();
    }

    public IDirPrincipal lookupPrincipalByID(IContext context, String name, int type)
    {
        return DirectoryStore.getInstance().find(name, type);
    }

    public IDirPrincipal lookupPrincipalByURI(IContext context, IURI principal)
    {
        return DirectoryStore.getInstance().principal(principal);
    }
}
