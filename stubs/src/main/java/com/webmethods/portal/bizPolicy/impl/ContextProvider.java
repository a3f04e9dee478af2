// Stand-in for My webMethods Server's context provider: the current context of each thread.
package com.webmethods.portal.bizPolicy.impl;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.IContextProvider;

import java.util.ArrayList;
import java.util.List;

public class ContextProvider implements IContextProvider
{
    private static final ThreadLocal<IContext> CURRENT = new ThreadLocal<IContext>();

    static IContext current()
    {
        return CURRENT.get();
    }

    static void setCurrent(IContext context)
    {
        CURRENT.set(context);
    }

    public IContext acquireContext(boolean create)
    {
        return ContextFactory.acquireContext(create);
    }

    public List getContexts()
    {
        List<IContext> contexts = new ArrayList<IContext>();
        if (current() != null)
        {
            contexts.add(current());
        }
        return contexts;
    }

    public void setCurrentContext(IContext context)
    {
        setCurrent(context);
    }
}
