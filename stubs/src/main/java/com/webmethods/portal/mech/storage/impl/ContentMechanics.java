// Stand-in for My webMethods Server's content mechanics for content things (attachments, files): a view
// adding "lastModifiedDate" (Date), "mimeType" and "contentLength" (Long, from the thing's "contentLength"
// property or the length of its "content" property), and a link to the thing.
package com.webmethods.portal.mech.storage.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.mech.storage.IContentMechanics;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.meta2.view.impl.ThingView;
import com.webmethods.portal.service.view.IView;

public class ContentMechanics implements IContentMechanics
{
    /** "/meta/default/<xtype>/<dbID>/<linkType>" */
    public String getLink(IThingID thing, String linkType)
    {
        Thing t = thing(thing);
        return "/meta/default/" + (t.getXType() == null ? "thing" : t.getXType()) + "/" + t.getDbID() + "/" + linkType;
    }

    public IView view(IThingID thing)
    {
        Thing t = thing(thing);
        ThingView view = new ThingView(t);
        view.getProperties().put("lastModifiedDate", t.getModified());
        view.getProperties().put("mimeType", t.getProperties().get("mimeType"));
        view.getProperties().put("contentLength", Long.valueOf(length(t)));
        return view;
    }

    private static long length(Thing t)
    {
        Object length = t.getProperties().get("contentLength");
        if (length instanceof Number)
        {
            return ((Number) length).longValue();
        }
        if (length != null)
        {
            return Long.parseLong(length.toString().trim());
        }
        Object content = t.getProperties().get("content");
        if (content instanceof byte[])
        {
            return ((byte[]) content).length;
        }
        return content == null ? 0 : content.toString().length();
    }

    private static Thing thing(IThingID id)
    {
        Thing t = ThingService.getInstance().getThing(id);
        if (t == null)
        {
            throw new PortalException("No such thing: " + id);
        }
        return t;
    }
}
