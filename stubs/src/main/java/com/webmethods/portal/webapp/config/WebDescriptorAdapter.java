// Stand-in for My webMethods Server's web.xml reader (com.webmethods.portal.webapp.config.WebDescriptorAdapter):
// reads the env-entry elements of a web application descriptor.
package com.webmethods.portal.webapp.config;

import com.webmethods.portal.PortalException;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class WebDescriptorAdapter
{
    private final Map<String, TypedValue> envEntries = new LinkedHashMap<String, TypedValue>();

    /** Parses the descriptor; PortalException when it is not well-formed XML. */
    public WebDescriptorAdapter(InputStream in)
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = factory.newDocumentBuilder().parse(in);
            NodeList entries = document.getElementsByTagName("env-entry");
            for (int i = 0; i < entries.getLength(); i++)
            {
                Element entry = (Element) entries.item(i);
                String name = child(entry, "env-entry-name");
                if (name != null)
                {
                    envEntries.put(name, new TypedValue(child(entry, "env-entry-value")));
                }
            }
        }
        catch (Exception e)
        {
            throw new PortalException("Cannot read the web descriptor", e);
        }
    }

    /** The env entries of the descriptor by name. */
    public Map<String, TypedValue> getEnvEntries()
    {
        return envEntries;
    }

    private static String child(Element parent, String tag)
    {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }
}
