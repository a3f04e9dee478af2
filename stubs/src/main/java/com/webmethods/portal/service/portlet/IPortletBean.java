// Stand-in for My webMethods Server's portlet preference bean (com.webmethods.portal.service.portlet.IPortletBean).
package com.webmethods.portal.service.portlet;

import java.util.Map;

public interface IPortletBean
{
    Map<String, Object> getProperties();

    Object getProperty(String name);
}
