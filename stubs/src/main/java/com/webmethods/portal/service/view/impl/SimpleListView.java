// Stand-in for My webMethods Server's simple list view: an ordered list of view rows.
package com.webmethods.portal.service.view.impl;

public class SimpleListView extends ListView
{
}
