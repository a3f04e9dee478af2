// Stand-in for a remote task engine: the Business Console's own resources on another MWS (/rest/bc/...) or on IS
// (/bc/...).
package standin.is;

import standin.Json;
import standin.is.IntegrationServer.Reply;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Products, task types, per-user task-type permissions, tasks with their comments, task tags and endorsed experts
 * that a run put in. Both prefixes serve the same resources; only taskTypePermission answers differently: plain
 * true/false under /rest/bc, {"permission":"true"} under /bc. Comment containers are listed newest comment first,
 * comments newest first; a count &lt;= 0 means no limit.
 */
final class TaskEngine
{
    private final Map<String, Map<String, Object>> products = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> taskTypes = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, List<String>> collaboration = new LinkedHashMap<String, List<String>>();
    private final Map<String, Set<String>> grants = new LinkedHashMap<String, Set<String>>();
    private final Map<String, Map<String, Object>> tasks = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, List<Map<String, Object>>> comments =
            new LinkedHashMap<String, List<Map<String, Object>>>();
    private final Map<String, List<String>> tags = new LinkedHashMap<String, List<String>>();
    private final Map<String, Long> keywordIds = new LinkedHashMap<String, Long>();
    private final List<Map<String, Object>> experts = new ArrayList<Map<String, Object>>();
    private long nextCommentId = 1;

    TaskEngine()
    {
        addProduct("TaskEngineRuntime", "TER", "10.15");
    }

    void addProduct(String name, String code, String version)
    {
        products.put(name, Json.object("code", code, "name", name, "version", version));
    }

    void removeProduct(String name)
    {
        products.remove(name);
    }

    void addTaskType(String id, String name, String appName, String description, List<String> collaborationIds)
    {
        require(id, "taskTypeId");
        taskTypes.put(id, Json.object("taskTypeName", name, "taskTypeID", id, "taskAppName", appName,
                "processTask", false, "taskViewPortletName", "/portlet/" + appName + "___" + name + "view",
                "pinned", false, "enabled", true, "collaborationEnabled", !collaborationIds.isEmpty(),
                "taskStartPortletDefined", false, "description", description));
        collaboration.put(id, new ArrayList<String>(collaborationIds));
    }

    void grant(String user, String taskTypeId)
    {
        Set<String> set = grants.get(user);
        if (set == null)
        {
            set = new HashSet<String>();
            grants.put(user, set);
        }
        set.add(taskTypeId);
    }

    void addTask(String taskId, String taskTypeId, String name, String processModelId)
    {
        require(taskId, "taskId");
        if (!taskTypes.containsKey(taskTypeId))
        {
            throw new IllegalArgumentException("no task type " + taskTypeId);
        }
        tasks.put(taskId, Json.object("id", taskId, "typeId", taskTypeId, "name", name,
                "processModelId", processModelId));
    }

    String addComment(String taskId, String user, String text, long time)
    {
        if (!tasks.containsKey(taskId))
        {
            throw new IllegalArgumentException("no task " + taskId);
        }
        require(user, "user");
        require(text, "text");
        String id = String.valueOf(nextCommentId++);
        List<Map<String, Object>> list = comments.get(taskId);
        if (list == null)
        {
            list = new ArrayList<Map<String, Object>>();
            comments.put(taskId, list);
        }
        list.add(Json.object("id", id, "text", text, "userID", user, "time", time));
        return id;
    }

    List<Map<String, Object>> comments(String taskId)
    {
        List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> comment : newest(taskId, 0))
        {
            copy.add(new LinkedHashMap<String, Object>(comment));
        }
        return copy;
    }

    void tagTask(String taskId, String... names)
    {
        List<String> list = tags.get(taskId);
        if (list == null)
        {
            list = new ArrayList<String>();
            tags.put(taskId, list);
        }
        for (String name : names)
        {
            keyword(name);
            if (!list.contains(name))
            {
                list.add(name);
            }
        }
    }

    void addExpert(String tag, String userId, String displayName, String location, double rating)
    {
        require(userId, "userId");
        keyword(tag);
        experts.add(Json.object("tag", tag, "userId", userId, "displayName", displayName, "location", location,
                "rating", rating));
    }

    /** segs: the path after /rest/bc (rest) or /bc. */
    Reply handle(String method, boolean rest, List<String> segs, String body, String user)
    {
        String path = join(segs);
        boolean get = method.equals("GET");
        if (get && path.equals("productList"))
        {
            return Reply.json(200, Json.write(Json.object("productList", new ArrayList<Object>(products.values()))));
        }
        if (get && path.equals("candybars/local/taskTypes"))
        {
            List<Object> list = new ArrayList<Object>();
            for (String id : taskTypes.keySet())
            {
                list.add(taskType(id));
            }
            return Reply.json(200, Json.write(Json.object("taskTypes", list)));
        }
        if (get && segs.size() == 4 && path.startsWith("candybars/local/taskTypePermission/"))
        {
            boolean allowed = grants.containsKey(user) && grants.get(user).contains(segs.get(3));
            return Reply.json(200, rest ? String.valueOf(allowed)
                    : Json.write(Json.object("permission", String.valueOf(allowed))));
        }
        if (path.equals("globalActivitystream/addLocalTaskComments"))
        {
            return method.equals("POST") ? add(body, user) : Reply.text(405, "addLocalTaskComments takes POST");
        }
        if (path.equals("globalActivitystream/deleteLocalTaskComments"))
        {
            return method.equals("DELETE") || method.equals("POST") ? delete(body, user)
                    : Reply.text(405, "deleteLocalTaskComments takes DELETE or POST");
        }
        if (get && segs.size() == 7 && path.startsWith("globalActivitystream/local/byType/"))
        {
            return byType(segs.get(3), segs.get(4), count(segs.get(5)), count(segs.get(6)));
        }
        if (get && segs.size() == 6 && path.startsWith("globalActivitystream/local/processComments/"))
        {
            List<Object> list = new ArrayList<Object>();
            for (String taskId : containers(null, segs.get(3), count(segs.get(5))))
            {
                list.add(container(taskId, count(segs.get(4))));
            }
            return Reply.json(200, Json.write(Json.object("commentsContainerAll", list)));
        }
        if (get && segs.size() == 4 && segs.get(0).equals("globalActivitystream"))
        {
            return byId(segs.get(1), segs.get(2), count(segs.get(3)));
        }
        if (get && segs.size() == 2 && segs.get(0).equals("guidance"))
        {
            return guidance(segs.get(1));
        }
        return Reply.text(404, "no task engine resource " + method + " " + path);
    }

    private Reply add(String body, String user)
    {
        Map<String, Object> container = Json.parseObject(body);
        String taskId = Json.text(container, "id");
        String text = Json.text(properties(container), "text");
        if (taskId == null || text == null)
        {
            return Reply.text(400, "id and additionalProperties.text are required");
        }
        if (!tasks.containsKey(taskId))
        {
            return Reply.text(404, "no task " + taskId);
        }
        addComment(taskId, user, text, System.currentTimeMillis());
        return Reply.empty();
    }

    private Reply delete(String body, String user)
    {
        Map<String, Object> container = Json.parseObject(body);
        String taskId = Json.text(container, "id");
        String commentId = Json.text(properties(container), "commentid");
        if (taskId == null || commentId == null)
        {
            return Reply.text(400, "id and additionalProperties.commentid are required");
        }
        List<Map<String, Object>> list = comments.get(taskId);
        if (list != null)
        {
            for (Map<String, Object> comment : list)
            {
                if (commentId.equals(comment.get("id")))
                {
                    if (!user.equals(comment.get("userID")))
                    {
                        return Reply.text(403, user + " may not delete a comment of " + comment.get("userID"));
                    }
                    list.remove(comment);
                    return Reply.empty();
                }
            }
        }
        return Reply.text(404, "no comment " + commentId + " on task " + taskId);
    }

    private Reply byType(String category, String typeId, int instances, int perInstance)
    {
        if (!category.equals("all") && !category.equals("task"))
        {
            return Reply.text(400, "category must be all or task, not " + category);
        }
        List<Object> list = new ArrayList<Object>();
        for (String taskId : containers(category.equals("task") ? typeId : null, null, instances))
        {
            list.add(container(taskId, perInstance));
        }
        return Reply.json(200, Json.write(Json.object("commentsContainerAll", list)));
    }

    private Reply byId(String category, String taskId, int number)
    {
        if (!category.equals("task"))
        {
            return Reply.text(400, "category must be task, not " + category);
        }
        if (!tasks.containsKey(taskId))
        {
            return Reply.text(404, "no task " + taskId);
        }
        return Reply.json(200, Json.write(container(taskId, number)));
    }

    /** GuidanceList: the task's keywords, and the experts endorsed on any of them by average rating. */
    private Reply guidance(String taskId)
    {
        List<String> names = tags.containsKey(taskId) ? tags.get(taskId) : Collections.<String>emptyList();
        List<Object> tagList = new ArrayList<Object>();
        for (String name : names)
        {
            tagList.add(Json.object("keywordID", keywordIds.get(name), "keywordName", name));
        }
        Map<String, Map<String, Object>> byUser = new LinkedHashMap<String, Map<String, Object>>();
        Map<String, double[]> sums = new LinkedHashMap<String, double[]>();
        for (Map<String, Object> expert : experts)
        {
            if (!names.contains(expert.get("tag")))
            {
                continue;
            }
            String userId = (String) expert.get("userId");
            if (!byUser.containsKey(userId))
            {
                byUser.put(userId, Json.object("userId", userId, "displayName", expert.get("displayName"),
                        "location", expert.get("location")));
                sums.put(userId, new double[2]);
            }
            sums.get(userId)[0] += (Double) expert.get("rating");
            sums.get(userId)[1]++;
        }
        final List<Map<String, Object>> expertList = new ArrayList<Map<String, Object>>(byUser.values());
        for (Map<String, Object> expert : expertList)
        {
            double[] sum = sums.get(expert.get("userId"));
            expert.put("rating", sum[0] / sum[1]);
        }
        Collections.sort(expertList, new Comparator<Map<String, Object>>()
        {
            public int compare(Map<String, Object> a, Map<String, Object> b)
            {
                int byRating = ((Double) b.get("rating")).compareTo((Double) a.get("rating"));
                return byRating != 0 ? byRating : ((String) a.get("userId")).compareTo((String) b.get("userId"));
            }
        });
        return Reply.json(200, Json.write(Json.object("expertList", expertList, "tagList", tagList)));
    }

    /** Ids of the tasks that have comments (of a task type, or of a process model), newest comment first. */
    private List<String> containers(String typeId, String processModelId, int limit)
    {
        List<String> ids = new ArrayList<String>();
        for (Map<String, Object> task : tasks.values())
        {
            String id = (String) task.get("id");
            if ((typeId == null || typeId.equals(task.get("typeId")))
                    && (processModelId == null || processModelId.equals(task.get("processModelId")))
                    && !newest(id, 1).isEmpty())
            {
                ids.add(id);
            }
        }
        Collections.sort(ids, new Comparator<String>()
        {
            public int compare(String a, String b)
            {
                return NEWEST_FIRST.compare(newest(a, 1).get(0), newest(b, 1).get(0));
            }
        });
        return limit > 0 && ids.size() > limit ? ids.subList(0, limit) : ids;
    }

    /** A CommentsContainer: id, name, typeId, typeName, commentsCategory, additionalProperties, comments. */
    private Map<String, Object> container(String taskId, int number)
    {
        Map<String, Object> task = tasks.get(taskId);
        Map<String, Object> type = taskTypes.get(task.get("typeId"));
        List<Object> list = new ArrayList<Object>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (Map<String, Object> comment : newest(taskId, number))
        {
            list.add(Json.object("id", comment.get("id"), "text", comment.get("text"), "displayText",
                    comment.get("text"), "userID", comment.get("userID"), "userDisplayName", comment.get("userID"),
                    "timestamp", format.format(new Date((Long) comment.get("time")))));
        }
        return Json.object("id", taskId, "name", task.get("name"), "typeId", task.get("typeId"),
                "typeName", type.get("taskTypeName"), "commentsCategory", "task",
                "additionalProperties", Json.object("taskAppName", type.get("taskAppName"),
                        "ProcessModelId", task.get("processModelId")),
                "comments", list);
    }

    private List<Map<String, Object>> newest(String taskId, int limit)
    {
        List<Map<String, Object>> list = comments.containsKey(taskId)
                ? new ArrayList<Map<String, Object>>(comments.get(taskId)) : new ArrayList<Map<String, Object>>();
        Collections.sort(list, NEWEST_FIRST);
        return limit > 0 && list.size() > limit ? list.subList(0, limit) : list;
    }

    private Map<String, Object> taskType(String id)
    {
        Map<String, Object> out = new LinkedHashMap<String, Object>(taskTypes.get(id));
        List<Object> allowed = new ArrayList<Object>();
        for (String other : collaboration.get(id))
        {
            Map<String, Object> type = taskTypes.get(other);
            allowed.add(Json.object("taskTypeName", type == null ? null : type.get("taskTypeName"),
                    "taskTypeID", other));
        }
        out.put("allowedCollaborationTasks", allowed);
        return out;
    }

    private long keyword(String name)
    {
        require(name, "tag");
        if (!keywordIds.containsKey(name))
        {
            keywordIds.put(name, (long) keywordIds.size() + 1);
        }
        return keywordIds.get(name);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> properties(Map<String, Object> container)
    {
        Object value = container.get("additionalProperties");
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    private static int count(String segment)
    {
        try
        {
            return Integer.parseInt(segment);
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException("not a number: " + segment);
        }
    }

    private static String join(List<String> segs)
    {
        StringBuilder out = new StringBuilder();
        for (String s : segs)
        {
            out.append(out.length() == 0 ? "" : "/").append(s);
        }
        return out.toString();
    }

    private static void require(String value, String name)
    {
        if (value == null || value.trim().isEmpty())
        {
            throw new IllegalArgumentException(name + " is required");
        }
    }

    private static final Comparator<Map<String, Object>> NEWEST_FIRST = new Comparator<Map<String, Object>>()
    {
        public int compare(Map<String, Object> a, Map<String, Object> b)
        {
            int byTime = ((Long) b.get("time")).compareTo((Long) a.get("time"));
            return byTime != 0 ? byTime
                    : Long.valueOf((String) b.get("id")).compareTo(Long.valueOf((String) a.get("id")));
        }
    };
}
