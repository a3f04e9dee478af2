// Stand-in for My webMethods Server's task search: evaluates a TaskSearchQuery over the in-memory task engine.
package com.webmethods.portal.service.task.impl;

import com.webmethods.caf.faces.data.dir.PrincipalModelList;
import com.webmethods.caf.faces.data.dir.UserModel;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.task.TaskSearchQuery;
import com.webmethods.portal.service.task.TaskSearchQueryTerm;
import com.webmethods.portal.service.task.TaskSearchQueryV2;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Fields are task fields (taskID, name, description, status, priority, customTaskID, taskTypeID, parentTaskID,
 * processInstanceID, collaborationProcessID, dates, principal lists, ...) or business-data fields; a field may be
 * written plain, as "#{currentTask.taskInfo.x}" or as "#{currentTask.taskData.x}" (business data first); "FTS" is a
 * full-text term. All terms must hold; the fields of one term are alternatives.
 */
public class TaskSearch
{
    private TaskSearch()
    {
    }

    /**
     * The tasks matching a query, sorted and capped by its maxResults but not paged. A principal (or the query's
     * principal id) limits them to the tasks assigned to, accepted by or delegated to that principal or its groups
     * and roles. Unless the query shows non-active tasks or has a "status" term, only active tasks are found.
     */
    public static List<TaskRecord> find(IURI principal, TaskSearchQuery query)
    {
        Set<Integer> inbox = principal == null ? null : TaskHelper.principalKeys(principal);
        Set<Integer> queryInbox = null;
        if (query.getPrincipalID() != null && !query.getPrincipalID().isEmpty())
        {
            IURI queryPrincipal = TaskHelper.lookupPrincipal(query.getPrincipalID());
            queryInbox = queryPrincipal == null ? Collections.<Integer>emptySet() : TaskHelper.principalKeys(queryPrincipal);
        }
        boolean activeOnly = !(query instanceof TaskSearchQueryV2 && ((TaskSearchQueryV2) query).isShowNonActiveTasks())
            && !hasStatusTerm(query);
        List<TaskRecord> result = new ArrayList<TaskRecord>();
        for (TaskRecord task : TaskEngine.getInstance().getTasks())
        {
            if ((inbox == null || involves(task, inbox)) && (queryInbox == null || involves(task, queryInbox))
                && (!activeOnly || TaskHelper.isActiveStatus(task.getStatus())) && matches(task, query.getTerms()))
            {
                result.add(task);
            }
        }
        sort(result, query);
        int max = query instanceof TaskSearchQueryV2 ? ((TaskSearchQueryV2) query).getMaxResults() : 0;
        return max > 0 && result.size() > max ? new ArrayList<TaskRecord>(result.subList(0, max)) : result;
    }

    /** The [fromIndex, toIndex) page of the results of a TaskSearchQueryV2 (toIndex 0 or less: to the end). */
    public static <T> List<T> page(List<T> all, TaskSearchQuery query)
    {
        if (!(query instanceof TaskSearchQueryV2))
        {
            return all;
        }
        TaskSearchQueryV2 v2 = (TaskSearchQueryV2) query;
        int from = Math.max(0, v2.getFromIndex());
        int to = v2.getToIndex() <= 0 ? all.size() : Math.min(all.size(), v2.getToIndex());
        return from >= to ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, to));
    }

    /** Whether the principal keys include an assignee, acceptor or delegate of the task. */
    public static boolean involves(TaskRecord task, Set<Integer> keys)
    {
        List<IURI> people = new ArrayList<IURI>(task.getAssignedToList());
        people.addAll(task.getAcceptedByList());
        people.addAll(task.getDelegatedToList());
        for (IURI person : people)
        {
            if (keys.contains(TaskHelper.dbID(person)))
            {
                return true;
            }
        }
        return false;
    }

    /** The value of a field of a task (see the class comment). */
    public static Object fieldValue(TaskRecord task, String rawField)
    {
        String field = name(rawField);
        if (rawField.contains("taskData.") && task.getBusinessData().containsKey(field))
        {
            return task.getBusinessData().get(field);
        }
        if ("taskID".equalsIgnoreCase(field) || "id".equals(field))
        {
            return TaskHelper.dbID(task.getURI());
        }
        if ("taskName".equals(field))
        {
            return task.getName();
        }
        if ("taskTypeID".equals(field))
        {
            return task.getDefinition().getTaskTypeID();
        }
        if ("taskDefinitionURI".equals(field))
        {
            return task.getTaskDefinitionURI().toString();
        }
        if ("versionNumber".equals(field))
        {
            return task.getVersionNumber();
        }
        if ("childTaskCount".equals(field))
        {
            return task.getChildTaskCount();
        }
        return task.fields().containsKey(field) ? task.fields().get(field) : task.getBusinessData().get(field);
    }

    private static String name(String rawField)
    {
        String field = rawField.trim();
        if (field.startsWith("#{") && field.endsWith("}"))
        {
            field = field.substring(2, field.length() - 1);
        }
        for (String prefix : new String[] { "currentTask.", "taskData.", "taskInfo." })
        {
            if (field.startsWith(prefix))
            {
                field = field.substring(prefix.length());
            }
        }
        return field;
    }

    private static boolean hasStatusTerm(TaskSearchQuery query)
    {
        for (TaskSearchQueryTerm term : query.getTerms())
        {
            for (String field : term.getFields() == null ? new String[0] : term.getFields())
            {
                if (field != null && "status".equals(name(field)))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matches(TaskRecord task, TaskSearchQueryTerm[] terms)
    {
        for (TaskSearchQueryTerm term : terms)
        {
            if (!matches(task, term))
            {
                return false;
            }
        }
        return true;
    }

    private static boolean matches(TaskRecord task, TaskSearchQueryTerm term)
    {
        String[] fields = term.getFields();
        if (fields == null || fields.length == 0)
        {
            return true;
        }
        String op = term.getOperator() == null ? "=" : term.getOperator().trim().toLowerCase();
        if ("and".equals(op) || "or".equals(op))
        {
            return true;
        }
        for (String field : fields)
        {
            if (field != null && matches(task, field, op, term.getValue()))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(TaskRecord task, String field, String op, Object value)
    {
        boolean status = "status".equals(name(field));
        List<Object> candidates = candidates(value, status);
        if ("FTS".equalsIgnoreCase(name(field)))
        {
            return fullText(task, candidates);
        }
        Object fieldValue = fieldValue(task, field);
        if (value instanceof Date[] && "=".equals(op))
        {
            op = "between";
        }
        if ("is null".equals(op) || "is empty".equals(op))
        {
            return empty(fieldValue);
        }
        if ("is not null".equals(op) || "is not empty".equals(op))
        {
            return !empty(fieldValue);
        }
        if ("<>".equals(op) || "!=".equals(op) || op.startsWith("not "))
        {
            String positive = op.startsWith("not ") ? op.substring(4) : "=";
            return candidates.isEmpty() ? !empty(fieldValue) : !anyMatch(fieldValue, candidates, positive);
        }
        if ("between".equals(op))
        {
            return candidates.size() >= 2 && !empty(fieldValue) && compare(fieldValue, candidates.get(0)) >= 0
                && compare(fieldValue, candidates.get(candidates.size() - 1)) <= 0;
        }
        if (op.startsWith("<") || op.startsWith(">"))
        {
            if (candidates.isEmpty() || empty(fieldValue))
            {
                return false;
            }
            int c = compare(fieldValue, candidates.get(0));
            return "<".equals(op) ? c < 0 : "<=".equals(op) ? c <= 0 : ">".equals(op) ? c > 0 : c >= 0;
        }
        return candidates.isEmpty() ? empty(fieldValue) : anyMatch(fieldValue, candidates, op);
    }

    /** The values of a term: array, collection and principal list items; status names become codes. */
    private static List<Object> candidates(Object value, boolean status)
    {
        List<Object> result = new ArrayList<Object>();
        for (Object item : TaskRecord.items(value))
        {
            if (item instanceof PrincipalModelList)
            {
                PrincipalModelList list = (PrincipalModelList) item;
                for (int i = 0; i < list.size(); i++)
                {
                    result.add(((UserModel) list.get(i)).getPrincipalID());
                }
            }
            else if (status && !(item instanceof Number))
            {
                try
                {
                    result.add(TaskHelper.getIntStatus(item.toString()));
                }
                catch (RuntimeException e)
                {
                    result.add(Integer.MIN_VALUE);
                }
            }
            else if (item != null)
            {
                result.add(item);
            }
        }
        return result;
    }

    private static boolean fullText(TaskRecord task, List<Object> candidates)
    {
        String keyword = candidates.isEmpty() ? "" : candidates.get(0).toString().replace("*", "").trim().toLowerCase();
        List<Object> texts = new ArrayList<Object>(task.getBusinessData().values());
        texts.add(task.getName());
        texts.add(task.getDescription());
        texts.add(task.getCustomTaskID());
        for (Object text : texts)
        {
            if (text != null && text.toString().toLowerCase().contains(keyword))
            {
                return true;
            }
        }
        return keyword.isEmpty();
    }

    private static boolean empty(Object value)
    {
        return value == null || "".equals(value) || value instanceof Collection && ((Collection<?>) value).isEmpty();
    }

    private static boolean anyMatch(Object fieldValue, List<Object> candidates, String op)
    {
        Collection<?> values = fieldValue instanceof Collection ? (Collection<?>) fieldValue
            : Collections.singletonList(fieldValue);
        for (Object value : values)
        {
            for (Object candidate : candidates)
            {
                if (value != null && matchOne(value, candidate, op))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean matchOne(Object value, Object candidate, String op)
    {
        if (value instanceof IURI)
        {
            return TaskHelper.principalMatches((IURI) value, candidate)
                || !"=".equals(op) && !"in".equals(op) && text(TaskHelper.principalName((IURI) value), candidate, op);
        }
        if (value instanceof Date)
        {
            Long millis = millis(candidate);
            return millis != null && millis == ((Date) value).getTime();
        }
        if (value instanceof Number)
        {
            Double number = number(candidate);
            return number != null && number == ((Number) value).doubleValue();
        }
        return text(String.valueOf(value), candidate, op);
    }

    private static boolean text(String value, Object candidate, String op)
    {
        String c = String.valueOf(candidate);
        if ("contains".equals(op))
        {
            return value.toLowerCase().contains(c.toLowerCase());
        }
        if ("like".equals(op))
        {
            StringBuilder regex = new StringBuilder();
            for (char ch : c.toCharArray())
            {
                regex.append(ch == '*' || ch == '%' ? ".*"
                    : ch == '?' || ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
            }
            return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
        }
        return value.equalsIgnoreCase(c);
    }

    private static int compare(Object value, Object candidate)
    {
        Object v = sortKey(value);
        if (v instanceof Long)
        {
            Long millis = millis(candidate);
            return millis == null ? String.valueOf(v).compareTo(String.valueOf(candidate)) : Long.compare((Long) v, millis);
        }
        if (v instanceof Number)
        {
            Double number = number(candidate);
            if (number != null)
            {
                return Double.compare(((Number) v).doubleValue(), number);
            }
        }
        return String.valueOf(v).compareToIgnoreCase(String.valueOf(candidate));
    }

    /** Dates become Long milliseconds, principals their names, lists their first item. */
    private static Object sortKey(Object value)
    {
        if (value instanceof Collection)
        {
            value = ((Collection<?>) value).isEmpty() ? null : ((Collection<?>) value).iterator().next();
        }
        if (value instanceof IURI)
        {
            return TaskHelper.principalName((IURI) value);
        }
        if (value instanceof Date)
        {
            return ((Date) value).getTime();
        }
        return value instanceof Long ? Double.valueOf((Long) value) : value;
    }

    private static Long millis(Object value)
    {
        if (value instanceof Date)
        {
            return ((Date) value).getTime();
        }
        if (value instanceof Number)
        {
            return ((Number) value).longValue();
        }
        String text = value == null ? "" : value.toString().trim();
        return text.matches("-?\\d+") ? Long.valueOf(text) : null;
    }

    private static Double number(Object value)
    {
        if (value instanceof Number)
        {
            return ((Number) value).doubleValue();
        }
        try
        {
            return value == null ? null : Double.valueOf(value.toString().trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    private static void sort(List<TaskRecord> tasks, TaskSearchQuery query)
    {
        TaskSearchQueryV2 v2 = query instanceof TaskSearchQueryV2 ? (TaskSearchQueryV2) query : null;
        final String sortBy = v2 == null || v2.getSortBy() == null || v2.getSortBy().isEmpty() ? "taskID" : v2.getSortBy();
        final int sign = v2 != null && "desc".equalsIgnoreCase(v2.getSortOrder()) ? -1 : 1;
        Collections.sort(tasks, new Comparator<TaskRecord>()
        {
            public int compare(TaskRecord a, TaskRecord b)
            {
                Object x = sortKey(fieldValue(a, sortBy));
                Object y = sortKey(fieldValue(b, sortBy));
                int c = x == null ? (y == null ? 0 : -1) : y == null ? 1
                    : x instanceof Number && y instanceof Number
                        ? Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue())
                        : String.valueOf(x).compareToIgnoreCase(String.valueOf(y));
                if (c == 0)
                {
                    c = Integer.compare((Integer) fieldValue(a, "taskID"), (Integer) fieldValue(b, "taskID"));
                }
                return sign * c;
            }
        });
    }
}
