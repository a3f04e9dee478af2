// Stand-in for My webMethods Server's directory service business policy over the in-memory DirectoryStore.
package com.webmethods.portal.bizPolicy.biz.dir.impl;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.IBizPolicy;
import com.webmethods.portal.bizPolicy.biz.dir.IDirServiceBizPolicy;
import com.webmethods.portal.service.dir.IDirPrincipalList;
import com.webmethods.portal.service.dir.impl.DirPrincipal;
import com.webmethods.portal.service.dir.impl.DirPrincipalList;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.util.List;

public class DirServiceBizPolicy implements IDirServiceBizPolicy, IBizPolicy
{
    public IDirPrincipalList listPrincipals(IContext context, IThingID directory, int type, int start, int max)
    {
        List<DirPrincipal> all = DirectoryStore.getInstance().list(directory, type);
        int from = Math.min(Math.max(0, start), all.size());
        int to = max < 0 ? all.size() : (int) Math.min(all.size(), (long) from + max);
        return new DirPrincipalList(all.subList(from, to));
    }
}
