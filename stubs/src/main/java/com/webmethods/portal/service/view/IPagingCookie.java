// Stand-in for My webMethods Server's paging and sorting request (com.webmethods.portal.service.view.IPagingCookie).
package com.webmethods.portal.service.view;

public interface IPagingCookie
{
    void setStart(int start);

    void setEnd(int end);

    void setPageSize(int pageSize);

    void setSort(String sort);

    void setOrder(String order);

    int getStart();

    int getEnd();

    int getPageSize();

    String getSort();

    String getOrder();
}
