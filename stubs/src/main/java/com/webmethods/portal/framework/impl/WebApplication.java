// Stand-in for My webMethods Server's web application service: gives the runtime configuration manager.
package com.webmethods.portal.framework.impl;

import com.webmethods.portal.framework.IWebApplication;
import com.webmethods.portal.framework.web.IWebAppRuntimeConfigManager;

public class WebApplication implements IWebApplication
{
    public IWebAppRuntimeConfigManager getWebAppRuntimeConfigManager()
    {
        return new WebAppRuntimeConfigManager();
    }
}
