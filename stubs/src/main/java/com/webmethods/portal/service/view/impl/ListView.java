// Stand-in for My webMethods Server's list view: an ordered list of view rows.
package com.webmethods.portal.service.view.impl;

import com.webmethods.portal.service.view.IListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListView implements IListView
{
    private final List<Object> rows = new ArrayList<Object>();

    public void add(Object row)
    {
        rows.add(row);
    }

    public Object get(int index)
    {
        return rows.get(index);
    }

    public Iterator iterator()
    {
        return rows.iterator();
    }

    public int size()
    {
        return rows.size();
    }
}
