// Stand-in for the CAF saved-search provider over stored things
// (com.webmethods.caf.faces.search.saved.DboSavedSearchProvider).
package com.webmethods.caf.faces.search.saved;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.caf.faces.search.query.ISearchQueryFactory;
import com.webmethods.portal.system.IURI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved searches of one folder of the SavedSearchFolders tree; public ones in its "Global Searches" folder,
 * private ones in the folder named by the user's DN.
 */
public class DboSavedSearchProvider implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final int rootFolderID;

    /** The saved searches of a folder. */
    public DboSavedSearchProvider(ISearchQueryFactory searchQueryFactory, IThingID rootFolder)
    {
        if (rootFolder == null || ThingService.getInstance().getThing(rootFolder) == null)
        {
            throw new PortalException("No saved search folder: " + rootFolder);
        }
        this.rootFolderID = rootFolder.getDbID();
    }

    /** The saved searches of the folder with this name under "folder.search.saved" (made when missing). */
    public DboSavedSearchProvider(ISearchQueryFactory searchQueryFactory, String rootSearchFolderName)
    {
        this(searchQueryFactory, SavedSearchFolders.child(SavedSearchFolders.root(), rootSearchFolderName));
    }

    /** The public searches, then the principal's private ones. */
    public ISavedSearch[] getSavedSearches(IURI principal)
    {
        List<ISavedSearch> searches = new ArrayList<ISavedSearch>();
        for (Thing thing : ThingService.getInstance().children(folder(null)))
        {
            searches.add(convertDboToSavedSearch(thing.getID(), true));
        }
        for (Thing thing : principal == null ? new ArrayList<Thing>() : ThingService.getInstance().children(folder(principal)))
        {
            searches.add(convertDboToSavedSearch(thing.getID(), false));
        }
        return searches.toArray(new ISavedSearch[0]);
    }

    /** Stores a new search (public or the principal's); PortalException when one with its id is there already. */
    public void saveSearch(ISavedSearch search, IURI principal)
    {
        ThingID folder = folder(search.isPublic() ? null : principal);
        if (SavedSearchFolders.find(folder, search.getID()) != null)
        {
            throw new PortalException("Saved search exists: " + search.getID());
        }
        write(ThingService.getInstance().create(null, search.getID(), "wm_xt_savedsearch", folder), search);
    }

    /** Replaces the search with this id (the principal's or a public one), moving it if its public flag changed. */
    public void updateSavedSearch(String id, ISavedSearch search, IURI principal)
    {
        Thing thing = existing(id, principal);
        thing.setParent(folder(search.isPublic() ? null : principal));
        write(thing, search);
    }

    /** Deletes the search with this id (the principal's or a public one). */
    public void deleteSavedSearch(String id, IURI principal)
    {
        ThingService.getInstance().delete(existing(id, principal).getID());
    }

    /** The saved search stored in a thing. */
    protected ISavedSearch convertDboToSavedSearch(IThingID dboThingID, boolean globalSearch) throws PortalException
    {
        Thing thing = ThingService.getInstance().getThing(dboThingID);
        ISavedSearch search = new SavedSearch();
        search.setID(thing.getName());
        Object displayName = thing.getProperties().get("displayName");
        search.setDisplayName(displayName == null ? thing.getName() : displayName.toString());
        search.setDescription(thing.getDescription());
        search.setPublic(globalSearch);
        search.setQueryStateString((String) thing.getProperties().get("searchTerms"));
        return search;
    }

    private Thing existing(String id, IURI principal)
    {
        Thing thing = principal == null ? null : SavedSearchFolders.find(folder(principal), id);
        thing = thing != null ? thing : SavedSearchFolders.find(folder(null), id);
        if (thing == null)
        {
            throw new PortalException("No saved search: " + id);
        }
        return thing;
    }

    /** The public folder (principal null) or the principal's private folder. */
    private ThingID folder(IURI principal)
    {
        IURI root = ThingService.getInstance().getThingIDFromDbID(rootFolderID);
        if (root == null)
        {
            throw new PortalException("Saved search folder was deleted: " + rootFolderID);
        }
        if (principal == null)
        {
            return SavedSearchFolders.child(root, SavedSearchFolders.GLOBAL_FOLDER);
        }
        Integer user = TaskHelper.dbID(principal);
        IThingID userID = user == null ? null : ThingService.getInstance().getThingIDFromDbID(user.intValue());
        String dn = userID == null ? null : DirectoryStore.getInstance().dn(userID);
        return SavedSearchFolders.child(root, dn != null ? dn : principal.toString());
    }

    private static void write(Thing thing, ISavedSearch search)
    {
        thing.setName(search.getID());
        thing.setDescription(search.getDescription());
        thing.getProperties().put("displayName", search.getDisplayName() == null ? search.getID() : search.getDisplayName());
        thing.getProperties().put("searchTerms", search.getQueryStateString());
        thing.setModified(null);
    }
}
