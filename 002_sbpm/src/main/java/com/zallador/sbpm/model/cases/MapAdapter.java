/*
 * Converts a record's field map to a DOM element and back for JAXB. marshal wraps the entries in
 * one root element, appendValue recurses through nested maps and collections, and createElement
 * falls back to an entry element for keys that aren't legal XML names. unmarshal walks the element
 * with readChildren and readValue, which call each other for nested elements. The round trip loses
 * types: every leaf comes back as a String, and a one-item collection comes back as a single
 * value.
 */
package com.zallador.sbpm.model.cases;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Maps the free-form field map of an AgileApps record to XML and back.
 * Each entry becomes an element named after its key (or &lt;entry key="..."&gt; when the key is
 * not a valid XML name); a nested map becomes nested elements, a collection repeated elements,
 * anything else the element's text. Reading back, an element with child elements becomes a map
 * (repeated names become a list) and any other element its text.
 */
public class MapAdapter extends XmlAdapter<Object, Map<String, Object>>
{
    private static final String ROOT = "additionalProperties";

    private static final String ENTRY = "entry";

    private static final String KEY = "key";

    /**
     * One builder is made per adapter and reused by each marshal call; DocumentBuilder isn't
     * guaranteed to support concurrent use, so one adapter shouldn't marshal on several threads at
     * once.
     */
    private final DocumentBuilder documentBuilder;

    public MapAdapter() throws ParserConfigurationException
    {
        this.documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }

    @Override
    public Object marshal(Map<String, Object> map) throws Exception
    {
        if (map == null)
        {
            return null;
        }
        Document document = documentBuilder.newDocument();
        // Each call gets a fresh document; the root is returned without being appended to it.
        Element root = document.createElement(ROOT);
        for (Map.Entry<String, Object> entry : map.entrySet())
        {
            appendValue(document, root, entry.getKey(), entry.getValue());
        }
        return root;
    }

    @Override
    public Map<String, Object> unmarshal(Object value) throws Exception
    {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // Anything other than a DOM Element, null included, yields an empty map, so this never
        // returns null.
        if (value instanceof Element)
        {
            readChildren((Element) value, map);
        }
        return map;
    }

    private void appendValue(Document document, Element parent, String key, Object value)
    {
        // Items become sibling elements under the same key, e.g. "tags" -> ["a", "b"] gives
        // <tags>a</tags><tags>b</tags>. An empty collection writes nothing, so its key is gone
        // after reading back.
        if (value instanceof Collection)
        {
            for (Object item : (Collection<?>) value)
            {
                appendValue(document, parent, key, item);
            }
            return;
        }
        Element element = createElement(document, key);
        if (value instanceof Map)
        {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet())
            {
                // Nested keys go through String.valueOf, so non-String keys come back as Strings.
                appendValue(document, element, String.valueOf(child.getKey()), child.getValue());
            }
        }
        else if (value != null)
        {
            // Values are stored as their toString text, so 5 comes back as "5". A null value
            // leaves an empty element, which is read back as "".
            element.setTextContent(value.toString());
        }
        parent.appendChild(element);
    }

    private static Element createElement(Document document, String key)
    {
        try
        {
            return document.createElement(key);
        }
        catch (DOMException invalidName)
        {
            // Keys such as "1st" or "a b" make createElement throw, so they are written as <entry
            // key="a b">.
            Element element = document.createElement(ENTRY);
            element.setAttribute(KEY, key);
            return element;
        }
    }

    private static void readChildren(Element parent, Map<String, Object> map)
    {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            // Whitespace text and other non-element nodes between entries are skipped.
            if (node.getNodeType() != Node.ELEMENT_NODE)
            {
                continue;
            }
            Element element = (Element) node;
            String key = ENTRY.equals(element.getTagName()) && element.hasAttribute(KEY)
                ? element.getAttribute(KEY) : element.getTagName();
            Object value = readValue(element);
            if (map.containsKey(key))
            {
                // element values are maps or strings, so a list here holds a repeated name
                Object existing = map.get(key);
                List<Object> values;
                if (existing instanceof List)
                {
                    @SuppressWarnings("unchecked")
                    List<Object> repeated = (List<Object>) existing;
                    values = repeated;
                }
                else
                {
                    // The second occurrence of a key turns the stored value into a list:
                    // <x>1</x><x>2</x> reads as "x" -> ["1", "2"].
                    values = new ArrayList<Object>();
                    values.add(existing);
                    map.put(key, values);
                }
                values.add(value);
            }
            else
            {
                map.put(key, value);
            }
        }
    }

    private static Object readValue(Element element)
    {
        NodeList nodes = element.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
            // One child element is enough to read the element as a map; any text mixed in beside
            // the child elements is then dropped.
            if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE)
            {
                Map<String, Object> children = new LinkedHashMap<String, Object>();
                readChildren(element, children);
                return children;
            }
        }
        return element.getTextContent();
    }
}
