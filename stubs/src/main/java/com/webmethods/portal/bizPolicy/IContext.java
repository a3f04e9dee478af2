// Stand-in for My webMethods Server's per-user request context (com.webmethods.portal.bizPolicy.IContext).
package com.webmethods.portal.bizPolicy;

import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

public interface IContext
{
    Object getAttributes(int index);

    String getDN();

    ITraits getTraits();

    void setTraits(ITraits traits);

    IURI getUserDirectoryURI();

    IThingID getUserID();

    String getUserName();
}
