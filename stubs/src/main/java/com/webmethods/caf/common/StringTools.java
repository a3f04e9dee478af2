// Stand-in for the CAF string helpers (com.webmethods.caf.common.StringTools).
package com.webmethods.caf.common;

public class StringTools
{
    private StringTools()
    {
    }

    /** True for null, "" and text of only whitespace. */
    public static boolean isEmpty(String text)
    {
        return text == null || text.trim().length() == 0;
    }
}
