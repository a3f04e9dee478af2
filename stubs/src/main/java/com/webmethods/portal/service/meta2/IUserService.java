// Stand-in for My webMethods Server's user service (returned by IMetaContext.getUserService()).
package com.webmethods.portal.service.meta2;

import com.webmethods.portal.service.meta2.thing.IThingID;

public interface IUserService
{
    IThingID getAdminUserID();
}
