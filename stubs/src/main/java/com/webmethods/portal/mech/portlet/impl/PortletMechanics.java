// Stand-in for My webMethods Server's portlet mechanics: per portlet and user preferences. A bean holds the
// portlet thing's own properties (its defaults) overlaid with what the user stored; null values remove. The console's
// "sbpmPreferences" portlet declares its server settings as text preferences (defaults below).
package com.webmethods.portal.mech.portlet.impl;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.mech.portlet.IPortletMechanics;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.portlet.IPortletBean;
import com.webmethods.portal.service.portlet.impl.PortletBean;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PortletMechanics implements IPortletMechanics
{
    /** "portlet dbID:user dbID" -> stored preferences */
    private static final Map<String, Map<String, Object>> STORE = new ConcurrentHashMap<String, Map<String, Object>>();

    /**
     * The server settings "sbpmPreferences" declares: text, empty by default; the task engine is MWS's own. Beside
     * them the preferences the bundle reads: group-task tags and full text search off, no default tag name.
     */
    private static final Map<String, Object> CONSOLE_SETTINGS = new LinkedHashMap<String, Object>();

    static
    {
        for (String name : Arrays.asList("ISUrl", "TEUrl", "AEUrl", "AEUserName", "AEPassword", "AgileAppsURL",
            "defaultGroupTaskTagName"))
        {
            CONSOLE_SETTINGS.put(name, "");
        }
        CONSOLE_SETTINGS.put("TESource", "MWS");
        CONSOLE_SETTINGS.put("allowGroupTaskTag", "false");
        CONSOLE_SETTINGS.put("isHpstraEnabled", "false");
    }

    private static String key(IThingID portlet, IThingID user)
    {
        return portlet.getDbID() + ":" + (user == null ? "" : user.getDbID());
    }

    public IPortletBean getPortletBean(IThingID portlet, IThingID user)
    {
        Map<String, Object> properties = new LinkedHashMap<String, Object>();
        Thing thing = ThingService.getInstance().getThing(portlet);
        if (thing != null)
        {
            if ("sbpmPreferences".equals(thing.getID().toString()) || thing.getAliases().contains("sbpmPreferences"))
            {
                properties.putAll(CONSOLE_SETTINGS);
            }
            properties.putAll(thing.getProperties());
        }
        Map<String, Object> stored = STORE.get(key(portlet, user));
        if (stored != null)
        {
            synchronized (stored)
            {
                properties.putAll(stored);
            }
        }
        return new PortletBean(portlet, user, properties);
    }

    /** No wiring between portlets in the stand-in: a bean holds the stored values as they are. */
    public void resolveWiring(IContext context, IPortletBean bean)
    {
    }

    public void updateProperties(IThingID portlet, IThingID user, Map<String, Object> properties, Object options)
    {
        Map<String, Object> stored = STORE.computeIfAbsent(key(portlet, user), k -> new LinkedHashMap<String, Object>());
        synchronized (stored)
        {
            for (Map.Entry<String, Object> e : properties.entrySet())
            {
                if (e.getValue() == null)
                {
                    stored.remove(e.getKey());
                }
                else
                {
                    stored.put(e.getKey(), e.getValue());
                }
            }
        }
    }
}
