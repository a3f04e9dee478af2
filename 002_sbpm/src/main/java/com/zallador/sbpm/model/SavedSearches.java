/*
 * JAXB root element wrapping a collection of SavedSearch items; the collection stays null until
 * setSavedSearches is called.
 */
package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SavedSearches
{
    private Collection<SavedSearch> SavedSearches;

    public SavedSearches()
    {
    }

    public Collection<SavedSearch> getSavedSearches()
    {
        return SavedSearches;
    }

    public void setSavedSearches(Collection<SavedSearch> SavedSearches)
    {
        this.SavedSearches = SavedSearches;
    }
}
