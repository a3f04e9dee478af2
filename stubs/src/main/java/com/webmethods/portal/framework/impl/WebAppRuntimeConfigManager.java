// Stand-in for My webMethods Server's runtime configuration of CAF web applications: the env entries of each
// application, in memory. The global application "__global__" always exists.
package com.webmethods.portal.framework.impl;

import com.webmethods.portal.framework.web.IWebAppRuntimeConfigManager;
import com.webmethods.portal.webapp.config.CafAppConfig;
import com.webmethods.portal.webapp.config.ICafAppConfig;
import com.webmethods.portal.webapp.config.TypedValue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WebAppRuntimeConfigManager implements IWebAppRuntimeConfigManager
{
    public static final String GLOBAL_APP = "__global__";

    private static final Map<String, CafAppConfig> APPS = new ConcurrentHashMap<String, CafAppConfig>();

    static
    {
        APPS.put(GLOBAL_APP, new CafAppConfig());
    }

    /** The configuration of a deployed application, or null for an unknown one. */
    public ICafAppConfig getCafAppConfig(String appName)
    {
        return APPS.get(appName);
    }

    public ICafAppConfig getCafAppGlobalConfig()
    {
        return APPS.get(GLOBAL_APP);
    }

    /** Loading: sets an env entry of an application (made known if new); a null value removes the entry. */
    public static void setEnvEntry(String appName, String name, String value)
    {
        CafAppConfig config = APPS.computeIfAbsent(appName, key -> new CafAppConfig());
        if (value == null)
        {
            config.getEnvEntries().remove(name);
        }
        else
        {
            config.getEnvEntries().put(name, new TypedValue(value));
        }
    }
}
