// Stand-in for My webMethods Server's portlet mechanics (com.webmethods.portal.mech.portlet.IPortletMechanics).
package com.webmethods.portal.mech.portlet;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.portlet.IPortletBean;

import java.util.Map;

public interface IPortletMechanics extends IMechanics
{
    IPortletBean getPortletBean(IThingID portlet, IThingID user);

    void resolveWiring(IContext context, IPortletBean bean);

    void updateProperties(IThingID portlet, IThingID user, Map<String, Object> properties, Object options);
}
