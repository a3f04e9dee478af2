// Stand-in for My webMethods Server's directory principal (com.webmethods.portal.service.dir.IDirPrincipal):
// a user, group or role of a directory service.
package com.webmethods.portal.service.dir;

import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

public interface IDirPrincipal
{
    String getDN();

    IThingID getDirectoryPrincipalID();

    IThingID getDirectoryServiceThingID();

    IURI getDirectoryURI();

    String getName();

    Object getProperty(String name);
}
