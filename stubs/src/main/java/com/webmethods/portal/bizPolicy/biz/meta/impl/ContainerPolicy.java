// Stand-in for My webMethods Server's container/basic/viewable policies over the in-memory ThingService,
// checking the context user's rights (0 view, 1 create, 4 modify, 7 delete) unless its traits lift checks.
package com.webmethods.portal.bizPolicy.biz.meta.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.webmethods.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.webmethods.portal.bizPolicy.biz.view.IViewablePolicy;
import com.webmethods.portal.mech.access.impl.AccessMechanics;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.meta2.view.impl.ThingView;
import com.webmethods.portal.system.IURI;

import java.util.Map;

public class ContainerPolicy implements IContainerPolicy, IBasicPolicy, IViewablePolicy
{
    /** Creates a child; "name", "xtype" and "description" set the thing, the other entries become properties. */
    public IThingID createChild(IContext context, IThingID parent, Map<String, ?> properties)
    {
        thing(parent);
        AccessMechanics.check(context, parent, 1);
        Object name = properties.get("name");
        Object xtype = properties.get("xtype");
        Thing child = ThingService.getInstance().create(null, name == null ? null : name.toString(),
            xtype == null ? null : xtype.toString(), parent);
        setProperties(context, child, properties);
        return child.getID();
    }

    public void updateProperties(IContext context, IThingID thing, Map<String, String> properties)
    {
        AccessMechanics.check(context, thing, 4);
        setProperties(context, thing(thing), properties);
    }

    public void delete(IContext context, IURI thing)
    {
        AccessMechanics.check(context, thing, 7);
        ThingService.getInstance().delete(thing);
    }

    public void delete(IContext context, IThingID thing)
    {
        delete(context, (IURI) thing);
    }

    public ThingView view(IContext context, IURI thing)
    {
        AccessMechanics.check(context, thing, 0);
        return new ThingView(thing(thing));
    }

    /** Writes name/xtype/description to the thing and the rest to its properties (a null value removes one). */
    public static void setProperties(IContext context, Thing thing, Map<String, ?> properties)
    {
        for (Map.Entry<String, ?> e : properties.entrySet())
        {
            String key = e.getKey();
            Object value = e.getValue();
            if ("name".equals(key))
            {
                thing.setName(value == null ? null : value.toString());
            }
            else if ("xtype".equals(key))
            {
                thing.setXType(value == null ? null : value.toString());
            }
            else if ("description".equals(key))
            {
                thing.setDescription(value == null ? null : value.toString());
            }
            else if (value == null)
            {
                thing.getProperties().remove(key);
            }
            else
            {
                thing.getProperties().put(key, value);
            }
        }
        thing.setModified(context == null ? null : context.getUserID());
    }

    static Thing thing(IURI uri)
    {
        Thing thing = ThingService.getInstance().getThing(uri);
        if (thing == null)
        {
            throw new PortalException("No such thing: " + uri);
        }
        return thing;
    }
}
