// Stand-in for My webMethods Server's container policy (com.webmethods.portal.bizPolicy.biz.meta.IContainerPolicy).
package com.webmethods.portal.bizPolicy.biz.meta;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.IBizPolicy;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

import java.util.Map;

public interface IContainerPolicy extends IBizPolicy
{
    IThingID createChild(IContext context, IThingID parent, Map<String, ?> properties);

    void delete(IContext context, IURI thing);

    void updateProperties(IContext context, IThingID thing, Map<String, String> properties);
}
