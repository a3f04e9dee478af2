// Stand-in for My webMethods Server's alias mechanics: a thing's aliases as AliasKeys.
package com.webmethods.portal.mech.alias.impl;

import com.webmethods.portal.mech.alias.IAliasMechanics;
import com.webmethods.portal.service.cache.impl.AliasKey;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AliasMechanics implements IAliasMechanics
{
    public Collection<?> lookupAliasKeys(IThingID thing)
    {
        List<AliasKey> keys = new ArrayList<AliasKey>();
        Thing t = ThingService.getInstance().getThing(thing);
        if (t != null)
        {
            for (String alias : t.getAliases())
            {
                keys.add(new AliasKey(alias));
            }
        }
        return keys;
    }
}
