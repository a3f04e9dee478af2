// Stand-in for My webMethods Server's business policy registry (com.webmethods.portal.bizPolicy.biz.IBizPolicyManager).
package com.webmethods.portal.bizPolicy.biz;

import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

public interface IBizPolicyManager
{
    IBizPolicy getBizPolicy(String name);

    Object getBizPolicy(IThingID thingID);

    IBizPolicy getBizPolicy(IURI uri);
}
