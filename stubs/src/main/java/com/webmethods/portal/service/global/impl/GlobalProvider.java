// Stand-in for My webMethods Server's global settings: the server's default locale is the language tag in
// system property "mws.default.locale", else the JVM's default locale.
package com.webmethods.portal.service.global.impl;

import com.webmethods.portal.service.global.IGlobalProvider;

import java.util.Locale;

public class GlobalProvider implements IGlobalProvider
{
    public static final String DEFAULT_LOCALE_PROPERTY = "mws.default.locale";

    public Locale getDefaultLocale()
    {
        String tag = System.getProperty(DEFAULT_LOCALE_PROPERTY);
        return tag == null || tag.trim().isEmpty() ? Locale.getDefault() : Locale.forLanguageTag(tag.trim());
    }
}
