// Stand-in for My webMethods Server's thing identifier (com.webmethods.portal.service.meta2.thing.IThingID).
package com.webmethods.portal.service.meta2.thing;

import com.webmethods.portal.service.meta2.IMetaContext;
import com.webmethods.portal.system.IURI;

public interface IThingID extends IURI
{
    Integer getDbID();

    IMetaContext getMetaContext();

    IThing getThing();
}
