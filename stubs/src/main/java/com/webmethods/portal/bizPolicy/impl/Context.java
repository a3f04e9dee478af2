// Stand-in for My webMethods Server's context of one signed-in user.
package com.webmethods.portal.bizPolicy.impl;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.ITraits;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

public class Context implements IContext
{
    private final IThingID userID;
    private final String userName;
    private ITraits traits = Traits.DEFAULT_TRAITS;

    public Context(IThingID userID, String userName)
    {
        this.userID = userID;
        this.userName = userName;
    }

    /** Index 0: the user's principal attributes (the directory's map for the user). */
    public Object getAttributes(int index)
    {
        return DirectoryStore.getInstance().attributes(userID);
    }

    public String getDN()
    {
        return DirectoryStore.getInstance().dn(userID);
    }

    public ITraits getTraits()
    {
        return traits;
    }

    public void setTraits(ITraits traits)
    {
        this.traits = traits;
    }

    public IURI getUserDirectoryURI()
    {
        return DirectoryStore.getInstance().directoryOf(userID);
    }

    public IThingID getUserID()
    {
        return userID;
    }

    public String getUserName()
    {
        return userName;
    }
}
