// Stand-in for the CAF serializable search query (com.webmethods.caf.faces.search.query.SerializableSearchQuery):
// refine fields kept as a search state string.
package com.webmethods.caf.faces.search.query;

import com.webmethods.caf.faces.data.dir.PrincipalModelList;
import com.webmethods.caf.faces.data.dir.UserModel;
import com.webmethods.caf.faces.data.object.DateRange;
import com.webmethods.caf.faces.data.task.impl.DynamicSearchQueryTerm;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The search state string is "refined=true&<key>=<value>&...", each value typed and URL-encoded: n (null),
 * s (text), d (DateRange), p (PrincipalModelList of principal ids), t (DynamicSearchQueryTerm), l (list).
 */
public class SerializableSearchQuery implements ISearchQuery, Serializable
{
    private static final long serialVersionUID = 1L;

    private final Map<String, Object> refineFields = new LinkedHashMap<String, Object>();

    public Map<String, Object> getRefineFields()
    {
        return refineFields;
    }

    public String toSearchStateString(SearchStateOptions options)
    {
        boolean refined = options == null || options.isRefinedSearch();
        StringBuilder state = new StringBuilder("refined=").append(refined);
        for (Map.Entry<String, Object> e : refined ? refineFields.entrySet() : new LinkedHashMap<String, Object>().entrySet())
        {
            state.append('&').append(enc(e.getKey())).append('=').append(encode(e.getValue()));
        }
        return state.toString();
    }

    public void populateFromSearchStateString(String state)
    {
        refineFields.clear();
        if (state == null || !state.startsWith("refined="))
        {
            return;
        }
        String[] parts = state.split("&");
        for (int i = 1; i < parts.length; i++)
        {
            int eq = parts[i].indexOf('=');
            try
            {
                refineFields.put(dec(parts[i].substring(0, eq)), decode(parts[i].substring(eq + 1)));
            }
            catch (RuntimeException e)
            {
                // an unreadable field is left out
            }
        }
    }

    private static String encode(Object value)
    {
        if (value == null)
        {
            return "n";
        }
        if (value instanceof DateRange)
        {
            DateRange range = (DateRange) value;
            return "d" + range.getFixedRange() + "," + enc(range.getRelativeRange() == null ? "" : range.getRelativeRange());
        }
        if (value instanceof PrincipalModelList)
        {
            PrincipalModelList list = (PrincipalModelList) value;
            StringBuilder text = new StringBuilder("p");
            for (int i = 0; i < list.size(); i++)
            {
                text.append(i == 0 ? "" : ",").append(enc(((UserModel) list.get(i)).getPrincipalID()));
            }
            return text.toString();
        }
        if (value instanceof DynamicSearchQueryTerm)
        {
            DynamicSearchQueryTerm term = (DynamicSearchQueryTerm) value;
            return "t" + enc(enc(term.getFieldName()) + "," + encode(term.getFieldValue()));
        }
        if (value instanceof Collection)
        {
            StringBuilder text = new StringBuilder("l");
            for (Object item : (Collection<?>) value)
            {
                text.append(text.length() == 1 ? "" : ",").append(enc(encode(item)));
            }
            return text.toString();
        }
        return "s" + enc(value.toString());
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static Object decode(String text)
    {
        String rest = text.isEmpty() ? "" : text.substring(1);
        switch (text.isEmpty() ? 'n' : text.charAt(0))
        {
            case 's':
                return dec(rest);
            case 'd':
                DateRange range = new DateRange();
                int comma = rest.indexOf(',');
                range.setFixedRange(Long.parseLong(rest.substring(0, comma)));
                range.setRelativeRange(dec(rest.substring(comma + 1)));
                return range;
            case 'p':
                ArrayList principals = new ArrayList();
                for (String id : rest.isEmpty() ? new String[0] : rest.split(","))
                {
                    UserModel user = new UserModel();
                    user.setPrincipalID(dec(id));
                    principals.add(user);
                }
                return new PrincipalModelList(principals);
            case 't':
                String inner = dec(rest);
                int split = inner.indexOf(',');
                DynamicSearchQueryTerm term = new DynamicSearchQueryTerm();
                term.setFieldName(dec(inner.substring(0, split)));
                term.setFieldValue(decode(inner.substring(split + 1)));
                return term;
            case 'l':
                List<Object> items = new ArrayList<Object>();
                for (String item : rest.isEmpty() ? new String[0] : rest.split(","))
                {
                    items.add(decode(dec(item)));
                }
                return items;
            default:
                return null;
        }
    }

    private static String enc(String text)
    {
        try
        {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String text)
    {
        try
        {
            return URLDecoder.decode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
