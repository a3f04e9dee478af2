// Stand-in for the CAF default search query factory: makes SerializableSearchQuery objects.
package com.webmethods.caf.faces.search.query;

import java.io.Serializable;

public class DefaultSearchQueryFactory implements ISearchQueryFactory, Serializable
{
    private static final long serialVersionUID = 1L;

    public ISearchQuery createSearchQuery()
    {
        return new SerializableSearchQuery();
    }
}
