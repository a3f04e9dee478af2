// Stand-in for My webMethods Server's context provider (com.webmethods.portal.bizPolicy.IContextProvider).
package com.webmethods.portal.bizPolicy;

import java.util.List;

public interface IContextProvider
{
    IContext acquireContext(boolean create);

    List getContexts();

    void setCurrentContext(IContext context);
}
