// Stand-in for My webMethods Server's stored item (com.webmethods.portal.service.meta2.thing.IThing).
package com.webmethods.portal.service.meta2.thing;

public interface IThing
{
    Integer getDbID();

    String getDescription();

    String getName();

    void setModified(IThingID modifiedBy);

    void setName(Object name, Object lang);
}
