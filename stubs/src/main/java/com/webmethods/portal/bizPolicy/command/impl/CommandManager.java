// Stand-in for My webMethods Server's command registry: hands out the commands of the stand-in by name.
package com.webmethods.portal.bizPolicy.command.impl;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.command.ICommand;
import com.webmethods.portal.bizPolicy.command.ICommandManager;
import com.webmethods.portal.bizPolicy.command.access.SetAces;
import com.webmethods.portal.bizPolicy.command.alias.ListAliases2;
import com.webmethods.portal.bizPolicy.command.alias.SetThingAliases;
import com.webmethods.portal.bizPolicy.command.dir.ModifyPrincipal;
import com.webmethods.portal.bizPolicy.command.dir.ModifyPrincipalEx;
import com.webmethods.portal.bizPolicy.command.meta.UpdateProperties;
import com.webmethods.portal.bizPolicy.command.task.webservice.GetTaskAttachmentsWS;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

public class CommandManager implements ICommandManager
{
    /** The command of that name, or null. */
    private static Object command(String name)
    {
        if ("setThingAliases".equals(name))
        {
            return new SetThingAliases();
        }
        if ("listAliases2".equals(name))
        {
            return new ListAliases2();
        }
        if ("setAces".equals(name))
        {
            return new SetAces();
        }
        if ("updateProperties".equals(name))
        {
            return new UpdateProperties();
        }
        if ("exportDataAsXML".equals(name))
        {
            return new ExportDataAsXML();
        }
        if ("modifyPrincipal".equals(name))
        {
            return new ModifyPrincipal();
        }
        if ("modifyPrincipalEx".equals(name))
        {
            return new ModifyPrincipalEx();
        }
        if ("getTaskAttachments_ws".equals(name))
        {
            return new GetTaskAttachmentsWS();
        }
        return null;
    }

    public ICommand getCommand(IContext context, String name)
    {
        Object command = command(name);
        return command instanceof ICommand ? (ICommand) command : null;
    }

    public Object getCommand(IContext context, String name, IThingID thingID)
    {
        return command(name);
    }

    public Object getCommand(IContext context, String name, IURI uri)
    {
        return command(name);
    }

    public ICommand getCommand(IContext context, String name, String component)
    {
        return getCommand(context, name);
    }
}
