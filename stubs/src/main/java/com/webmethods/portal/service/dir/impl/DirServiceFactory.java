// Stand-in for the mechanics of a My webMethods Server directory service thing: gives the directory service,
// and (as any viewable thing) paging cookies for listing it.
package com.webmethods.portal.service.dir.impl;

import com.webmethods.portal.mech.view.impl.ViewableMechanics;
import com.webmethods.portal.service.dir.factory.IDirServiceFactory;
import com.webmethods.portal.service.meta2.thing.IThingID;

public class DirServiceFactory extends ViewableMechanics implements IDirServiceFactory
{
    /** The directory service of that thing, or null when the thing is not a directory service. */
    public Object getDirServiceInstance(IThingID serviceID)
    {
        return DirectoryStore.getInstance().directory(serviceID);
    }
}
