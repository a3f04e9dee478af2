/*
 * Maps server names to HostConfig objects and back through a DOM tree that JAXB embeds in place of
 * the map. Marshal turns each entry into a child element of a servers root, named by the key. That
 * child holds serverType, host, port and protocol elements, plus credentials for the AE_Default
 * entry only. Unmarshal walks the element children of the given element and rebuilds a HostConfig
 * from whichever known field elements it finds. Null values survive the round trip as empty
 * elements.
 */
package com.zallador.sbpm.adapters;

import com.zallador.sbpm.gadgets.global.environment.HostConfig;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GlobalPropertiesAdapter extends XmlAdapter<Object, Map<?, ?>> {

    /**
     * Created once per adapter. Every marshal call reuses it to make a new Document.
     */
    private DocumentBuilder documentBuilder;

    public GlobalPropertiesAdapter() throws Exception {

        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        this.documentBuilder = documentBuilderFactory.newDocumentBuilder();
    }

    @Override
    public Object marshal(Map<?, ?> map) throws Exception {

        Document document = this.documentBuilder.newDocument();
        // Root of the returned tree. For example, key "web" with host "h" gives
        // <servers><web><host>h</host>…</web></servers>.
        Element servers = document.createElement("servers");

        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // The key's string form becomes the element name, so it must be a legal XML name or
            // createElement throws.
            Element el = document.createElement(entry.getKey().toString());

            // A null value still yields an empty element, which unmarshal reads back as a null
            // value.
            if (entry.getValue() != null) {

                // Any non-null value must be a HostConfig, or this cast throws ClassCastException.
                HostConfig hc = (HostConfig) entry.getValue();

                Element serverType = document.createElement("serverType");
                serverType.setTextContent(hc.getServerType());

                Element host = document.createElement("host");
                host.setTextContent(hc.getHost());

                Element port = document.createElement("port");
                // String.valueOf writes the text "null" for a null port object, which is the case
                // unmarshal checks for.
                port.setTextContent(String.valueOf(hc.getPort()));

                Element protocol = document.createElement("protocol");
                protocol.setTextContent(hc.getProtocol());

                el.appendChild(serverType);
                el.appendChild(host);
                el.appendChild(port);
                el.appendChild(protocol);

                // Only the entry whose key matches AE_Default, ignoring case, gets userName and
                // password elements.
                if (el.getNodeName().equalsIgnoreCase("AE_Default")) {
                    Element userName = document.createElement("userName");
                    userName.setTextContent(hc.getUserName());

                    Element password = document.createElement("password");
                    password.setTextContent(hc.getPassword());

                    el.appendChild(userName);
                    el.appendChild(password);
                }
            }

            servers.appendChild(el);
        }

        return servers;
    }

    @Override
    public Map<?, ?> unmarshal(Object v) throws Exception {

        Map<Object, Object> map = new HashMap<Object, Object>();

        Element content = (Element) v;
        NodeList nodes = content.getChildNodes(); // servers
        if (nodes.getLength() > 0) {
            for (int i = 0; i < nodes.getLength(); i++) {
                Node server = nodes.item(i);
                // Whitespace text between server elements is skipped, so only element children
                // count as servers.
                if (server.getNodeType() != Node.ELEMENT_NODE) {
                    continue;
                }
                String key = server.getNodeName();
                HostConfig value = null;
                NodeList fields = server.getChildNodes();
                for (int j = 0; j < fields.getLength(); j++) {
                    Node field = fields.item(j);
                    if (field.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    // The HostConfig is created at the first element field. A server element with
                    // no element children therefore maps to null, matching what marshal writes for
                    // a null value.
                    if (value == null) {
                        value = new HostConfig();
                    }
                    String text = field.getTextContent();
                    if (field.getNodeName().equals("serverType")) {
                        value.setServerType(text);
                    } else if (field.getNodeName().equals("host")) {
                        value.setHost(text);
                    } else if (field.getNodeName().equals("port")) {
                        // Any text other than "null" that is not a whole number makes
                        // Integer.valueOf throw NumberFormatException.
                        value.setPort("null".equals(text) ? null : Integer.valueOf(text));
                    } else if (field.getNodeName().equals("protocol")) {
                        // Element names outside these six are ignored, but they still cause a
                        // HostConfig to be created.
                        value.setProtocol(text);
                    } else if (field.getNodeName().equals("userName")) {
                        value.setUserName(text);
                    } else if (field.getNodeName().equals("password")) {
                        value.setPassword(text);
                    }
                }
                // A repeated server name overwrites the earlier entry, so the last one wins.
                map.put(key, value);
            }
        }

        return map;
    }
}
