// Stand-in for the CAF search state options (com.webmethods.caf.faces.search.query.SearchStateOptions).
package com.webmethods.caf.faces.search.query;

public class SearchStateOptions
{
    private boolean refinedSearch;

    public boolean isRefinedSearch()
    {
        return refinedSearch;
    }

    /** Whether the state string keeps the refine fields. */
    public void setRefinedSearch(boolean refinedSearch)
    {
        this.refinedSearch = refinedSearch;
    }
}
