// Stand-in for My webMethods Server's Business Console gadget service: the registered gadget definitions.
// Each gadget has a thing with the alias "bc.gadget.<name>"; a user may use a gadget he may view (right 0).
package com.webmethods.portal.service.bcgadget.impl;

import com.webmethods.portal.mech.access.impl.AccessMechanics;
import com.webmethods.portal.schema.bcgadget.GadgetDefinition;
import com.webmethods.portal.service.bcgadget.IBCGadgetProvider;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BCGadgetProvider implements IBCGadgetProvider
{
    private static final List<GadgetDefinition> GADGETS = new CopyOnWriteArrayList<GadgetDefinition>();

    /** Loading: registers a gadget (as a bundle's gadget descriptor would); returns the gadget's thing. */
    public static IThingID registerGadget(String name, String url, String... modules)
    {
        GADGETS.add(new GadgetDefinition(name, url, Arrays.asList(modules)));
        return ThingService.getInstance().acquire(thingAlias(name));
    }

    private static String thingAlias(String name)
    {
        return "bc.gadget." + name;
    }

    public List<GadgetDefinition> getAllGadgetDefinitions()
    {
        return new ArrayList<GadgetDefinition>(GADGETS);
    }

    public Map<String, Boolean> getAccessibleGadgets(IThingID user)
    {
        Map<String, Boolean> result = new LinkedHashMap<String, Boolean>();
        AccessMechanics access = new AccessMechanics();
        for (GadgetDefinition gadget : GADGETS)
        {
            IThingID thing = ThingService.getInstance().acquire(thingAlias(gadget.getGadgetName()));
            if (access.getAccessEx(thing, user).hasRight(0))
            {
                result.put(gadget.getGadgetName(), Boolean.TRUE);
            }
        }
        return result;
    }
}
