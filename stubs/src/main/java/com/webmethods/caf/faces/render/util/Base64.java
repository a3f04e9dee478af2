// Stand-in for the CAF renderer's Base64 codec (com.webmethods.caf.faces.render.util.Base64): java.util.Base64.
package com.webmethods.caf.faces.render.util;

import java.nio.charset.StandardCharsets;

public class Base64
{
    private Base64()
    {
    }

    public static byte[] decode(byte[] data)
    {
        return com.webmethods.rtl.encode.Base64.decode(data);
    }

    /** The Base64 text of the UTF-8 bytes of the text. */
    public static String encode(String text)
    {
        return com.webmethods.rtl.encode.Base64.encode(text);
    }

    public static boolean isBase64(String text)
    {
        return text != null && com.webmethods.rtl.encode.Base64.isBase64(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
