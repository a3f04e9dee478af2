// Stand-in for My webMethods Server's business policy registry: named policies of the other parts of the
// stand-in, and a container/basic/viewable policy for any thing.
package com.webmethods.portal.bizPolicy.impl;

import com.webmethods.portal.bizPolicy.biz.IBizPolicy;
import com.webmethods.portal.bizPolicy.biz.IBizPolicyManager;
import com.webmethods.portal.bizPolicy.biz.dir.impl.DirServiceBizPolicy;
import com.webmethods.portal.bizPolicy.biz.dir.impl.DirSystemBizPolicy;
import com.webmethods.portal.bizPolicy.biz.dir.impl.PrincipalBizPolicy;
import com.webmethods.portal.bizPolicy.biz.meta.impl.ContainerPolicy;
import com.webmethods.portal.bizPolicy.biz.task.impl.TaskAuditBizPolicy;
import com.webmethods.portal.bizPolicy.biz.task.impl.TaskBizPolicy;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

public class BizPolicyManager implements IBizPolicyManager
{
    /** "task", "taskAudit", "principal", "directorysystem", "directoryservice"; null for another name. */
    public IBizPolicy getBizPolicy(String name)
    {
        if ("task".equals(name))
        {
            return new TaskBizPolicy();
        }
        if ("taskAudit".equals(name))
        {
            return new TaskAuditBizPolicy();
        }
        if ("principal".equals(name))
        {
            return new PrincipalBizPolicy();
        }
        if ("directorysystem".equals(name))
        {
            return new DirSystemBizPolicy();
        }
        if ("directoryservice".equals(name))
        {
            return new DirServiceBizPolicy();
        }
        return null;
    }

    public Object getBizPolicy(IThingID thingID)
    {
        return new ContainerPolicy();
    }

    public IBizPolicy getBizPolicy(IURI uri)
    {
        return new ContainerPolicy();
    }
}
