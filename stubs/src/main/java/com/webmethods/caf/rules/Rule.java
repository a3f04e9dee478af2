// Stand-in for a CAF rule read from its stored XML ("<rule>...<attributes><attribute name=..>..</attribute>").
package com.webmethods.caf.rules;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Rule implements IRule
{
    private static final Pattern ATTRIBUTE = Pattern.compile("<attribute\\s+name=\"([^\"]*)\"\\s*>([^<]*)</attribute>");

    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    /** A rule from its XML; the thing id is kept as attribute "thingID". */
    public Rule(String xml, Object thingID)
    {
        Matcher m = ATTRIBUTE.matcher(xml == null ? "" : xml);
        while (m.find())
        {
            attributes.put(unescape(m.group(1)), unescape(m.group(2)));
        }
        attributes.put("thingID", thingID);
    }

    public Map getAttributes()
    {
        return attributes;
    }

    private static String unescape(String text)
    {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
            .replace("&amp;", "&");
    }
}
