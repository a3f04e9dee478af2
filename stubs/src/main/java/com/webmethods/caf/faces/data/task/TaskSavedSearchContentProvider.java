// Stand-in for the CAF saved task search (com.webmethods.caf.faces.data.task.TaskSavedSearchContentProvider):
// a saved search thing as a TaskSearchQuery, with the count of matching tasks of the in-memory task engine.
package com.webmethods.caf.faces.data.task;

import com.webmethods.caf.faces.data.dir.PrincipalModelList;
import com.webmethods.caf.faces.data.dir.UserModel;
import com.webmethods.caf.faces.data.object.DateRange;
import com.webmethods.caf.faces.data.task.impl.DynamicSearchQueryTerm;
import com.webmethods.caf.faces.search.query.SerializableSearchQuery;
import com.webmethods.caf.faces.search.saved.ISavedSearch;
import com.webmethods.caf.faces.search.saved.SavedSearch;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.service.task.TaskSearchQuery;
import com.webmethods.portal.service.task.impl.TaskSearch;
import com.webmethods.portal.system.IURI;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Loads a saved search thing (see SavedSearchFolders), turns its refine fields into a TaskSearchQuery and counts
 * the matching tasks of the in-memory task engine. Refine field values become terms: a text "=" (with * or % "like";
 * "*" alone "is not empty"), a DateRange "between" two dates, a PrincipalModelList "=" any of its principals,
 * a list "in"; "searchTerms" holds a list of DynamicSearchQueryTerm.
 */
public class TaskSavedSearchContentProvider
{
    private static final String[] UNITS = { "DAY", "WEEK", "MONTH", "YEAR" };
    private static final int[] FIELDS = { Calendar.DAY_OF_YEAR, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.YEAR };

    private ISavedSearch savedSearch;
    private SavedSearchItem savedSearchItem;
    private TaskSearchQuery searchQuery;
    private UserModel userModel;
    private long totalCount;

    /** Loads the saved search with this database id, alias or URI text; PortalException when there is none. */
    public void setSavedSearchID(String id)
    {
        ThingID thingID = ThingService.getInstance().resolve(id);
        Thing thing = thingID == null ? null : ThingService.getInstance().getThing(thingID);
        if (thing == null)
        {
            throw new PortalException("No saved search: " + id);
        }
        String state = (String) thing.getProperties().get("searchTerms");
        Object displayName = thing.getProperties().get("displayName");
        savedSearch = new SavedSearch();
        savedSearch.setID(thing.getName());
        savedSearch.setDisplayName(displayName == null ? thing.getName() : displayName.toString());
        savedSearch.setDescription(thing.getDescription());
        savedSearch.setQueryStateString(state);
        savedSearchItem = new SavedSearchItem(String.valueOf(thing.getDbID()), thing.getAliases().toArray(new String[0]));
        SerializableSearchQuery query = new SerializableSearchQuery();
        query.populateFromSearchStateString(state);
        searchQuery = new TaskSearchQuery();
        for (Map.Entry<String, Object> field : query.getRefineFields().entrySet())
        {
            if ("searchTerms".equals(field.getKey()) && field.getValue() instanceof List)
            {
                for (Object term : (List<?>) field.getValue())
                {
                    DynamicSearchQueryTerm dynamic = (DynamicSearchQueryTerm) term;
                    addTerm(dynamic.getFieldName(), dynamic.getFieldValue());
                }
            }
            else
            {
                addTerm(field.getKey(), field.getValue());
            }
        }
    }

    public ISavedSearch getSavedSearch()
    {
        return savedSearch;
    }

    public SavedSearchItem getSavedSearchItem()
    {
        return savedSearchItem;
    }

    /** The query (the same object each call; changes to it count in refreshTotalCount). */
    public TaskSearchQuery getSearchQuery()
    {
        return searchQuery;
    }

    /** Makes the search one of this user's inbox. */
    public void setUserModel(UserModel userModel)
    {
        this.userModel = userModel;
    }

    /** Counts the matching tasks: in the user model's (or else the query principal's) inbox, or all. */
    public void refreshTotalCount(boolean includeBusinessData)
    {
        IURI principal = userModel == null ? null : TaskHelper.lookupPrincipal(userModel.getPrincipalID());
        if (userModel != null && principal == null)
        {
            throw new PortalException("Unknown principal: " + userModel.getPrincipalID());
        }
        totalCount = TaskSearch.find(principal, searchQuery).size();
    }

    public long getTotalCount()
    {
        return totalCount;
    }

    private void addTerm(String field, Object value)
    {
        String[] fields = { field };
        if (value instanceof DateRange)
        {
            Date[] range = dates((DateRange) value);
            if (range != null)
            {
                searchQuery.addQueryTerm(fields, "between", range);
            }
        }
        else if (value instanceof PrincipalModelList)
        {
            if (((PrincipalModelList) value).size() > 0)
            {
                searchQuery.addQueryTerm(fields, "=", value);
            }
        }
        else if (value instanceof List)
        {
            searchQuery.addQueryTerm(fields, "in", ((List<?>) value).toArray());
        }
        else if (value != null && !"".equals(value))
        {
            String text = value.toString();
            searchQuery.addQueryTerm(fields, "*".equals(text) ? "is not empty"
                : text.contains("*") || text.contains("%") ? "like" : "=", text);
        }
    }

    /** [start, end] of a date range: the fixed span back from now, or THIS_/PREVIOUS_/NEXT_ DAY/WEEK/MONTH/YEAR. */
    private static Date[] dates(DateRange range)
    {
        long now = System.currentTimeMillis();
        if (range.getFixedRange() > 0)
        {
            return new Date[] { new Date(now - range.getFixedRange()), new Date(now) };
        }
        String relative = range.getRelativeRange() == null ? "" : range.getRelativeRange().toUpperCase();
        int offset = relative.startsWith("PREVIOUS_") ? -1 : relative.startsWith("NEXT_") ? 1 : 0;
        for (int i = 0; i < UNITS.length; i++)
        {
            if (relative.endsWith("_" + UNITS[i]) || "TODAY".equals(relative) && i == 0)
            {
                Calendar start = Calendar.getInstance();
                start.set(Calendar.HOUR_OF_DAY, 0);
                start.set(Calendar.MINUTE, 0);
                start.set(Calendar.SECOND, 0);
                start.set(Calendar.MILLISECOND, 0);
                if (i == 1)
                {
                    start.set(Calendar.DAY_OF_WEEK, start.getFirstDayOfWeek());
                }
                else if (i == 2)
                {
                    start.set(Calendar.DAY_OF_MONTH, 1);
                }
                else if (i == 3)
                {
                    start.set(Calendar.DAY_OF_YEAR, 1);
                }
                start.add(FIELDS[i], offset);
                Calendar end = (Calendar) start.clone();
                end.add(FIELDS[i], 1);
                end.add(Calendar.MILLISECOND, -1);
                return new Date[] { start.getTime(), end.getTime() };
            }
        }
        return null;
    }
}
