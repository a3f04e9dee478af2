// Stand-in for My webMethods Server's paged task search query (com.webmethods.portal.service.task.TaskSearchQueryV2):
// terms plus sort field/order, [fromIndex, toIndex) paging, a result cap and whether non-active tasks show.
package com.webmethods.portal.service.task;

public class TaskSearchQueryV2 extends TaskSearchQuery
{
    private int fromIndex;
    private int toIndex = -1;
    private int maxResults;
    private String sortBy;
    private String sortOrder = "asc";
    private String searchEngineType = IndexEngineType.DATABASE.toString();
    private boolean showNonActiveTasks;

    public TaskSearchQueryV2()
    {
    }

    public TaskSearchQueryV2(TaskSearchQuery other)
    {
        super(other);
        if (other instanceof TaskSearchQueryV2)
        {
            TaskSearchQueryV2 v2 = (TaskSearchQueryV2) other;
            fromIndex = v2.fromIndex;
            toIndex = v2.toIndex;
            maxResults = v2.maxResults;
            sortBy = v2.sortBy;
            sortOrder = v2.sortOrder;
            searchEngineType = v2.searchEngineType;
            showNonActiveTasks = v2.showNonActiveTasks;
        }
    }

    public int getFromIndex()
    {
        return fromIndex;
    }

    /** First result (0-based). */
    public void setFromIndex(int fromIndex)
    {
        this.fromIndex = fromIndex;
    }

    public int getToIndex()
    {
        return toIndex;
    }

    /** End of the page (0-based, exclusive); 0 or less for no end. */
    public void setToIndex(int toIndex)
    {
        this.toIndex = toIndex;
    }

    public int getMaxResults()
    {
        return maxResults;
    }

    /** Most results counted and returned; 0 or less for no cap. */
    public void setMaxResults(int maxResults)
    {
        this.maxResults = maxResults;
    }

    public String getSortBy()
    {
        return sortBy;
    }

    public void setSortBy(String sortBy)
    {
        this.sortBy = sortBy;
    }

    public String getSortOrder()
    {
        return sortOrder;
    }

    /** "asc" or "desc". */
    public void setSortOrder(String sortOrder)
    {
        this.sortOrder = sortOrder;
    }

    public String getSearchEngineType()
    {
        return searchEngineType;
    }

    public void setSearchEngineType(String searchEngineType)
    {
        this.searchEngineType = searchEngineType;
    }

    public boolean isShowNonActiveTasks()
    {
        return showNonActiveTasks;
    }

    /** When false (the default) and no term is on "status", only active tasks are found. */
    public void setShowNonActiveTasks(boolean showNonActiveTasks)
    {
        this.showNonActiveTasks = showNonActiveTasks;
    }
}
