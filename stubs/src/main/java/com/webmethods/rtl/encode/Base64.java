// Stand-in for the webMethods runtime library's Base64 codec (com.webmethods.rtl.encode.Base64): java.util.Base64.
package com.webmethods.rtl.encode;

import com.webmethods.portal.PortalException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public class Base64
{
    private Base64()
    {
    }

    /** Decodes Base64 bytes (line breaks allowed). */
    public static byte[] decode(byte[] data)
    {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    /** The Base64 text of the UTF-8 bytes of the text. */
    public static String encode(String text)
    {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** The Base64 text of the bytes of the text in that character set. */
    public static String encode(String text, String charset)
    {
        try
        {
            return java.util.Base64.getEncoder().encodeToString(text.getBytes(charset));
        }
        catch (UnsupportedEncodingException e)
        {
            throw new PortalException("Unknown character set " + charset, e);
        }
    }

    /** True when the bytes are well-formed Base64 text (whitespace ignored). */
    public static boolean isBase64(byte[] data)
    {
        String text = new String(data, StandardCharsets.ISO_8859_1).replaceAll("\\s", "");
        if (text.isEmpty() || text.length() % 4 != 0 || !text.matches("[A-Za-z0-9+/]*={0,2}"))
        {
            return false;
        }
        try
        {
            java.util.Base64.getDecoder().decode(text);
            return true;
        }
        catch (IllegalArgumentException e)
        {
            return false;
        }
    }
}
