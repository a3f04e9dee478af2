// Stand-in for My webMethods Server's task search query (com.webmethods.portal.service.task.TaskSearchQuery):
// terms that all must hold, optionally restricted to the inbox of one principal.
package com.webmethods.portal.service.task;

import java.util.ArrayList;
import java.util.List;

public class TaskSearchQuery
{
    private final List<TaskSearchQueryTerm> terms = new ArrayList<TaskSearchQueryTerm>();
    private String principalID;

    public TaskSearchQuery()
    {
    }

    /** A copy of another query (same term objects). */
    public TaskSearchQuery(TaskSearchQuery other)
    {
        if (other != null)
        {
            terms.addAll(other.terms);
            principalID = other.principalID;
        }
    }

    public void addQueryTerm(String[] fields, String operator, Object value)
    {
        terms.add(new TaskSearchQueryTerm(fields, operator, value));
    }

    public TaskSearchQueryTerm[] getTerms()
    {
        return terms.toArray(new TaskSearchQueryTerm[0]);
    }

    public void setTerms(TaskSearchQueryTerm[] newTerms)
    {
        terms.clear();
        if (newTerms != null)
        {
            for (TaskSearchQueryTerm term : newTerms)
            {
                terms.add(term);
            }
        }
    }

    /** The first term on the field, or null. */
    public TaskSearchQueryTerm findTerm(String field)
    {
        for (TaskSearchQueryTerm term : terms)
        {
            if (term.getFields() != null && term.getFields().length > 0 && field != null && field.equals(term.getFields()[0]))
            {
                return term;
            }
        }
        return null;
    }

    public void removeQueryTerm(TaskSearchQueryTerm term)
    {
        terms.remove(term);
    }

    /** Name, URI or database id of the principal whose inbox the search is limited to; null for none. */
    public String getPrincipalID()
    {
        return principalID;
    }

    public void setPrincipalID(String principalID)
    {
        this.principalID = principalID;
    }
}
