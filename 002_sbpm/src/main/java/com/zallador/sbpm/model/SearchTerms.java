/*
 * Holds an array of search terms and hands it out either as the raw array or as a List.
 */
package com.zallador.sbpm.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SearchTerms
{
    private SearchTerm[] searchTerms;

    public SearchTerm[] getSearchTerms()
    {
        return searchTerms;
    }
    
    public List<SearchTerm> getSearchTermList(){        
        // A null array yields an empty immutable list, not null. Otherwise the list is a
        // fixed-size view, so element writes reach the array.
        return searchTerms != null ? Arrays.asList(searchTerms) : Collections.<SearchTerm>emptyList();
    }

    public void setSearchTerms(SearchTerm[] searchTerms)
    {
        this.searchTerms = searchTerms;
    }
}
