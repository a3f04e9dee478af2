// Stand-in for My webMethods Server's "listAliases2" command: the aliases of a thing.
package com.webmethods.portal.bizPolicy.command.alias;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.command.ICommandBean;
import com.webmethods.portal.bizPolicy.command.impl.BaseCommand;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;

public class ListAliases2 extends BaseCommand
{
    public String[] listAliases(IContext context, IThingID thing)
    {
        Thing t = ThingService.getInstance().getThing(thing);
        return t == null ? new String[0] : t.getAliases().toArray(new String[0]);
    }

    /** Bean: "thingID". */
    public Object handle(IContext context, ICommandBean bean)
    {
        return listAliases(context, thing(bean, "thingID"));
    }
}
