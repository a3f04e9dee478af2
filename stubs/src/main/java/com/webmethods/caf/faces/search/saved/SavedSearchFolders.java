// Stand-in for My webMethods Server's saved-search folders: the "folder.search.saved" tree of ThingService
// folders and saved search things, with the out-of-box folders and searches.
package com.webmethods.caf.faces.search.saved;

import com.webmethods.caf.faces.data.object.DateRange;
import com.webmethods.caf.faces.data.task.impl.DynamicSearchQueryTerm;
import com.webmethods.caf.faces.search.query.SearchStateOptions;
import com.webmethods.caf.faces.search.query.SerializableSearchQuery;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "folder.search.saved" tree: "Standard Task Inbox" (alias folder.search.saved.inbox), "Task List Management"
 * (alias folder.search.saved.tlm), "Collaboration Process Search" and "<task type> Saved Searches"; in each,
 * "Global Searches" holds the public searches and a folder named by a user's DN holds that user's. A saved search
 * is a thing named by its id with the properties "searchTerms" (the query state string) and "displayName".
 */
public class SavedSearchFolders
{
    public static final String ROOT_ALIAS = "folder.search.saved";
    public static final String GLOBAL_FOLDER = "Global Searches";

    private SavedSearchFolders()
    {
    }

    /** The root folder; installs the out-of-box folders and searches when missing. */
    public static synchronized ThingID root()
    {
        if (ThingService.getInstance().resolve(ROOT_ALIAS) == null)
        {
            install();
        }
        return ThingService.getInstance().resolve(ROOT_ALIAS);
    }

    /**
     * Loading method: installs the out-of-box folders and, in Standard Task Inbox / Global Searches, the default
     * searches "All My Tasks", "My Accepted Tasks" (accepted by anyone: "*"), "My Critical Tasks" (priority 1),
     * "New Tasks This Week" and "Tasks That Expire Today" (aliases saved.search.all.my.tasks,
     * saved.search.my.accepted.tasks, saved.search.my.critical.tasks, saved.search.new.tasks.this.week,
     * saved.search.tasks.expire.today); they are searched in the user's inbox. Existing things are kept.
     */
    public static synchronized void install()
    {
        ThingID root = aliased(ROOT_ALIAS, "Saved Searches", null);
        ThingID inbox = aliased("folder.search.saved.inbox", "Standard Task Inbox", root);
        aliased("folder.search.saved.tlm", "Task List Management", root);
        child(root, "Collaboration Process Search");
        ThingID global = child(inbox, GLOBAL_FOLDER);
        search(global, "saved.search.all.my.tasks", "All My Tasks", null, null);
        search(global, "saved.search.my.accepted.tasks", "My Accepted Tasks", "acceptedByList", "*");
        search(global, "saved.search.my.critical.tasks", "My Critical Tasks", "priority", "1");
        search(global, "saved.search.new.tasks.this.week", "New Tasks This Week", "createdDate", range("THIS_WEEK"));
        search(global, "saved.search.tasks.expire.today", "Tasks That Expire Today", "expireDate", range("THIS_DAY"));
    }

    /** The child folder with this name, made when missing. */
    public static synchronized ThingID child(IURI parent, String name)
    {
        for (Thing thing : ThingService.getInstance().children(parent))
        {
            if (name.equals(thing.getName()))
            {
                return thing.getID();
            }
        }
        return ThingService.getInstance().create(null, name, "folder", ThingService.getInstance().getThing(parent).getID())
            .getID();
    }

    /** The saved search thing with this id in a folder, or null. */
    public static Thing find(IURI folder, String id)
    {
        for (Thing thing : ThingService.getInstance().children(folder))
        {
            if (id != null && id.equals(thing.getName()))
            {
                return thing;
            }
        }
        return null;
    }

    private static ThingID aliased(String alias, String name, ThingID parent)
    {
        ThingID id = ThingService.getInstance().resolve(alias);
        if (id == null)
        {
            id = parent == null ? ThingService.getInstance().create(null, name, "folder", null).getID() : child(parent, name);
            ThingService.getInstance().setAliases(id, Collections.singletonList(alias));
        }
        return id;
    }

    private static void search(ThingID folder, String alias, String name, String field, Object value)
    {
        if (ThingService.getInstance().resolve(alias) != null)
        {
            return;
        }
        List<DynamicSearchQueryTerm> terms = new ArrayList<DynamicSearchQueryTerm>();
        if (field != null)
        {
            DynamicSearchQueryTerm term = new DynamicSearchQueryTerm();
            term.setFieldName(field);
            term.setFieldValue(value);
            terms.add(term);
        }
        SerializableSearchQuery query = new SerializableSearchQuery();
        query.getRefineFields().put("searchTerms", terms);
        SearchStateOptions options = new SearchStateOptions();
        options.setRefinedSearch(true);
        Thing thing = ThingService.getInstance().create(null, name, "wm_xt_savedsearch", folder);
        thing.getProperties().put("searchTerms", query.toSearchStateString(options));
        thing.getProperties().put("displayName", name);
        ThingService.getInstance().setAliases(thing.getID(), Collections.singletonList(alias));
    }

    private static DateRange range(String relative)
    {
        DateRange range = new DateRange();
        range.setRelativeRange(relative);
        return range;
    }
}
