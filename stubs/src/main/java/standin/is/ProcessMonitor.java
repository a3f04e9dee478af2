// Stand-in for webMethods Integration Server's process monitor REST API (/rest/rs/monitor/process/...) and its
// push notifier (/invoke/pushnotifier/registerDevice).
package standin.is;

import standin.Json;
import standin.is.IntegrationServer.Reply;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Process models and process instances that a run put in, answered as JSON. Instances are listed newest start first.
 * Instance filters: parentInstanceId, processKey, instanceId (exact), customId (contains, any case), status (a
 * comma-separated list, any case), startedTimeFrom/startedTimeTo (on the start time) and fromDate/toDate (the
 * instance's span from start to last update overlaps them); numbers &lt;= 0 mean "not set". Paging is 1-based
 * pageNumber and pageSize (&lt;= 0: everything).
 */
final class ProcessMonitor
{
    private final Map<String, Map<String, Object>> models = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, Map<String, Object>> instances = new LinkedHashMap<String, Map<String, Object>>();
    private final Map<String, List<String>> cases = new LinkedHashMap<String, List<String>>();
    private final List<Map<String, Object>> devices = new ArrayList<Map<String, Object>>();

    void addModel(String processKey, String processName, String modelVersion, String description,
            List<String> taskTypeIds, List<String> referenceProcesses)
    {
        require(processKey, "processKey");
        models.put(processKey, Json.object("processKey", processKey, "modelVersion", modelVersion,
                "processName", processName, "description", description,
                "taskTypeID", taskTypeIds == null ? new ArrayList<String>() : new ArrayList<String>(taskTypeIds),
                "referenceProcesses", referenceProcesses == null ? null : new ArrayList<String>(referenceProcesses)));
    }

    void addInstance(String instanceId, String processKey, String parentInstanceId, String status, String customId,
            long startTime, long lastUpdated)
    {
        require(instanceId, "instanceId");
        require(processKey, "processKey");
        instances.put(instanceId, Json.object("instanceId", instanceId, "processKey", processKey,
                "parentInstanceId", parentInstanceId, "status", status, "customId", customId,
                "startTime", startTime, "lastUpdated", lastUpdated > 0 ? lastUpdated : startTime));
    }

    void addCase(String instanceId, String caseId)
    {
        require(caseId, "caseId");
        if (!instances.containsKey(instanceId))
        {
            throw new IllegalArgumentException("no process instance " + instanceId);
        }
        List<String> list = cases.get(instanceId);
        if (list == null)
        {
            list = new ArrayList<String>();
            cases.put(instanceId, list);
        }
        list.add(caseId);
    }

    List<Map<String, Object>> devices()
    {
        List<Map<String, Object>> copy = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> device : devices)
        {
            copy.add(new LinkedHashMap<String, Object>(device));
        }
        return copy;
    }

    Reply handle(String method, String name, Map<String, String> query, String body)
    {
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");
        if (name.equals("instance") && get)
        {
            return list(query, Json.flag(query, "showChildren"));
        }
        if (name.equals("instanceCount") && get)
        {
            return Reply.json(200, Json.write(Json.object("count", select(query).size())));
        }
        if (name.equals("instanceSearch") && post)
        {
            Map<String, Object> search = object(Json.parseObject(body).get("instanceSearchQuery"),
                    "instanceSearchQuery");
            return list(search, Json.flag(search, "hasReferenceProcess"));
        }
        if (name.equals("model") && get)
        {
            return model(query);
        }
        if (name.equals("instanceDetails") && get)
        {
            return details(query);
        }
        if (name.equals("changeUserTaskPriority") && post)
        {
            return changePriority(body);
        }
        if (name.equals("modelsWithTask") && (get || post))
        {
            return modelsWithTask(post && !body.trim().isEmpty() ? Json.parseObject(body) : null);
        }
        return Reply.text(get || post ? 404 : 405, method + " " + name + " is not a process monitor resource");
    }

    Reply registerDevice(String method, String body, String user)
    {
        if (!method.equals("POST"))
        {
            return Reply.text(405, "registerDevice takes POST");
        }
        Map<String, Object> device = Json.parseObject(body);
        String token = Json.text(device, "deviceToken");
        String app = Json.text(device, "mobileAppName");
        String platform = Json.text(device, "platform");
        if (token == null || app == null || platform == null)
        {
            return Reply.text(400, "deviceToken, mobileAppName and platform are required");
        }
        String owner = Json.text(device, "userId");
        if (owner != null && !owner.equals(user))
        {
            return Reply.text(403, "a device can be registered only for the signed-in user " + user);
        }
        device.put("userId", user);
        String result = "registered";
        int count = 0;
        for (int i = 0; i < devices.size(); i++)
        {
            Map<String, Object> known = devices.get(i);
            if (user.equals(known.get("userId")) && token.equals(known.get("deviceToken"))
                    && app.equals(known.get("mobileAppName")))
            {
                devices.set(i, device);
                result = "updated";
            }
        }
        if (result.equals("registered"))
        {
            devices.add(device);
        }
        for (Map<String, Object> known : devices)
        {
            if (user.equals(known.get("userId")))
            {
                count++;
            }
        }
        return Reply.json(200, Json.write(Json.object("result", result, "userId", user, "deviceToken", token,
                "mobileAppName", app, "platform", platform, "deviceCount", count)));
    }

    private Reply list(Map<String, ?> q, boolean showChildren)
    {
        List<Map<String, Object>> all = select(q);
        long pageNumber = Json.number(q, "pageNumber", 1);
        long pageSize = Json.number(q, "pageSize", 0);
        List<Object> page = new ArrayList<Object>();
        for (Map<String, Object> instance : page(all, pageNumber, pageSize))
        {
            page.add(view(instance, showChildren));
        }
        return Reply.json(200, Json.write(Json.object("instances", page, "pageNumber", Math.max(1, pageNumber),
                "pageSize", pageSize, "totalCount", all.size())));
    }

    private Reply model(Map<String, String> query)
    {
        String key = Json.text(query, "processKey");
        if (key == null)
        {
            return Reply.text(400, "processKey is required");
        }
        Map<String, Object> model = models.get(key);
        if (model == null)
        {
            return Reply.text(404, "no process model " + key);
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>(model);
        Map<String, Object> byStatus = new LinkedHashMap<String, Object>();
        int total = 0;
        for (Map<String, Object> instance : instances.values())
        {
            if (key.equals(instance.get("processKey")))
            {
                String status = String.valueOf(instance.get("status"));
                Integer n = (Integer) byStatus.get(status);
                byStatus.put(status, n == null ? 1 : n + 1);
                total++;
            }
        }
        out.put("instanceCount", total);
        out.put("statusCounts", byStatus);
        return Reply.json(200, Json.write(out));
    }

    private Reply details(Map<String, String> query)
    {
        String id = Json.text(query, "instanceId");
        if (id == null)
        {
            return Reply.text(400, "instanceId is required");
        }
        Map<String, Object> instance = instances.get(id);
        if (instance == null)
        {
            return Reply.text(404, "no process instance " + id);
        }
        Map<String, Object> out = view(instance, false);
        List<Object> children = new ArrayList<Object>();
        for (Map<String, Object> child : page(children(id), Json.number(query, "pageNumber", 1),
                Json.number(query, "pageSize", 0)))
        {
            children.add(view(child, false));
        }
        out.put("childInstances", children);
        if (Json.flag(query, "showCaseInstances"))
        {
            List<String> all = cases.containsKey(id) ? cases.get(id) : Collections.<String>emptyList();
            out.put("caseInstances", page(all, Json.number(query, "casePageNumber", 1),
                    Json.number(query, "casePageSize", 0)));
            out.put("caseInstanceCount", all.size());
        }
        return Reply.json(200, Json.write(out));
    }

    private Reply changePriority(String body)
    {
        Map<String, Object> data = object(Json.parseObject(body).get("userTaskPriorityData"), "userTaskPriorityData");
        String id = Json.text(data, "ProcessInstanceID");
        String priority = Json.text(data, "Priority");
        if (id == null || priority == null)
        {
            return Reply.text(400, "ProcessInstanceID and Priority are required");
        }
        Map<String, Object> instance = instances.get(id);
        if (instance == null)
        {
            return Reply.text(404, "no process instance " + id);
        }
        instance.put("priority", priority);
        return Reply.json(200, Json.write(Json.object("ProcessInstanceID", id, "Priority", priority,
                "result", "success")));
    }

    /** {"processModels":[ProcessTaskModel...]}: no whitespace, the last character is the closing brace. */
    private Reply modelsWithTask(Map<String, Object> filter)
    {
        List<Map<String, Object>> chosen = new ArrayList<Map<String, Object>>();
        Set<String> keys = null;
        boolean include = filter == null || !"false".equalsIgnoreCase(Json.text(filter, "include"));
        if (filter != null && filter.get("processKeys") instanceof Collection)
        {
            keys = new HashSet<String>();
            for (Object key : (Collection<?>) filter.get("processKeys"))
            {
                keys.add(String.valueOf(key));
            }
        }
        String keyword = Json.text(filter, "keyword");
        for (Map<String, Object> model : models.values())
        {
            if (keys != null && keys.contains(model.get("processKey")) != include)
            {
                continue;
            }
            if (keyword != null && !contains(model.get("processName"), keyword)
                    && !contains(model.get("processKey"), keyword))
            {
                continue;
            }
            chosen.add(model);
        }
        long start = Math.max(1, Json.number(filter, "startIndex", 1));
        long end = Json.number(filter, "endIndex", 0);
        if (end < start || end > chosen.size())
        {
            end = chosen.size();
        }
        List<Object> out = new ArrayList<Object>();
        for (long i = start; i <= end; i++)
        {
            out.add(chosen.get((int) i - 1));
        }
        return Reply.json(200, Json.write(Json.object("processModels", out)));
    }

    private List<Map<String, Object>> select(Map<String, ?> q)
    {
        String parent = Json.text(q, "parentInstanceId");
        String key = Json.text(q, "processKey");
        String id = Json.text(q, "instanceId");
        String customId = Json.text(q, "customId");
        String status = Json.text(q, "status");
        long startedFrom = Json.number(q, "startedTimeFrom", -1);
        long startedTo = Json.number(q, "startedTimeTo", -1);
        long from = Json.number(q, "fromDate", -1);
        long to = Json.number(q, "toDate", -1);
        Set<String> statuses = new HashSet<String>();
        if (status != null)
        {
            for (String s : status.split(","))
            {
                if (!s.trim().isEmpty())
                {
                    statuses.add(s.trim().toLowerCase());
                }
            }
        }
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> instance : instances.values())
        {
            long start = (Long) instance.get("startTime");
            long last = (Long) instance.get("lastUpdated");
            if ((parent != null && !parent.equals(instance.get("parentInstanceId")))
                    || (key != null && !key.equals(instance.get("processKey")))
                    || (id != null && !id.equals(instance.get("instanceId")))
                    || (customId != null && !contains(instance.get("customId"), customId))
                    || (!statuses.isEmpty()
                            && !statuses.contains(String.valueOf(instance.get("status")).toLowerCase()))
                    || (startedFrom > 0 && start < startedFrom) || (startedTo > 0 && start > startedTo)
                    || (from > 0 && last < from) || (to > 0 && start > to))
            {
                continue;
            }
            out.add(instance);
        }
        Collections.sort(out, NEWEST_FIRST);
        return out;
    }

    private List<Map<String, Object>> children(String parentId)
    {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> instance : instances.values())
        {
            if (parentId.equals(instance.get("parentInstanceId")))
            {
                out.add(instance);
            }
        }
        Collections.sort(out, NEWEST_FIRST);
        return out;
    }

    /** An instance as served: its fields, the model's name and version, its number of child instances. */
    private Map<String, Object> view(Map<String, Object> instance, boolean withChildren)
    {
        Map<String, Object> model = models.get(instance.get("processKey"));
        String id = (String) instance.get("instanceId");
        List<Map<String, Object>> children = children(id);
        Map<String, Object> out = Json.object("instanceId", id, "processKey", instance.get("processKey"),
                "processName", model == null ? null : model.get("processName"),
                "modelVersion", model == null ? null : model.get("modelVersion"),
                "customId", instance.get("customId"), "status", instance.get("status"),
                "priority", instance.get("priority"), "startTime", instance.get("startTime"),
                "lastUpdated", instance.get("lastUpdated"), "parentInstanceId", instance.get("parentInstanceId"),
                "childInstanceCount", children.size());
        if (withChildren)
        {
            List<Object> nested = new ArrayList<Object>();
            for (Map<String, Object> child : children)
            {
                nested.add(view(child, false));
            }
            out.put("childInstances", nested);
        }
        return out;
    }

    private static <T> List<T> page(List<T> all, long pageNumber, long pageSize)
    {
        if (pageSize <= 0)
        {
            return all;
        }
        long from = (Math.max(1, pageNumber) - 1) * pageSize;
        if (from >= all.size())
        {
            return new ArrayList<T>();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + pageSize));
    }

    private static boolean contains(Object value, String part)
    {
        return value != null && value.toString().toLowerCase().contains(part.toLowerCase());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> object(Object value, String name)
    {
        if (!(value instanceof Map))
        {
            throw new IllegalArgumentException(name + " must be an object");
        }
        return (Map<String, Object>) value;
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
            int byTime = ((Long) b.get("startTime")).compareTo((Long) a.get("startTime"));
            return byTime != 0 ? byTime
                    : String.valueOf(a.get("instanceId")).compareTo(String.valueOf(b.get("instanceId")));
        }
    };
}
