// Stand-in for the webMethods runtime library's XML helpers (com.webmethods.rtl.util.xml.XMLUtil): JDK DOM.
package com.webmethods.rtl.util.xml;

import com.webmethods.portal.PortalException;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class XMLUtil
{
    private XMLUtil()
    {
    }

    public static Document newDocument()
    {
        return builder().newDocument();
    }

    /** Parses the XML text into a DOM document (namespace aware, no external entities). */
    public static Document loadDocumentFromXML(String xml)
    {
        try
        {
            return builder().parse(new InputSource(new StringReader(xml)));
        }
        catch (Exception e)
        {
            throw new PortalException("Cannot parse XML", e);
        }
    }

    /** The document as XML text with an XML declaration. */
    public static String toString(Document document)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            StringWriter out = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(out));
            return out.toString();
        }
        catch (Exception e)
        {
            throw new PortalException("Cannot write XML", e);
        }
    }

    private static DocumentBuilder builder()
    {
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            return factory.newDocumentBuilder();
        }
        catch (Exception e)
        {
            throw new PortalException("No XML parser", e);
        }
    }
}
