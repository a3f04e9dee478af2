// Stand-in for My webMethods Server's web application service (com.webmethods.portal.framework.IWebApplication).
package com.webmethods.portal.framework;

import com.webmethods.portal.framework.web.IWebAppRuntimeConfigManager;

public interface IWebApplication
{
    IWebAppRuntimeConfigManager getWebAppRuntimeConfigManager();
}
