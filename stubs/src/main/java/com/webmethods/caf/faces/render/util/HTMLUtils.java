// Stand-in for the CAF renderer's HTML helpers (com.webmethods.caf.faces.render.util.HTMLUtils).
package com.webmethods.caf.faces.render.util;

import com.webmethods.rtl.encode.HTMLEncoder;

public class HTMLUtils
{
    private HTMLUtils()
    {
    }

    /** The text quoted for HTML: markup characters replaced by character references. */
    public static String quote(String text)
    {
        return HTMLEncoder.encoder().encode(text);
    }
}
