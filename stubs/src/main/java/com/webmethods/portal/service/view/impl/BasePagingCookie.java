// Stand-in for My webMethods Server's paging cookie: start/end (0-based, end exclusive; -1 = open), page size, sort, order.
package com.webmethods.portal.service.view.impl;

import com.webmethods.portal.service.view.IPagingCookie;

public class BasePagingCookie implements IPagingCookie
{
    private int start;
    private int end = -1;
    private int pageSize = -1;
    private String sort;
    private String order;

    public void setStart(int start)
    {
        this.start = start;
    }

    public void setEnd(int end)
    {
        this.end = end;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public void setSort(String sort)
    {
        this.sort = sort;
    }

    public void setOrder(String order)
    {
        this.order = order;
    }

    public int getStart()
    {
        return start;
    }

    public int getEnd()
    {
        return end;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public String getSort()
    {
        return sort;
    }

    public String getOrder()
    {
        return order;
    }
}
