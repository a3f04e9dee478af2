// Stand-in for My webMethods Server's principal business policy over the in-memory DirectoryStore.
package com.webmethods.portal.bizPolicy.biz.dir.impl;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.IBizPolicy;
import com.webmethods.portal.service.dir.IDirPrincipalList;
import com.webmethods.portal.service.dir.impl.DirPrincipalList;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.system.IURI;

public class PrincipalBizPolicy implements IBizPolicy
{
    /** The roles of a principal, directly or through its groups and roles. */
    public IDirPrincipalList getRoleMembership(IContext context, IURI principal)
    {
        return new DirPrincipalList(DirectoryStore.getInstance().memberships(principal, DirectoryStore.ROLE));
    }
}
