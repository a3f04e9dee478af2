// Stand-in for My webMethods Server's "setThingAliases" command: replaces a thing's aliases with a CSV list.
package com.webmethods.portal.bizPolicy.command.alias;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.command.ICommandBean;
import com.webmethods.portal.bizPolicy.command.impl.BaseCommand;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.util.ArrayList;
import java.util.List;

public class SetThingAliases extends BaseCommand
{
    public void setThingAliases(IContext context, IThingID thing, String aliasCsv)
    {
        List<String> aliases = new ArrayList<String>();
        if (aliasCsv != null)
        {
            for (String alias : aliasCsv.split(","))
            {
                if (!alias.trim().isEmpty())
                {
                    aliases.add(alias.trim());
                }
            }
        }
        ThingService.getInstance().setAliases(thing, aliases);
    }

    /** Bean: "thingID", "aliases" (CSV). */
    public Object handle(IContext context, ICommandBean bean)
    {
        IThingID thing = thing(bean, "thingID");
        setThingAliases(context, thing, property(bean, "aliases"));
        return thing;
    }
}
