// Stand-in for My webMethods Server's meta-data manager: gives the default meta-data context.
package com.webmethods.portal.service.meta2.impl;

import com.webmethods.portal.service.meta2.IMetaContext;
import com.webmethods.portal.service.meta2.IMetaManager;

public class MetaManager implements IMetaManager
{
    public IMetaContext getDefaultContext()
    {
        return new MetaContext();
    }
}
