// Stand-in for My webMethods Server's directory system (com.webmethods.portal.service.dir.IDirSystem):
// all directory services and the principals in them.
package com.webmethods.portal.service.dir;

import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.system.IURI;

public interface IDirSystem
{
    IDirService getDirectoryServiceFromThingID(IThingID serviceID);

    IThingIDList getDirectoryServices();

    IRoleSystem getRoleSystem();

    IDirService getSystemDirectoryService();

    IDirPrincipal lookup(IURI principal);
}
