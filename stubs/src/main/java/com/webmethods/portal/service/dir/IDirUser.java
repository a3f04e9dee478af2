// Stand-in for My webMethods Server's directory user (com.webmethods.portal.service.dir.IDirUser).
package com.webmethods.portal.service.dir;

public interface IDirUser extends IDirPrincipal
{
}
