// Stand-in for My webMethods Server's meta-data manager (com.webmethods.portal.service.meta2.IMetaManager).
package com.webmethods.portal.service.meta2;

public interface IMetaManager
{
    IMetaContext getDefaultContext();
}
