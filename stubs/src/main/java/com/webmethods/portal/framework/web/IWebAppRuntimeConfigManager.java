// Stand-in for My webMethods Server's runtime configuration of CAF web applications
// (com.webmethods.portal.framework.web.IWebAppRuntimeConfigManager).
package com.webmethods.portal.framework.web;

import com.webmethods.portal.webapp.config.ICafAppConfig;

public interface IWebAppRuntimeConfigManager
{
    ICafAppConfig getCafAppConfig(String appName);

    ICafAppConfig getCafAppGlobalConfig();
}
