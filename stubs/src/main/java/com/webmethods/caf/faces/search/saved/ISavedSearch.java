// Stand-in for the CAF saved search (com.webmethods.caf.faces.search.saved.ISavedSearch).
package com.webmethods.caf.faces.search.saved;

public interface ISavedSearch
{
    String getDescription();

    void setDescription(String description);

    String getDisplayName();

    void setDisplayName(String displayName);

    String getID();

    void setID(String id);

    /** The search state string of the saved query (see SerializableSearchQuery). */
    String getQueryStateString();

    void setQueryStateString(String queryStateString);

    boolean isPublic();

    void setPublic(boolean isPublic);
}
