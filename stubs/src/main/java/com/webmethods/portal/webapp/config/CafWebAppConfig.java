// Stand-in for the web part of a CAF application's configuration (returned by ICafAppConfig.getCafWebAppConfig()).
package com.webmethods.portal.webapp.config;

import java.util.Map;

public interface CafWebAppConfig
{
    /** The env entries by name. */
    Map<String, TypedValue> getEnvEntries();
}
