// Stand-in for My webMethods Server's command registry (com.webmethods.portal.bizPolicy.command.ICommandManager).
package com.webmethods.portal.bizPolicy.command;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

public interface ICommandManager
{
    ICommand getCommand(IContext context, String name);

    Object getCommand(IContext context, String name, IThingID thingID);

    Object getCommand(IContext context, String name, IURI uri);

    ICommand getCommand(IContext context, String name, String uri);
}
