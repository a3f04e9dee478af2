package com.zallador.g11n.util;

import java.text.DateFormat;
import java.util.Locale;

/**
 * Locale context for globalized formatting.
 * Hands out the JDK date formats for the locale it was created with.
 */
public class iContext
{
    private final Locale locale;

    public iContext(Locale locale)
    {
        this.locale = locale != null ? locale : Locale.getDefault();
    }

    /**
     * Returns a date-time format for this context's locale.
     *
     * @param style one of the {@link DateFormat} styles (FULL = 0, LONG = 1, MEDIUM = 2, SHORT = 3),
     *            used for both the date and the time part
     * @return a new DateFormat instance
     */
    public DateFormat getDateFormatDateTimeInstance(int style)
    {
        return DateFormat.getDateTimeInstance(style, style, locale);
    }
}
