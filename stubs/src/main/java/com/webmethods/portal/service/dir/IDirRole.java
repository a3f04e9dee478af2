// Stand-in for My webMethods Server's directory role (com.webmethods.portal.service.dir.IDirRole).
package com.webmethods.portal.service.dir;

public interface IDirRole extends IDirPrincipal
{
}
