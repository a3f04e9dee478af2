// Stand-in for My webMethods Server's directory search query (com.webmethods.common.search.query.impl.SearchQuery):
// the text to look for, two unused search options, the most results to return and whether the text must match a whole name.
package com.webmethods.common.search.query.impl;

public class SearchQuery
{
    private final String text;
    private final int maxResults;
    private final boolean exact;

    public SearchQuery(String text, Object scope, Object attributes, int maxResults, boolean exact)
    {
        this.text = text;
        this.maxResults = maxResults;
        this.exact = exact;
    }

    public String getText()
    {
        return text;
    }

    public int getMaxResults()
    {
        return maxResults;
    }

    public boolean isExact()
    {
        return exact;
    }
}
