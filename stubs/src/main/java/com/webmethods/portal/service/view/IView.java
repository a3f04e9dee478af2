// Stand-in for My webMethods Server's property view of an item (com.webmethods.portal.service.view.IView).
package com.webmethods.portal.service.view;

public interface IView
{
    Object getProperty(String name);
}
