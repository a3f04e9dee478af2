// Stand-in for My webMethods Server's list of directory principals.
package com.webmethods.portal.service.dir.impl;

import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.dir.IDirPrincipalList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DirPrincipalList implements IDirPrincipalList
{
    private final List<IDirPrincipal> principals;

    public DirPrincipalList(List<? extends IDirPrincipal> principals)
    {
        this.principals = new ArrayList<IDirPrincipal>(principals);
    }

    public IDirPrincipal get(int index)
    {
        return principals.get(index);
    }

    public Iterator<IDirPrincipal> iterator()
    {
        return principals.iterator();
    }

    public int size()
    {
        return principals.size();
    }
}
