// Stand-in for the CAF search query factory (com.webmethods.caf.faces.search.query.ISearchQueryFactory).
package com.webmethods.caf.faces.search.query;

public interface ISearchQueryFactory
{
    ISearchQuery createSearchQuery();
}
