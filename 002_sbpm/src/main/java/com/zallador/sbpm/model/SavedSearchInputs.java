/*
 * Wraps a list of SavedSearchInput values behind one getter and setter. The list starts null and
 * is kept by reference.
 */
package com.zallador.sbpm.model;

import java.util.List;

public class SavedSearchInputs
{
    private List<SavedSearchInput> savedSearchInput;

    /**
     * @return the savedSearchInput
     */
    public List<SavedSearchInput> getSavedSearchInput()
    {
        return savedSearchInput;
    }

    /**
     * @param savedSearchInput the savedSearchInput to set
     */
    public void setSavedSearchInput(List<SavedSearchInput> savedSearchInput)
    {
        this.savedSearchInput = savedSearchInput;
    }

}
