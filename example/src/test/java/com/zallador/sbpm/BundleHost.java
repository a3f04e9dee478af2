package com.zallador.sbpm;

import com.zallador.sbpm.example.Start;
import com.zallador.sbpm.model.SessionHelper;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;

import org.apache.felix.framework.Felix;

/** Brings the bundle up once for all tests, the way the start does: Felix, with the bundle installed and started. */
public final class BundleHost
{
    private static Felix framework;

    private BundleHost()
    {
    }

    public static synchronized void start() throws Exception
    {
        // The framework starts only once per JVM. Every test class calling this shares it, along
        // with its users, task types and templates.
        if (framework == null)
        {
            framework = Start.launch();
        }
    }

    /**
     * Binds a new HTTP session (attributes only) to this thread, as the console's REST layer does for a request of
     * the user (currentUserID; none for a null user); returns it.
     */
    public static HttpSession session(String user)
    {
        Map<String, Object> attributes = new ConcurrentHashMap<String, Object>();
        // The session is a dynamic proxy. Only the attribute methods hold state.
        HttpSession session = (HttpSession) Proxy.newProxyInstance(BundleHost.class.getClassLoader(),
            new Class<?>[] { HttpSession.class }, (proxy, method, args) ->
            {
                switch (method.getName())
                {
                    case "getAttribute":
                        return attributes.get(args[0]);
                    case "setAttribute":
                        // A null value removes the attribute, as HttpSession.setAttribute does.
                        if (args[1] == null)
                        {
                            attributes.remove(args[0]);
                        }
                        else
                        {
                            attributes.put((String) args[0], args[1]);
                        }
                        return null;
                    case "removeAttribute":
                        attributes.remove(args[0]);
                        return null;
                    case "getAttributeNames":
                        return Collections.enumeration(attributes.keySet());
                    // Identity hashCode and equals let the proxy serve as a map key and compare
                    // only to itself.
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    case "getId":
                    case "toString":
                        return "session of " + user;
                    default:
                        // Methods returning long get 0 and all others get null.
                        return method.getReturnType() == long.class ? 0L : null;
                }
            });
        // A null user leaves the session with no currentUserID.
        if (user != null)
        {
            session.setAttribute("currentUserID", user);
        }
        SessionHelper.setUserSession(session);
        return session;
    }
}
