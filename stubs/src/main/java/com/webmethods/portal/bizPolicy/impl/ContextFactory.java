// Stand-in for My webMethods Server's context factory: a context for a user of the in-memory directory.
package com.webmethods.portal.bizPolicy.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;

public class ContextFactory
{
    public static final String ADMIN_USER = "Administrator";

    private ContextFactory()
    {
    }

    /** The context of a user known to the directory; PortalException for an unknown user. */
    public static IContext acquireContext(String userName)
    {
        IThingID user = DirectoryStore.getInstance().findUser(userName);
        if (user == null)
        {
            throw new PortalException("No such user: " + userName);
        }
        IContext context = new Context(user, userName);
        ContextProvider.setCurrent(context);
        return context;
    }

    /** The current thread's context, or the administrator's when there is none. */
    public static IContext acquireContext(boolean create)
    {
        IContext current = ContextProvider.current();
        return current != null || !create ? current : acquireAdminContext();
    }

    public static IContext acquireAdminContext()
    {
        IThingID admin = DirectoryStore.getInstance().findUser(ADMIN_USER);
        return new Context(admin, ADMIN_USER);
    }
}
