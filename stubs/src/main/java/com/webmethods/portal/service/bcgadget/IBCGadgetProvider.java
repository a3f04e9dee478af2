// Stand-in for My webMethods Server's Business Console gadget service (com.webmethods.portal.service.bcgadget.IBCGadgetProvider).
package com.webmethods.portal.service.bcgadget;

import com.webmethods.portal.schema.bcgadget.GadgetDefinition;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.util.List;
import java.util.Map;

public interface IBCGadgetProvider
{
    Map<String, Boolean> getAccessibleGadgets(IThingID user);

    List<GadgetDefinition> getAllGadgetDefinitions();
}
