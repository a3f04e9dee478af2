// Stand-in for My webMethods Server's access control lists: per thing, the granted and denied right masks
// of each principal (kept by database id). A thing without its own list inherits its nearest ancestor's.
package com.webmethods.portal.mech.access.impl;

import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.system.IURI;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AclStore
{
    private static final AclStore INSTANCE = new AclStore();

    /** thing dbID -> principal dbID -> {grant, deny} */
    private final Map<Integer, Map<Integer, int[]>> acls = new ConcurrentHashMap<Integer, Map<Integer, int[]>>();

    public static AclStore getInstance()
    {
        return INSTANCE;
    }

    /** The list that applies to a thing: its own or its nearest ancestor's; null when none is set on the way up. */
    public Map<Integer, int[]> effectiveAcl(IURI thing)
    {
        Thing t = ThingService.getInstance().getThing(thing);
        while (t != null)
        {
            Map<Integer, int[]> acl = acls.get(t.getDbID());
            if (acl != null)
            {
                return acl;
            }
            t = t.getParent() == null ? null : ThingService.getInstance().getThing(t.getParent());
        }
        return null;
    }

    /** The thing's own list, made from the inherited one when it has none yet. */
    public synchronized Map<Integer, int[]> ownAcl(Thing thing)
    {
        Map<Integer, int[]> acl = acls.get(thing.getDbID());
        if (acl == null)
        {
            acl = new LinkedHashMap<Integer, int[]>();
            Map<Integer, int[]> inherited = effectiveAcl(thing.getID());
            if (inherited != null)
            {
                for (Map.Entry<Integer, int[]> e : inherited.entrySet())
                {
                    acl.put(e.getKey(), e.getValue().clone());
                }
            }
            acls.put(thing.getDbID(), acl);
        }
        return acl;
    }
}
