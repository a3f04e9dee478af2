// Stand-in for My webMethods Server's default meta-data context, with its thing-id and user services.
package com.webmethods.portal.service.meta2.impl;

import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.IMetaContext;
import com.webmethods.portal.service.meta2.IThingIDService;
import com.webmethods.portal.service.meta2.IUserService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

public class MetaContext implements IMetaContext, IThingIDService, IUserService
{
    public IThingIDService getThingIDService()
    {
        return this;
    }

    public Object getThingService()
    {
        return ThingService.getInstance();
    }

    public IUserService getUserService()
    {
        return this;
    }

    /** The thing with that database id, or null. */
    public IURI convertToCurrentFormat(int dbID)
    {
        return ThingService.getInstance().getThingIDFromDbID(dbID);
    }

    public IThingID getAdminUserID()
    {
        return DirectoryStore.getInstance().findUser("Administrator");
    }
}
