// Stand-in for My webMethods Server's Business Console gadget definition: name, URL and modules.
package com.webmethods.portal.schema.bcgadget;

import java.util.ArrayList;
import java.util.List;

public class GadgetDefinition
{
    private final String gadgetName;
    private final String gadgetURL;
    private final GadgetModules gadgetModules = new GadgetModules();

    public GadgetDefinition(String gadgetName, String gadgetURL, List<String> modules)
    {
        this.gadgetName = gadgetName;
        this.gadgetURL = gadgetURL;
        if (modules != null)
        {
            gadgetModules.getModule().addAll(modules);
        }
    }

    public String getGadgetName()
    {
        return gadgetName;
    }

    public String getGadgetURL()
    {
        return gadgetURL;
    }

    public GadgetModules getGadgetModules()
    {
        return gadgetModules;
    }

    public static class GadgetModules
    {
        private final List<String> module = new ArrayList<String>();

        public List<String> getModule()
        {
            return module;
        }
    }
}
