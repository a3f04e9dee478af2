// Stand-in for My webMethods Server's thing id service (returned by IMetaContext.getThingIDService()).
package com.webmethods.portal.service.meta2;

import com.webmethods.portal.system.IURI;

public interface IThingIDService
{
    IURI convertToCurrentFormat(int dbID);
}
