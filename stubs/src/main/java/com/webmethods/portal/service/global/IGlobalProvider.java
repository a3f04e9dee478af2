// Stand-in for My webMethods Server's global settings (com.webmethods.portal.service.global.IGlobalProvider).
package com.webmethods.portal.service.global;

import java.util.Locale;

public interface IGlobalProvider
{
    Locale getDefaultLocale();
}
