// Stand-in for My webMethods Server's list of directory principals (com.webmethods.portal.service.dir.IDirPrincipalList).
package com.webmethods.portal.service.dir;

import java.util.Iterator;

public interface IDirPrincipalList
{
    IDirPrincipal get(int index);

    Iterator<IDirPrincipal> iterator();

    int size();
}
