// Stand-in for My webMethods Server's directory service factory (com.webmethods.portal.service.dir.factory.IDirServiceFactory):
// the mechanics of a directory service thing, giving the service itself.
package com.webmethods.portal.service.dir.factory;

import com.webmethods.portal.service.meta2.thing.IThingID;

public interface IDirServiceFactory
{
    Object getDirServiceInstance(IThingID serviceID);
}
