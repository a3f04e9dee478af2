// Stand-in for the mechanics My webMethods Server attaches to a thing: one object answering as container,
// content, portlet, viewable and access mechanics, each part done by its own mechanics class.
package com.webmethods.portal.mech.impl;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.mech.access.IAccessMechanics;
import com.webmethods.portal.mech.access.impl.AccessMechanics;
import com.webmethods.portal.mech.portlet.IPortletMechanics;
import com.webmethods.portal.mech.portlet.impl.PortletMechanics;
import com.webmethods.portal.mech.storage.IContainerMechanics;
import com.webmethods.portal.mech.storage.IContentMechanics;
import com.webmethods.portal.mech.storage.impl.ContainerMechanics;
import com.webmethods.portal.mech.storage.impl.ContentMechanics;
import com.webmethods.portal.mech.view.IViewableMechanics;
import com.webmethods.portal.mech.view.impl.ViewableMechanics;
import com.webmethods.portal.service.meta2.access.IRightSet;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.service.portlet.IPortletBean;
import com.webmethods.portal.service.view.IListView;
import com.webmethods.portal.service.view.IPagingCookie;
import com.webmethods.portal.service.view.IView;
import com.webmethods.portal.service.view.impl.BasePagingCookie;

import java.util.Map;

public class ThingMechanics implements IContainerMechanics, IContentMechanics, IPortletMechanics, IViewableMechanics,
    IAccessMechanics
{
    private final ContainerMechanics container = new ContainerMechanics();
    private final ContentMechanics content = new ContentMechanics();
    private final PortletMechanics portlet = new PortletMechanics();
    private final ViewableMechanics viewable = new ViewableMechanics();
    private final AccessMechanics access = new AccessMechanics();

    public IThingID getPrimaryChild(IThingID parent, String name)
    {
        return container.getPrimaryChild(parent, name);
    }

    public IThingIDList listChildren(IThingID parent, IThingID user, int start, int count)
    {
        return container.listChildren(parent, user, start, count);
    }

    public IListView listChildren(IThingID parent, IThingID user, BasePagingCookie cookie, int flags, int depth)
    {
        return container.listChildren(parent, user, cookie, flags, depth);
    }

    public IListView listDescendants(IThingID parent, IThingID user, IPagingCookie cookie, int typeMask, int flags,
        int depth, boolean checkAccess)
    {
        return container.listDescendants(parent, user, cookie, typeMask, flags, depth, checkAccess);
    }

    public String makeUniqueName(IThingID parent, String name)
    {
        return container.makeUniqueName(parent, name);
    }

    public void moveChild(IThingID newParent, IThingID child)
    {
        container.moveChild(newParent, child);
    }

    public String getLink(IThingID thing, String linkType)
    {
        return content.getLink(thing, linkType);
    }

    public IView view(IThingID thing)
    {
        return content.view(thing);
    }

    public IPortletBean getPortletBean(IThingID portletID, IThingID user)
    {
        return portlet.getPortletBean(portletID, user);
    }

    public void resolveWiring(IContext context, IPortletBean bean)
    {
        portlet.resolveWiring(context, bean);
    }

    public void updateProperties(IThingID portletID, IThingID user, Map<String, Object> properties, Object options)
    {
        portlet.updateProperties(portletID, user, properties, options);
    }

    public IPagingCookie createPagingCookie(IThingID thing, IThingID user, Object sort, int start, int pageSize,
        Object order, Object options)
    {
        return viewable.createPagingCookie(thing, user, sort, start, pageSize, order, options);
    }

    public void checkAccess(IThingID thing, IThingID user, int right, Object attributes)
    {
        access.checkAccess(thing, user, right, attributes);
    }

    public int getAccess(IThingID thing, IThingID user, Object attributes)
    {
        return access.getAccess(thing, user, attributes);
    }

    public IRightSet getAccessEx(IThingID thing, IThingID user)
    {
        return access.getAccessEx(thing, user);
    }
}
