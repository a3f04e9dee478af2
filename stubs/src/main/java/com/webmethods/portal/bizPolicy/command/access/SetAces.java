// Stand-in for My webMethods Server's "setAces" command: sets access entries (granted/denied right masks)
// of principals on a thing, and on everything below it when recursive. A mask of 0 replaces an entry;
// otherwise only the masked rights change. exclusive/delegate are not modelled.
package com.webmethods.portal.bizPolicy.command.access;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.command.ICommandBean;
import com.webmethods.portal.bizPolicy.command.impl.BaseCommand;
import com.webmethods.portal.mech.access.impl.AclStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SetAces extends BaseCommand
{
    public void setAces(IContext context, IThingID thing, List<IURI> principals, boolean recursive,
        int grant, int deny, int exclusive, int delegate, int mask)
    {
        Thing t = ThingService.getInstance().getThing(thing);
        if (t == null)
        {
            return;
        }
        Map<Integer, int[]> acl = AclStore.getInstance().ownAcl(t);
        for (IURI principal : principals)
        {
            Thing p = ThingService.getInstance().getThing(principal);
            if (p == null)
            {
                continue;
            }
            int[] ace = acl.get(p.getDbID());
            if (ace == null || mask == 0)
            {
                ace = new int[] {0, 0};
            }
            int m = mask == 0 ? -1 : mask;
            ace[0] = (ace[0] & ~m) | (grant & m);
            ace[1] = (ace[1] & ~m) | (deny & m);
            acl.put(p.getDbID(), ace);
        }
        if (recursive)
        {
            for (Thing child : ThingService.getInstance().children(thing))
            {
                setAces(context, child.getID(), principals, true, grant, deny, exclusive, delegate, mask);
            }
        }
    }

    /** Bean: "thingID", "principals" (CSV of URIs), "grant", "deny", "mask", "recursive". */
    public Object handle(IContext context, ICommandBean bean)
    {
        IThingID thing = thing(bean, "thingID");
        List<IURI> principals = new ArrayList<IURI>();
        String csv = property(bean, "principals");
        for (String p : csv == null ? new String[0] : csv.split(","))
        {
            IURI id = ThingService.getInstance().resolve(p.trim());
            if (id != null)
            {
                principals.add(id);
            }
        }
        setAces(context, thing, principals, Boolean.parseBoolean(property(bean, "recursive")),
            number(property(bean, "grant")), number(property(bean, "deny")), 0, 0, number(property(bean, "mask")));
        return thing;
    }

    private static int number(String text)
    {
        return text == null ? 0 : Integer.parseInt(text.trim());
    }
}
