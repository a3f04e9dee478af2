// Stand-in for My webMethods Server's list of view rows (com.webmethods.portal.service.view.IListView).
package com.webmethods.portal.service.view;

import java.util.Iterator;

public interface IListView
{
    Object get(int index);

    Iterator iterator();

    int size();
}
