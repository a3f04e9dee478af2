// Stand-in for the CAF saved-search item (returned by TaskSavedSearchContentProvider.getSavedSearchItem()):
// the stored search's database id and aliases.
package com.webmethods.caf.faces.data.task;

public class SavedSearchItem
{
    private final String itemID;
    private final String[] aliases;

    public SavedSearchItem(String itemID, String[] aliases)
    {
        this.itemID = itemID;
        this.aliases = aliases;
    }

    public String[] getAliases()
    {
        return aliases;
    }

    public String getItemID()
    {
        return itemID;
    }
}
