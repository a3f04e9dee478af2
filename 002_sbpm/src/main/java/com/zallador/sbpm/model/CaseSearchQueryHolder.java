package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * Paging and search input of the case queries: page number and size, a keyword
 * (a search text, or the activity categories of an activity stream query) and a
 * case number criterion.
 * 
 */
@XmlRootElement
public class CaseSearchQueryHolder
{
    private int pageSize;

    private int pageNum;

    private boolean sortAscending;

    private String keyword;

    private String criteria;

    public CaseSearchQueryHolder()
    {
    }

    public CaseSearchQueryHolder(int pageSize, int pageNum, boolean sortAscending, String keyword)
    {
        this.pageSize = pageSize;
        this.pageNum = pageNum;
        this.sortAscending = sortAscending;
        this.keyword = keyword;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public int getPageNum()
    {
        return pageNum;
    }

    public void setPageNum(int pageNum)
    {
        this.pageNum = pageNum;
    }

    public boolean isSortAscending()
    {
        return sortAscending;
    }

    public void setSortAscending(boolean sortAscending)
    {
        this.sortAscending = sortAscending;
    }

    public String getKeyword()
    {
        return keyword;
    }

    public void setKeyword(String keyword)
    {
        this.keyword = keyword;
    }

    public String getCriteria()
    {
        return criteria;
    }

    public void setCriteria(String criteria)
    {
        this.criteria = criteria;
    }

}
