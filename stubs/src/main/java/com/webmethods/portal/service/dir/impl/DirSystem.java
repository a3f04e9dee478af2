// Stand-in for My webMethods Server's directory system (PortalSystem.getDirectoryProvider()) over DirectoryStore;
// also its role system.
package com.webmethods.portal.service.dir.impl;

import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.dir.IDirRole;
import com.webmethods.portal.service.dir.IDirService;
import com.webmethods.portal.service.dir.IDirSystem;
import com.webmethods.portal.service.dir.IRoleSystem;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.service.meta2.thing.impl.ThingIDList;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.List;

public class DirSystem implements IDirSystem, IRoleSystem
{
    public IDirService getDirectoryServiceFromThingID(IThingID serviceID)
    {
        return DirectoryStore.getInstance().directory(serviceID);
    }

    public IThingIDList getDirectoryServices()
    {
        List<IThingID> ids = new ArrayList<IThingID>();
        for (DirService dir : DirectoryStore.getInstance().directories())
        {
            ids.add(dir.getID());
        }
        return new ThingIDList(ids);
    }

    public IRoleSystem getRoleSystem()
    {
        return this;
    }

    public IDirService getSystemDirectoryService()
    {
        DirectoryStore store = DirectoryStore.getInstance();
        return store.directory(store.systemDirectory());
    }

    /** The principal behind a principal URI (thing id or URI text), or null. */
    public IDirPrincipal lookup(IURI principal)
    {
        return DirectoryStore.getInstance().principal(principal);
    }

    public IDirRole getRoleFromThing(IThingID thingID)
    {
        DirPrincipal p = DirectoryStore.getInstance().principal(thingID);
        return p instanceof IDirRole ? (IDirRole) p : null;
    }
}
