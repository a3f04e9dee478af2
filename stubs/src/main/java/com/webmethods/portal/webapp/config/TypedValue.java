// Stand-in for My webMethods Server's typed configuration value (com.webmethods.portal.webapp.config.TypedValue).
package com.webmethods.portal.webapp.config;

public class TypedValue
{
    private final String value;

    public TypedValue(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }
}
