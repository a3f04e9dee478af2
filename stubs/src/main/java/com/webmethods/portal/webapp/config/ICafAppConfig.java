// Stand-in for My webMethods Server's configuration of one CAF application (com.webmethods.portal.webapp.config.ICafAppConfig).
package com.webmethods.portal.webapp.config;

public interface ICafAppConfig
{
    CafWebAppConfig getCafWebAppConfig();
}
