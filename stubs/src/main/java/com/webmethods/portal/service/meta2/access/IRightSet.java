// Stand-in for My webMethods Server's set of access rights (com.webmethods.portal.service.meta2.access.IRightSet).
package com.webmethods.portal.service.meta2.access;

public interface IRightSet
{
    boolean hasRight(int right);
}
