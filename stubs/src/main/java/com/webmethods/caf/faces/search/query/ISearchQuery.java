// Stand-in for the CAF search query (com.webmethods.caf.faces.search.query.ISearchQuery): refine fields that
// round-trip through a search state string.
package com.webmethods.caf.faces.search.query;

import java.util.Map;

public interface ISearchQuery
{
    /** The refine fields, read and written in place. */
    Map<String, Object> getRefineFields();

    /** Replaces the refine fields with those of a search state string (null or unreadable text: none). */
    void populateFromSearchStateString(String state);

    String toSearchStateString(SearchStateOptions options);
}
