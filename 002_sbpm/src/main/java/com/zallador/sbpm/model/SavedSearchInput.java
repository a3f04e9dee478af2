/*
 * Mutable bean for one saved search exchanged with the UI: its identity, labels, a global flag,
 * where the request came from and its list of terms. Fields are stored as given and never checked.
 */
package com.zallador.sbpm.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A saved search as the UI sends and receives it.
 */
@XmlRootElement
public class SavedSearchInput
{
    private String ID;

    private String displayName;

    private String description;

    /**
     * A primitive boolean, so a search read without this flag comes out as not global.
     */
    private boolean global;

    private String requestFrom;

    /**
     * Each entry is a SavedSearchTerm. The list is null until set, not empty.
     */
    private List<SavedSearchTerm> searchTerms;

    public String getID()
    {
        return ID;
    }

    public void setID(String ID)
    {
        this.ID = ID;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public boolean isGlobal()
    {
        return global;
    }

    public void setGlobal(boolean global)
    {
        this.global = global;
    }

    public String getRequestFrom()
    {
        return requestFrom;
    }

    public void setRequestFrom(String requestFrom)
    {
        this.requestFrom = requestFrom;
    }

    public List<SavedSearchTerm> getSearchTerms()
    {
        return searchTerms;
    }

    public void setSearchTerms(List<SavedSearchTerm> searchTerms)
    {
        this.searchTerms = searchTerms;
    }

}
