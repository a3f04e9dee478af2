// Stand-in for My webMethods Server's directory service (com.webmethods.portal.service.dir.IDirService):
// one directory (the system directory or an external one) with its principals and their attributes.
package com.webmethods.portal.service.dir;

import com.webmethods.portal.system.IURI;

public interface IDirService
{
    Object getAttribute(IURI principal, String name);

    void setAttribute(IURI principal, String name, String value);

    String getComponentName();

    IDirConfig getDirConfig();

    IDirPrincipalProvider getDirPrincipalProvider();

    IDirQueryProvider getDirQueryProvider();

    boolean isLdapDirectory();

    boolean isSystemDirectory();
}
