// Stand-in for the webMethods runtime library's thread-local storage (com.webmethods.rtl.util.ThreadUtil).
// The key "portal.contextFactory.currentContext" also sets the thread's current portal context.
package com.webmethods.rtl.util;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.impl.ContextProvider;

import java.util.HashMap;
import java.util.Map;

public class ThreadUtil
{
    public static final String CURRENT_CONTEXT = "portal.contextFactory.currentContext";

    private static final ThreadLocal<Map<String, Object>> TLS = new ThreadLocal<Map<String, Object>>()
    {
        @Override
        protected Map<String, Object> initialValue()
        {
            return new HashMap<String, Object>();
        }
    };

    private ThreadUtil()
    {
    }

    public static void putTLS(String key, Object value)
    {
        TLS.get().put(key, value);
        if (CURRENT_CONTEXT.equals(key))
        {
            new ContextProvider().setCurrentContext((IContext) value);
        }
    }

    public static void removeTLS(String key)
    {
        TLS.get().remove(key);
        if (CURRENT_CONTEXT.equals(key))
        {
            new ContextProvider().setCurrentContext(null);
        }
    }
}
