// Stand-in for the webMethods runtime library's string helpers (com.webmethods.rtl.util.StringTools).
package com.webmethods.rtl.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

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

    public static boolean notEmpty(String text)
    {
        return !isEmpty(text);
    }

    /** True when the array is null, has no elements, or every element is empty. */
    public static boolean isEmptyString(String[] texts)
    {
        if (texts != null)
        {
            for (String text : texts)
            {
                if (!isEmpty(text))
                {
                    return false;
                }
            }
        }
        return true;
    }

    /** The trimmed, non-empty tokens of the text between any of the delimiter characters. */
    public static ArrayList<String> getDelimitedList(String text, String delimiters)
    {
        ArrayList<String> result = new ArrayList<String>();
        if (text == null)
        {
            return result;
        }
        StringTokenizer tokens = new StringTokenizer(text, delimiters);
        while (tokens.hasMoreTokens())
        {
            String token = tokens.nextToken().trim();
            if (token.length() > 0)
            {
                result.add(token);
            }
        }
        return result;
    }

    public static List<String> getListFromCsv(String csv)
    {
        return getDelimitedList(csv, ",");
    }

    public static String getCsvFromList(List<String> list)
    {
        StringBuilder csv = new StringBuilder();
        if (list != null)
        {
            for (String item : list)
            {
                if (csv.length() > 0)
                {
                    csv.append(',');
                }
                csv.append(item);
            }
        }
        return csv.toString();
    }
}
