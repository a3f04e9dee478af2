// Stand-in for the webMethods runtime library's URL encoder (com.webmethods.rtl.encode.URLEncoder):
// form encoding of text as UTF-8.
package com.webmethods.rtl.encode;

import com.webmethods.portal.PortalException;

import java.io.UnsupportedEncodingException;

public class URLEncoder
{
    private static final URLEncoder INSTANCE = new URLEncoder();

    public static URLEncoder encoder()
    {
        return INSTANCE;
    }

    /** The text URL-encoded as UTF-8; null stays null. */
    public String encode(String text)
    {
        try
        {
            return text == null ? null : java.net.URLEncoder.encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new PortalException(e);
        }
    }
}
