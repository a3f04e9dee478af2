// Stand-in for the CAF saved search bean (com.webmethods.caf.faces.search.saved.SavedSearch).
package com.webmethods.caf.faces.search.saved;

import java.io.Serializable;

public class SavedSearch implements ISavedSearch, Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String displayName;
    private String description;
    private String queryStateString;
    private boolean isPublic;

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getID()
    {
        return id;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    public String getQueryStateString()
    {
        return queryStateString;
    }

    public void setQueryStateString(String queryStateString)
    {
        this.queryStateString = queryStateString;
    }

    public boolean isPublic()
    {
        return isPublic;
    }

    public void setPublic(boolean isPublic)
    {
        this.isPublic = isPublic;
    }
}
