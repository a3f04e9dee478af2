package com.zallador.sbpm.model;

import java.util.Arrays;
import java.util.List;

public class SearchTerms
{
    private SearchTerm[] searchTerms;

    public SearchTerm[] getSearchTerms()
    {
        return searchTerms;
    }
    
    public List<SearchTerm> getSearchTermList(){        
        return Arrays.asList(searchTerms);
    }

    public void setSearchTerms(SearchTerm[] searchTerms)
    {
        this.searchTerms = searchTerms;
    }
}
