// Stand-in for My webMethods Server's property view of a thing (com.webmethods.portal.service.meta2.view.IThingView).
package com.webmethods.portal.service.meta2.view;

import com.webmethods.portal.service.meta2.thing.IThingID;

public interface IThingView
{
    Object getProperty(String name);

    IThingID getThingID();

    String getXTypeName();
}
