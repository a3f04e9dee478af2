// Stand-in for the CAF bean helpers (com.webmethods.caf.common.ObjectUtil): sets a bean property through
// its JavaBeans setter, converting text to the setter's simple type (or comma-separated text to a List) when needed.
package com.webmethods.caf.common;

import com.webmethods.portal.PortalException;

import java.lang.reflect.Method;
import java.util.Collection;

public class ObjectUtil
{
    private ObjectUtil()
    {
    }

    /** Calls set&lt;Name&gt;(value) on the bean; PortalException when there is no such setter or the value does not fit. */
    public static void setProperty(Object bean, String name, Object value)
    {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method method : bean.getClass().getMethods())
        {
            if (method.getName().equals(setter) && method.getParameterTypes().length == 1)
            {
                Class<?> type = method.getParameterTypes()[0];
                Object converted = convert(value, type);
                if (converted != null || (value == null && !type.isPrimitive()))
                {
                    try
                    {
                        method.invoke(bean, converted);
                        return;
                    }
                    catch (Exception e)
                    {
                        throw new PortalException("Cannot set " + name, e);
                    }
                }
            }
        }
        throw new PortalException("No writable property " + name + " on " + bean.getClass().getName());
    }

    /** The value as the type, or null when it cannot be converted. */
    private static Object convert(Object value, Class<?> type)
    {
        if (value == null)
        {
            return null;
        }
        Class<?> boxed = box(type);
        if (boxed.isInstance(value))
        {
            return value;
        }
        if (type == String.class)
        {
            return String.valueOf(value);
        }
        if (type.isArray() && value instanceof Collection)
        {
            Collection<?> items = (Collection<?>) value;
            Object array = java.lang.reflect.Array.newInstance(type.getComponentType(), items.size());
            int i = 0;
            for (Object item : items)
            {
                java.lang.reflect.Array.set(array, i++, convert(item, type.getComponentType()));
            }
            return array;
        }
        String text = String.valueOf(value).trim();
        if (type.isAssignableFrom(java.util.ArrayList.class) && value instanceof String)
        {
            java.util.List<String> items = new java.util.ArrayList<String>();
            for (String item : text.split(","))
            {
                if (!item.trim().isEmpty())
                {
                    items.add(item.trim());
                }
            }
            return items;
        }
        try
        {
            if (boxed == Integer.class)
            {
                return Integer.valueOf(text);
            }
            if (boxed == Long.class)
            {
                return Long.valueOf(text);
            }
            if (boxed == Double.class)
            {
                return Double.valueOf(text);
            }
            if (boxed == Boolean.class)
            {
                return Boolean.valueOf(text);
            }
        }
        catch (NumberFormatException e)
        {
            return null;
        }
        return null;
    }

    private static Class<?> box(Class<?> type)
    {
        if (type == int.class)
        {
            return Integer.class;
        }
        if (type == long.class)
        {
            return Long.class;
        }
        if (type == double.class)
        {
            return Double.class;
        }
        if (type == boolean.class)
        {
            return Boolean.class;
        }
        return type;
    }
}
