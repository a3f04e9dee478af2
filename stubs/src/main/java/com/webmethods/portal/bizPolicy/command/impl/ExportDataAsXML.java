// Stand-in for My webMethods Server's "exportDataAsXML" migration command: handle() returns a DOM Document of
// the thing named by the bean's "exportRoot" and its descendants ("depth": levels, 0 = all), with names,
// aliases, properties and (when "exportAcls" is true) access entries. Other bean settings go on the root element.
package com.webmethods.portal.bizPolicy.command.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.command.ICommandBean;
import com.webmethods.portal.mech.access.impl.AccessMechanics;
import com.webmethods.portal.mech.access.impl.AclStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class ExportDataAsXML extends BaseCommand
{
    public Object handle(IContext context, ICommandBean bean)
    {
        IThingID root = thing(bean, "exportRoot");
        AccessMechanics.check(context, root, 0);
        String depth = property(bean, "depth");
        int levels = depth == null || depth.trim().isEmpty() ? 0 : Integer.parseInt(depth.trim());
        boolean acls = Boolean.parseBoolean(property(bean, "exportAcls"));
        try
        {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element export = doc.createElement("export");
            for (Map.Entry<String, String> e : ((CommandBean) bean).getProperties().entrySet())
            {
                export.setAttribute(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            doc.appendChild(export);
            export.appendChild(element(doc, ThingService.getInstance().getThing(root), levels <= 0 ? -1 : levels, acls));
            return doc;
        }
        catch (ParserConfigurationException e)
        {
            throw new PortalException(e);
        }
    }

    private static Element element(Document doc, Thing thing, int levels, boolean acls)
    {
        Element el = doc.createElement("thing");
        el.setAttribute("uri", thing.getID().toString());
        el.setAttribute("dbID", String.valueOf(thing.getDbID()));
        el.setAttribute("name", thing.getName() == null ? "" : thing.getName());
        el.setAttribute("xtype", thing.getXType() == null ? "" : thing.getXType());
        if (thing.getDescription() != null)
        {
            el.setAttribute("description", thing.getDescription());
        }
        for (Map.Entry<String, String> e : thing.getNames().entrySet())
        {
            add(doc, el, "name", e.getValue()).setAttribute("lang", e.getKey());
        }
        for (String alias : thing.getAliases())
        {
            add(doc, el, "alias", alias);
        }
        for (Map.Entry<String, Object> e : thing.getProperties().entrySet())
        {
            add(doc, el, "property", String.valueOf(e.getValue())).setAttribute("name", e.getKey());
        }
        Map<Integer, int[]> acl = acls ? AclStore.getInstance().effectiveAcl(thing.getID()) : null;
        if (acl != null)
        {
            for (Map.Entry<Integer, int[]> e : acl.entrySet())
            {
                Element ace = add(doc, el, "ace", null);
                IThingID principal = ThingService.getInstance().getThingIDFromDbID(e.getKey().intValue());
                ace.setAttribute("principal", principal == null ? String.valueOf(e.getKey()) : principal.toString());
                ace.setAttribute("grant", String.valueOf(e.getValue()[0]));
                ace.setAttribute("deny", String.valueOf(e.getValue()[1]));
            }
        }
        if (levels != 0)
        {
            for (Thing child : ThingService.getInstance().children(thing.getID()))
            {
                el.appendChild(element(doc, child, levels - 1, acls));
            }
        }
        return el;
    }

    private static Element add(Document doc, Element parent, String name, String text)
    {
        Element el = doc.createElement(name);
        if (text != null)
        {
            el.setTextContent(text);
        }
        parent.appendChild(el);
        return el;
    }
}
