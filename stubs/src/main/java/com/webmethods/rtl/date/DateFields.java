// Stand-in for the webMethods runtime library's date fields (com.webmethods.rtl.date.DateFields):
// a point in time parsed from date text.
package com.webmethods.rtl.date;

import com.webmethods.portal.PortalException;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFields
{
    /** Accepted patterns, tried in order; the whole text must match. */
    private static final String[] PATTERNS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
        "yyyy-MM-dd'T'HH:mm:ssXXX",
        "yyyy-MM-dd'T'HH:mm:ss.SSS",
        "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd'T'HH:mm",
        "yyyy-MM-dd HH:mm:ss.SSS",
        "yyyy-MM-dd HH:mm:ss",
        "yyyy-MM-dd HH:mm",
        "yyyy-MM-dd",
        "yyyyMMdd'T'HHmmss",
        "MM/dd/yy hh:mm:ss a",
        "MM/dd/yyyy HH:mm:ss",
        "MM/dd/yyyy",
        "EEE MMM dd HH:mm:ss zzz yyyy",
    };

    private final Date date;

    private DateFields(Date date)
    {
        this.date = date;
    }

    /** Parses ISO-like, US and java.util.Date.toString() texts, or milliseconds since 1970. */
    public static DateFields parse(String text)
    {
        if (text == null || text.trim().isEmpty())
        {
            throw new PortalException("No date text");
        }
        String value = text.trim();
        if (value.matches("-?\\d{9,}"))
        {
            return new DateFields(new Date(Long.parseLong(value)));
        }
        for (String pattern : PATTERNS)
        {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date parsed = format.parse(value, position);
            if (parsed != null && position.getIndex() == value.length())
            {
                return new DateFields(parsed);
            }
        }
        throw new PortalException("Unparseable date: " + text);
    }

    public Date toDate()
    {
        return date;
    }
}
