// Stand-in for My webMethods Server's "updateProperties" command: sets properties of a thing
// (needs the modify right unless the context's traits lift access checks).
package com.webmethods.portal.bizPolicy.command.meta;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.meta.impl.ContainerPolicy;
import com.webmethods.portal.bizPolicy.command.ICommandBean;
import com.webmethods.portal.bizPolicy.command.impl.BaseCommand;
import com.webmethods.portal.bizPolicy.command.impl.CommandBean;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.util.LinkedHashMap;
import java.util.Map;

public class UpdateProperties extends BaseCommand
{
    public void updateProperties(IContext context, IThingID thing, Map<String, String> properties)
    {
        new ContainerPolicy().updateProperties(context, thing, properties);
    }

    /** Bean: "thingID" and the properties to set. */
    public Object handle(IContext context, ICommandBean bean)
    {
        IThingID thing = thing(bean, "thingID");
        Map<String, String> properties = new LinkedHashMap<String, String>(((CommandBean) bean).getProperties());
        properties.remove("thingID");
        updateProperties(context, thing, properties);
        return thing;
    }
}
