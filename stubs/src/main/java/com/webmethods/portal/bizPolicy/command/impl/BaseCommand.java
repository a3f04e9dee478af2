// Stand-in for the common part of My webMethods Server's commands: a bean is the call's parameters as
// properties; "thingID" names the thing (URI text, alias or database id).
package com.webmethods.portal.bizPolicy.command.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.command.ICommand;
import com.webmethods.portal.bizPolicy.command.ICommandBean;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.util.Map;

public abstract class BaseCommand implements ICommand
{
    public ICommandBean createBean(IContext context, Map<String, String> properties)
    {
        return new CommandBean(properties);
    }

    protected static String property(ICommandBean bean, String name)
    {
        return bean instanceof CommandBean ? ((CommandBean) bean).getProperty(name) : null;
    }

    protected static IThingID thing(ICommandBean bean, String name)
    {
        IThingID id = ThingService.getInstance().resolve(property(bean, name));
        if (id == null)
        {
            throw new PortalException("No such thing: " + property(bean, name));
        }
        return id;
    }
}
