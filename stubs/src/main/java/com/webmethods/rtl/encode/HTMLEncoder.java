// Stand-in for the webMethods runtime library's HTML encoder (com.webmethods.rtl.encode.HTMLEncoder):
// escapes the characters that are markup in HTML.
package com.webmethods.rtl.encode;

public class HTMLEncoder
{
    private static final HTMLEncoder INSTANCE = new HTMLEncoder();

    public static HTMLEncoder encoder()
    {
        return INSTANCE;
    }

    /** The text with &, <, >, " and ' replaced by character references; null stays null. */
    public String encode(String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&#39;");
                    break;
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }
}
