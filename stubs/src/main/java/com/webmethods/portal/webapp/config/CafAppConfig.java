// Stand-in for My webMethods Server's configuration of one CAF application: its env entries.
package com.webmethods.portal.webapp.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CafAppConfig implements ICafAppConfig, CafWebAppConfig
{
    private final Map<String, TypedValue> envEntries = new ConcurrentHashMap<String, TypedValue>();

    public CafWebAppConfig getCafWebAppConfig()
    {
        return this;
    }

    public Map<String, TypedValue> getEnvEntries()
    {
        return envEntries;
    }
}
