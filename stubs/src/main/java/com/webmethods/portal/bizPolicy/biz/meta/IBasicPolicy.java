// Stand-in for My webMethods Server's basic thing policy (com.webmethods.portal.bizPolicy.biz.meta.IBasicPolicy).
package com.webmethods.portal.bizPolicy.biz.meta;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.IBizPolicy;
import com.webmethods.portal.service.meta2.thing.IThingID;

public interface IBasicPolicy extends IBizPolicy
{
    void delete(IContext context, IThingID thing);
}
