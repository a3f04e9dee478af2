// Stand-in for My webMethods Server's meta-data context (returned by IMetaManager.getDefaultContext()).
package com.webmethods.portal.service.meta2;

public interface IMetaContext
{
    IThingIDService getThingIDService();

    Object getThingService();

    IUserService getUserService();
}
