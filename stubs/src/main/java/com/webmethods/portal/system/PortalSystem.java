// Stand-in for My webMethods Server's service registry (com.webmethods.portal.system.PortalSystem):
// hands out the in-memory services of the stand-in.
package com.webmethods.portal.system;

import com.webmethods.portal.bizPolicy.command.impl.CommandManager;
import com.webmethods.portal.bizPolicy.impl.BizPolicyManager;
import com.webmethods.portal.bizPolicy.impl.ContextProvider;
import com.webmethods.portal.framework.impl.WebApplication;
import com.webmethods.portal.mech.IMechanicsManager;
import com.webmethods.portal.mech.impl.MechanicsManager;
import com.webmethods.portal.bizPolicy.command.ICommandManager;
import com.webmethods.portal.service.bcgadget.impl.BCGadgetProvider;
import com.webmethods.portal.service.content.impl.ContentManager;
import com.webmethods.portal.service.dir.IDirSystem;
import com.webmethods.portal.service.dir.impl.DirSystem;
import com.webmethods.portal.service.global.impl.GlobalProvider;
import com.webmethods.portal.service.meta2.impl.MetaManager;
import com.webmethods.portal.service.task.impl.TaskSystem;
import com.webmethods.portal.system.impl.PortalSystemImpl;

public class PortalSystem
{
    private PortalSystem()
    {
    }

    public static Object getBCGadgetProvider()
    {
        return new BCGadgetProvider();
    }

    public static Object getBizPolicyProvider()
    {
        return new BizPolicyManager();
    }

    public static Object getCommandProvider()
    {
        return new CommandManager();
    }

    /** "content" gives the content manager, "command" the command manager. */
    public static Object getComponentProvider(String name)
    {
        if ("content".equals(name))
        {
            return new ContentManager();
        }
        if ("command".equals(name))
        {
            return new CommandManager();
        }
        return null;
    }

    public static Object getComponentProvider(Class<?> type)
    {
        if (type == IMechanicsManager.class)
        {
            return new MechanicsManager();
        }
        if (type == ICommandManager.class)
        {
            return new CommandManager();
        }
        return null;
    }

    public static Object getContextProvider()
    {
        return new ContextProvider();
    }

    public static IDirSystem getDirectoryProvider()
    {
        return new DirSystem();
    }

    public static Object getGlobalProvider()
    {
        return new GlobalProvider();
    }

    public static Object getMechanicsProvider()
    {
        return new MechanicsManager();
    }

    public static Object getMetaProvider()
    {
        return new MetaManager();
    }

    public static IPortalSystem getPortalSystem()
    {
        return new PortalSystemImpl();
    }

    public static Object getTaskProvider()
    {
        return new TaskSystem();
    }

    public static Object getWebAppProvider()
    {
        return new WebApplication();
    }
}
