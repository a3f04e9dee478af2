// Stand-in for the AgileApps case server's data: objects (case types and the built-in objects), their records,
// users, forms, processes and their runs, actions, views and documents, all in memory. Callers hold the store's lock.
package standin.aa;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data of the replacement case server. Not thread-safe: every caller synchronizes on the store.
 * <p>
 * Every record is a JSON object with its fields. The server sets id (7 digits, one counter for everything),
 * object_id, date_created, date_modified (format {@value #DATE_FORMAT}, UTC), created_id, modified_id, owner_id (the
 * creator unless given) and, for case types, case_number (5 digits, per case type). Lookup values are kept as
 * {"content": id, "displayValue": .., "type": object} (user lookups without "type"), pick-list values as
 * {"content": value, "displayValue": label}.
 */
final class AaStore
{
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";
    static final String WORKFLOW_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    static final String USER = "USER";
    static final String HISTORY = "history";
    static final String TASKS = "tasks";
    static final String ATTACHMENTS = "attachments";
    static final String HOURS = "hoursLogged";
    static final String MAIL = "mail";
    static final String CATEGORY_ATTACHMENT = "18";
    static final String CATEGORY_UPDATE = "25";
    static final String CATEGORY_COMMENT = "29";

    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
    private static final Pattern RELATIVE_DAYS = Pattern.compile("(last|ago|next|later)(\\d+)days");
    private static final String[] PROTECTED = {"id", "object_id", "date_created", "created_id", "date_modified",
        "modified_id", "case_number"};
    private static final String[] USER_FIELDS = {"owner_id", "activity_by", "history_created_by"};

    /** A field of an object. */
    static final class FieldDef
    {
        String id;
        String name;
        String title;
        String displayType;
        boolean required;
        /** Pick-list items: value to label, in order; empty for other fields. */
        final LinkedHashMap<String, String> items = new LinkedHashMap<String, String>();
    }

    /** An object: a case type, or one of the built-in objects. */
    static final class ObjectDef
    {
        String id;
        String title;
        String application;
        boolean caseType;
        int nextNumber = 1;
        final LinkedHashMap<String, FieldDef> fields = new LinkedHashMap<String, FieldDef>();
        final LinkedHashMap<String, Rec> records = new LinkedHashMap<String, Rec>();
    }

    /** A record, with its creation and last-change order. */
    static final class Rec
    {
        final String objectId;
        final ObjectNode data;
        final long created;
        long modified;

        Rec(String objectId, ObjectNode data, long created)
        {
            this.objectId = objectId;
            this.data = data;
            this.created = created;
            this.modified = created;
        }

        String id()
        {
            return data.path("id").asText();
        }
    }

    /** A form section: title and the names of its fields. */
    static final class Section
    {
        String title;
        final List<String> fields = new ArrayList<String>();
    }

    /** A process (BPM activity) that can run on the records of a case type; its steps become tasks. */
    static final class ProcessDef
    {
        String id;
        String name;
        String objectId;
        boolean required;
        final List<String> steps = new ArrayList<String>();
        byte[] image;
    }

    /** A run of a process on a record. */
    static final class ProcessRun
    {
        String id;
        ProcessDef def;
        String objectId;
        String recordId;
        String status;
        String started;
        String completed;
        String modified;
        String startedBy;
        String modifiedBy;
        int step;
        long changed;
        final List<String> taskIds = new ArrayList<String>();
    }

    /** An action on the records of a case type. */
    static final class ActionDef
    {
        String id;
        String name;
        String type;
        String objectId;
        String field;
        String value;
    }

    /** A document (the file of an attachment). */
    static final class Doc
    {
        String id;
        String name;
        String contentType;
        byte[] bytes;
    }

    final LinkedHashMap<String, ObjectDef> objects = new LinkedHashMap<String, ObjectDef>();
    /** object id, then mode ("" for every mode), then sections */
    final Map<String, Map<String, List<Section>>> forms = new LinkedHashMap<String, Map<String, List<Section>>>();
    final LinkedHashMap<String, ProcessDef> processes = new LinkedHashMap<String, ProcessDef>();
    final LinkedHashMap<String, ProcessRun> runs = new LinkedHashMap<String, ProcessRun>();
    final LinkedHashMap<String, ActionDef> actions = new LinkedHashMap<String, ActionDef>();
    /** view id to the view: id, name, objectId, recordOwnership, filterCriteria, dateCriteria, ... */
    final LinkedHashMap<String, ObjectNode> views = new LinkedHashMap<String, ObjectNode>();
    final Map<String, Doc> docs = new LinkedHashMap<String, Doc>();
    private long nextId = 1000001;
    private long order;

    AaStore()
    {
        builtIn(USER, "Users");
        builtIn(HISTORY, "History");
        builtIn(TASKS, "Tasks");
        builtIn(ATTACHMENTS, "Attachments");
        builtIn(HOURS, "Hours Logged");
        builtIn(MAIL, "Mail");
        FieldDef category = field(HISTORY, "category", "Category", "PICK_LIST", false);
        category.items.put(CATEGORY_ATTACHMENT, "Attachment");
        category.items.put(CATEGORY_UPDATE, "Update");
        category.items.put(CATEGORY_COMMENT, "Comment");
    }

    private void builtIn(String id, String title)
    {
        ObjectDef def = new ObjectDef();
        def.id = id;
        def.title = title;
        objects.put(id, def);
    }

    // ---------------------------------------------------------------- ids, dates

    String newId()
    {
        return String.valueOf(nextId++);
    }

    long nextOrder()
    {
        return ++order;
    }

    static String now()
    {
        return format(DATE_FORMAT, new Date());
    }

    static String workflowNow()
    {
        return format(WORKFLOW_DATE_FORMAT, new Date());
    }

    static String format(String pattern, Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(UTC);
        return format.format(date);
    }

    /** A record or workflow time stamp, a yyyy-MM-dd date or epoch milliseconds; null if none of these. */
    static Date parseDate(String text)
    {
        if (text == null || text.trim().isEmpty())
        {
            return null;
        }
        String value = text.trim();
        String[] patterns = {DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", WORKFLOW_DATE_FORMAT,
            "yyyy-MM-dd"};
        for (String pattern : patterns)
        {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(UTC);
            format.setLenient(false);
            try
            {
                return format.parse(value);
            }
            catch (ParseException e)
            {
                // next pattern
            }
        }
        try
        {
            return new Date(Long.parseLong(value));
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }

    // ---------------------------------------------------------------- objects and fields

    /** The object with the id, matched exactly, else without regard to case; null if none. */
    ObjectDef object(String id)
    {
        if (id == null)
        {
            return null;
        }
        ObjectDef def = objects.get(id);
        if (def != null)
        {
            return def;
        }
        for (ObjectDef candidate : objects.values())
        {
            if (candidate.id.equalsIgnoreCase(id))
            {
                return candidate;
            }
        }
        return null;
    }

    ObjectDef defineCaseType(String id, String title, String application)
    {
        ObjectDef def = object(id);
        if (def != null && !def.caseType)
        {
            throw new IllegalArgumentException("A built-in object has the id " + id);
        }
        if (def == null)
        {
            def = new ObjectDef();
            def.id = id;
            def.caseType = true;
            objects.put(id, def);
        }
        def.title = title;
        def.application = application;
        return def;
    }

    FieldDef field(String objectId, String name, String title, String displayType, boolean required)
    {
        ObjectDef def = object(objectId);
        if (def == null)
        {
            throw new IllegalArgumentException("No object " + objectId);
        }
        FieldDef field = def.fields.get(name);
        if (field == null)
        {
            field = new FieldDef();
            field.id = newId();
            field.name = name;
            def.fields.put(name, field);
        }
        field.title = title == null ? name : title;
        field.displayType = displayType == null ? "TEXT_FIELD" : displayType;
        field.required = required;
        return field;
    }

    FieldDef fieldOf(ObjectDef def, String name)
    {
        FieldDef field = def.fields.get(name);
        if (field != null)
        {
            return field;
        }
        for (FieldDef candidate : def.fields.values())
        {
            if (candidate.name.equalsIgnoreCase(name))
            {
                return candidate;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- users

    Rec userById(String id)
    {
        return id == null ? null : object(USER).records.get(id);
    }

    Rec userByLogin(String login)
    {
        if (login == null)
        {
            return null;
        }
        for (Rec user : object(USER).records.values())
        {
            if (login.equalsIgnoreCase(user.data.path("username").asText()))
            {
                return user;
            }
        }
        return null;
    }

    /** The user with the id or login name; null if none. */
    Rec user(String idOrLogin)
    {
        Rec user = userById(idOrLogin);
        return user != null ? user : userByLogin(idOrLogin);
    }

    /** The user with the login name, created if new; given names and mail replace the known ones. */
    Rec ensureUser(String login, String firstName, String lastName, String email)
    {
        Rec user = userByLogin(login);
        if (user == null)
        {
            ObjectNode data = NODES.objectNode();
            String id = newId();
            data.put("id", id);
            data.put("object_id", USER);
            data.put("username", login);
            data.put("user_type", "p");
            data.put("active", "1");
            String stamp = now();
            data.put("date_created", stamp);
            data.put("date_modified", stamp);
            user = new Rec(USER, data, nextOrder());
            object(USER).records.put(id, user);
        }
        ObjectNode data = user.data;
        putIfGiven(data, "first_name", firstName);
        putIfGiven(data, "last_name", lastName);
        putIfGiven(data, "email", email);
        String full = (data.path("first_name").asText("") + " " + data.path("last_name").asText("")).trim();
        data.put("name", full.isEmpty() ? login : full);
        return user;
    }

    private static void putIfGiven(ObjectNode data, String name, String value)
    {
        if (value != null && !value.trim().isEmpty())
        {
            data.put(name, value.trim());
        }
    }

    /** {"content": userId, "displayValue": name}. */
    ObjectNode userRef(String userId)
    {
        ObjectNode ref = NODES.objectNode();
        ref.put("content", userId);
        Rec user = userById(userId);
        ref.put("displayValue", user == null ? userId : user.data.path("name").asText(userId));
        return ref;
    }

    // ---------------------------------------------------------------- records

    Rec record(String objectId, String id)
    {
        ObjectDef def = object(objectId);
        return def == null || id == null ? null : def.records.get(id);
    }

    Rec recordAnywhere(String id)
    {
        for (ObjectDef def : objects.values())
        {
            Rec rec = def.records.get(id);
            if (rec != null)
            {
                return rec;
            }
        }
        return null;
    }

    static String displayOf(Rec rec)
    {
        for (String name : new String[] {"name", "subject", "case_number", "title"})
        {
            String value = rec.data.path(name).asText("");
            if (!value.isEmpty())
            {
                return value;
            }
        }
        return rec.id();
    }

    /** {"content": id, "displayValue": .., "type": object} for a record. */
    ObjectNode lookupRef(Rec rec)
    {
        ObjectNode ref = NODES.objectNode();
        ref.put("content", rec.id());
        ref.put("displayValue", displayOf(rec));
        ref.put("type", rec.objectId);
        return ref;
    }

    /**
     * The related record of a related_to value: "object:id", "id", {"type": object, "content": id} or
     * {"content": "object:id"}.
     *
     * @throws IllegalArgumentException if there is no such record
     */
    Rec related(JsonNode value)
    {
        String type = null;
        String content;
        if (value == null || value.isNull())
        {
            throw new IllegalArgumentException("related_to has no value");
        }
        if (value.isObject())
        {
            content = value.path("content").asText(value.path("id").asText(""));
            type = value.path("type").asText(value.path("typeAttribute").asText(null));
        }
        else
        {
            content = value.asText();
        }
        int colon = content.indexOf(':');
        if (colon > 0)
        {
            type = content.substring(0, colon);
            content = content.substring(colon + 1);
        }
        Rec rec = null;
        if (type != null && !type.isEmpty() && object(type) != null)
        {
            rec = record(type, content);
        }
        if (rec == null)
        {
            rec = recordAnywhere(content);
        }
        if (rec == null)
        {
            throw new IllegalArgumentException("related_to names no record: " + value);
        }
        return rec;
    }

    /**
     * Creates a record of the object from the given fields.
     *
     * @throws IllegalArgumentException for a missing required field, an unknown user, related record or pick-list
     *         value
     */
    Rec create(ObjectDef def, ObjectNode fields, String userId)
    {
        ObjectNode data = NODES.objectNode();
        String id = newId();
        data.put("id", id);
        data.put("object_id", def.id);
        if (def.caseType)
        {
            data.put("case_number", String.format(Locale.ROOT, "%05d", def.nextNumber));
        }
        copyFields(def, fields, data);
        for (FieldDef field : def.fields.values())
        {
            if (field.required && isEmpty(data.get(field.name)))
            {
                throw new IllegalArgumentException("The required field " + field.name + " has no value");
            }
        }
        String stamp = now();
        data.put("date_created", stamp);
        data.put("date_modified", stamp);
        data.set("created_id", userRef(userId));
        data.set("modified_id", userRef(userId));
        if (isEmpty(data.get("owner_id")))
        {
            data.set("owner_id", userRef(userId));
        }
        if (HISTORY.equals(def.id))
        {
            if (!data.has("attachments"))
            {
                data.put("attachments", "");
            }
            data.set("history_created_by", userRef(userId));
        }
        if (def.caseType)
        {
            def.nextNumber++;
        }
        Rec rec = new Rec(def.id, data, nextOrder());
        def.records.put(id, rec);
        return rec;
    }

    /** Changes the given fields of the record (system fields are kept). */
    void update(Rec rec, ObjectNode fields, String userId)
    {
        ObjectDef def = object(rec.objectId);
        ObjectNode changed = rec.data.deepCopy();
        copyFields(def, fields, changed);
        for (FieldDef field : def.fields.values())
        {
            if (field.required && isEmpty(changed.get(field.name)))
            {
                throw new IllegalArgumentException("The required field " + field.name + " has no value");
            }
        }
        rec.data.removeAll();
        rec.data.setAll(changed);
        touch(rec, userId);
    }

    void touch(Rec rec, String userId)
    {
        rec.data.put("date_modified", now());
        rec.data.set("modified_id", userRef(userId));
        rec.modified = nextOrder();
    }

    private void copyFields(ObjectDef def, ObjectNode fields, ObjectNode target)
    {
        if (fields == null)
        {
            return;
        }
        Iterator<Map.Entry<String, JsonNode>> it = fields.fields();
        while (it.hasNext())
        {
            Map.Entry<String, JsonNode> entry = it.next();
            String name = entry.getKey();
            JsonNode value = entry.getValue();
            if (isProtected(name))
            {
                continue;
            }
            if (value == null || value.isNull())
            {
                target.remove(name);
            }
            else if ("related_to".equals(name))
            {
                target.set(name, lookupRef(related(value)));
            }
            else if (isUserField(name))
            {
                String ref = value.isObject() ? value.path("content").asText("") : value.asText();
                if (ref.isEmpty() || "-1".equals(ref))
                {
                    target.remove(name);
                    continue;
                }
                Rec user = user(ref);
                if (user == null)
                {
                    throw new IllegalArgumentException("No user " + ref + " for " + name);
                }
                target.set(name, userRef(user.id()));
            }
            else if (fieldOf(def, name) != null && !fieldOf(def, name).items.isEmpty())
            {
                target.set(name, pickValue(def, fieldOf(def, name), value));
            }
            else
            {
                target.set(name, value.deepCopy());
            }
        }
    }

    private static ObjectNode pickValue(ObjectDef def, FieldDef field, JsonNode value)
    {
        String content = value.isObject() ? value.path("content").asText("") : value.asText();
        String label = field.items.get(content);
        if (label == null)
        {
            for (Map.Entry<String, String> item : field.items.entrySet())
            {
                if (item.getValue().equalsIgnoreCase(content))
                {
                    content = item.getKey();
                    label = item.getValue();
                }
            }
        }
        if (label == null && def.caseType)
        {
            throw new IllegalArgumentException("'" + content + "' is not a value of " + field.name);
        }
        ObjectNode node = NODES.objectNode();
        node.put("content", content);
        node.put("displayValue", label == null ? content : label);
        return node;
    }

    private static boolean isProtected(String name)
    {
        for (String p : PROTECTED)
        {
            if (p.equals(name))
            {
                return true;
            }
        }
        return false;
    }

    private static boolean isUserField(String name)
    {
        for (String p : USER_FIELDS)
        {
            if (p.equals(name))
            {
                return true;
            }
        }
        return false;
    }

    static boolean isEmpty(JsonNode value)
    {
        if (value == null || value.isNull() || value.isMissingNode())
        {
            return true;
        }
        if (value.isObject())
        {
            return value.path("content").asText("").isEmpty() && value.path("id").asText("").isEmpty();
        }
        if (value.isArray())
        {
            return value.size() == 0;
        }
        return value.asText().trim().isEmpty();
    }

    boolean delete(Rec rec)
    {
        return object(rec.objectId).records.remove(rec.id()) != null;
    }

    // ---------------------------------------------------------------- reading records

    /** The field's value, by name without regard to case; null if the record has none. */
    static JsonNode fieldValue(ObjectNode data, String name)
    {
        JsonNode value = data.get(name);
        if (value != null)
        {
            return value;
        }
        Iterator<String> names = data.fieldNames();
        while (names.hasNext())
        {
            String candidate = names.next();
            if (candidate.equalsIgnoreCase(name))
            {
                return data.get(candidate);
            }
        }
        return null;
    }

    /**
     * The text values of a field for filtering: a plain value's text; for a lookup or pick-list value its content,
     * id, display value, "type:content" and, for a user, the login name.
     */
    List<String> valuesOf(ObjectNode data, String name)
    {
        List<String> values = new ArrayList<String>();
        addValues(fieldValue(data, name), values);
        return values;
    }

    private void addValues(JsonNode value, List<String> values)
    {
        if (value == null || value.isNull() || value.isMissingNode())
        {
            return;
        }
        if (value.isArray())
        {
            for (JsonNode element : value)
            {
                addValues(element, values);
            }
        }
        else if (value.isObject())
        {
            String content = value.path("content").asText("");
            for (String key : new String[] {"content", "id", "displayValue"})
            {
                if (value.hasNonNull(key) && value.get(key).isValueNode())
                {
                    values.add(value.get(key).asText());
                }
            }
            if (value.hasNonNull("type") && !content.isEmpty())
            {
                values.add(value.get("type").asText() + ":" + content);
            }
            Rec user = userById(content);
            if (user != null)
            {
                values.add(user.data.path("username").asText());
            }
        }
        else
        {
            values.add(value.asText());
        }
    }

    /** The text to sort a field by: a lookup's display value (or content), a plain value's text. */
    static String sortKey(ObjectNode data, String name)
    {
        JsonNode value = fieldValue(data, name);
        if (value == null || value.isNull())
        {
            return "";
        }
        if (value.isObject())
        {
            return value.path("displayValue").asText(value.path("content").asText(""));
        }
        return value.isValueNode() ? value.asText() : value.toString();
    }

    /** The records of the object passing the filter, sorted by the field (null: creation order). */
    List<Rec> list(ObjectDef def, final AaFilter filter, final String sortBy, final boolean descending)
    {
        List<Rec> result = new ArrayList<Rec>();
        for (final Rec rec : def.records.values())
        {
            if (filter.matches(field -> valuesOf(rec.data, field)))
            {
                result.add(rec);
            }
        }
        sort(result, sortBy, descending);
        return result;
    }

    static void sort(List<Rec> records, final String sortBy, final boolean descending)
    {
        Comparator<Rec> order;
        if (sortBy == null || sortBy.trim().isEmpty())
        {
            order = (a, b) -> Long.compare(a.created, b.created);
        }
        else
        {
            final String field = sortBy.trim();
            order = (a, b) ->
            {
                int cmp = AaFilter.compare(sortKey(a.data, field), sortKey(b.data, field));
                return cmp != 0 ? cmp : Long.compare(a.modified, b.modified);
            };
        }
        Collections.sort(records, descending ? order.reversed() : order);
    }

    /** A copy of the record, with only the listed fields (and id) unless the list is empty or "*". */
    static ObjectNode project(ObjectNode data, String fieldList)
    {
        ObjectNode copy = data.deepCopy();
        if (fieldList == null || fieldList.trim().isEmpty() || "*".equals(fieldList.trim()))
        {
            return copy;
        }
        List<String> keep = new ArrayList<String>();
        keep.add("id");
        for (String name : fieldList.split(","))
        {
            if (!name.trim().isEmpty())
            {
                keep.add(name.trim().toLowerCase(Locale.ROOT));
            }
        }
        Iterator<String> names = copy.fieldNames();
        while (names.hasNext())
        {
            if (!keep.contains(names.next().toLowerCase(Locale.ROOT)))
            {
                names.remove();
            }
        }
        return copy;
    }

    static ArrayNode array()
    {
        return NODES.arrayNode();
    }

    static ObjectNode object()
    {
        return NODES.objectNode();
    }

    // ---------------------------------------------------------------- documents

    Doc addDoc(String name, String contentType, byte[] bytes)
    {
        Doc doc = new Doc();
        doc.id = newId();
        doc.name = name;
        doc.contentType = contentType == null || contentType.isEmpty() ? "application/octet-stream" : contentType;
        doc.bytes = bytes == null ? new byte[0] : bytes.clone();
        docs.put(doc.id, doc);
        return doc;
    }

    /**
     * Adds a history record (category {@value #CATEGORY_ATTACHMENT}) for a file attached to the related record;
     * its attachments field is "file name:document id".
     */
    Rec addAttachmentHistory(ObjectNode relatedTo, Doc doc, String userId)
    {
        ObjectNode note = object();
        note.put("name", doc.name);
        note.put("description", "Attached " + doc.name);
        note.put("category", CATEGORY_ATTACHMENT);
        note.set("related_to", relatedTo.deepCopy());
        note.put("attachments", doc.name + ":" + doc.id);
        return create(object(HISTORY), note, userId);
    }

    // ---------------------------------------------------------------- views

    /**
     * Whether the record is in the view: record ownership (ALL_VISIBLE_RECORDS, MY_RECORDS, RECORDS_CREATED_BY_ME,
     * UNASSIGNED_RECORDS, SPECIFIC_USERS_RECORDS, SPECIFIC_TEAMS_RECORDS, MY_TEAMS_RECORDS), every filter criterion
     * {fieldName, operator, value}, every date criterion {fieldName, criteriaFunction[, fromDate, toDate]} and the
     * view's filter expression.
     *
     * @throws IllegalArgumentException for a criterion that cannot be read
     */
    boolean inView(ObjectNode view, final Rec rec, String userId)
    {
        String ownership = view.path("recordOwnership").asText("ALL_VISIBLE_RECORDS");
        String owner = rec.data.path("owner_id").path("content").asText("");
        List<String> specific = new ArrayList<String>();
        for (JsonNode item : list(view.get("recordOwnershipSpecificData")))
        {
            specific.add(item.isObject() ? item.path("content").asText(item.path("id").asText("")) : item.asText());
        }
        String team = rec.data.path("owner_team_id").isObject()
            ? rec.data.path("owner_team_id").path("content").asText("") : rec.data.path("owner_team_id").asText("");
        switch (ownership)
        {
            case "MY_RECORDS":
                if (!owner.equals(userId))
                {
                    return false;
                }
                break;
            case "RECORDS_CREATED_BY_ME":
                if (!rec.data.path("created_id").path("content").asText("").equals(userId))
                {
                    return false;
                }
                break;
            case "UNASSIGNED_RECORDS":
                if (!owner.isEmpty())
                {
                    return false;
                }
                break;
            case "SPECIFIC_USERS_RECORDS":
                if (!specific.contains(owner))
                {
                    return false;
                }
                break;
            case "SPECIFIC_TEAMS_RECORDS":
                if (!specific.contains(team))
                {
                    return false;
                }
                break;
            case "MY_TEAMS_RECORDS":
                Rec me = userById(userId);
                String myTeam = me == null ? "" : me.data.path("primary_team_id").asText("");
                if (myTeam.isEmpty() || !myTeam.equals(team))
                {
                    return false;
                }
                break;
            default:
                break;
        }
        AaFilter.Values values = field -> valuesOf(rec.data, field);
        for (JsonNode criterion : list(view.get("filterCriteria")))
        {
            String field = criterion.path("fieldName").asText(criterion.path("field").asText(""));
            String operator = criterion.path("operator").asText("equals");
            String value = criterion.path("value").asText("");
            if (field.isEmpty())
            {
                throw new IllegalArgumentException("A filter criterion has no fieldName: " + criterion);
            }
            String expression = field + " " + operator + " '" + value.replace("'", "''") + "'";
            if (!AaFilter.parse(expression).matches(values))
            {
                return false;
            }
        }
        for (JsonNode criterion : list(view.get("dateCriteria")))
        {
            if (!inDateRange(criterion, rec.data))
            {
                return false;
            }
        }
        return AaFilter.parse(view.path("filter").asText("")).matches(values);
    }

    /** The elements of an array, a single object as one element, or the array inside a one-member object. */
    static List<JsonNode> list(JsonNode node)
    {
        List<JsonNode> list = new ArrayList<JsonNode>();
        if (node == null || node.isNull() || node.isMissingNode())
        {
            return list;
        }
        if (node.isObject() && node.size() == 1 && node.elements().next().isArray())
        {
            node = node.elements().next();
        }
        if (node.isArray())
        {
            for (JsonNode element : node)
            {
                list.add(element);
            }
        }
        else
        {
            list.add(node);
        }
        return list;
    }

    private static boolean inDateRange(JsonNode criterion, ObjectNode data)
    {
        String field = criterion.path("fieldName").asText(criterion.path("field").asText(""));
        String function = criterion.path("criteriaFunction").asText("");
        if (field.isEmpty() || function.isEmpty())
        {
            throw new IllegalArgumentException("A date criterion needs fieldName and criteriaFunction: " + criterion);
        }
        JsonNode value = fieldValue(data, field);
        Date date = value == null ? null : parseDate(value.asText());
        if (date == null)
        {
            return false;
        }
        Date[] range = range(function, criterion);
        return (range[0] == null || !date.before(range[0])) && (range[1] == null || date.before(range[1]));
    }

    /** [from, to) of a date criterion function, in UTC days; null ends are open. */
    static Date[] range(String function, JsonNode criterion)
    {
        Calendar today = Calendar.getInstance(UTC, Locale.US);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Matcher m = RELATIVE_DAYS.matcher(function);
        if (m.matches())
        {
            int n = Integer.parseInt(m.group(2));
            switch (m.group(1))
            {
                case "last":
                    return new Date[] {days(today, -n), days(today, 1)};
                case "ago":
                    return new Date[] {null, days(today, 1 - n)};
                case "next":
                    return new Date[] {days(today, 0), days(today, n + 1)};
                default:
                    return new Date[] {days(today, n), null};
            }
        }
        Calendar week = (Calendar) today.clone();
        week.set(Calendar.DAY_OF_WEEK, week.getFirstDayOfWeek());
        Calendar month = (Calendar) today.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        Calendar quarter = (Calendar) month.clone();
        quarter.set(Calendar.MONTH, month.get(Calendar.MONTH) / 3 * 3);
        Calendar year = (Calendar) month.clone();
        year.set(Calendar.MONTH, Calendar.JANUARY);
        switch (function)
        {
            case "today":
                return new Date[] {days(today, 0), days(today, 1)};
            case "yesterday":
                return new Date[] {days(today, -1), days(today, 0)};
            case "tomorrow":
                return new Date[] {days(today, 1), days(today, 2)};
            case "thisweek":
                return new Date[] {days(week, 0), days(week, 7)};
            case "lastweek":
                return new Date[] {days(week, -7), days(week, 0)};
            case "nextweek":
                return new Date[] {days(week, 7), days(week, 14)};
            case "thismonth":
                return new Date[] {months(month, 0), months(month, 1)};
            case "lastmonth":
                return new Date[] {months(month, -1), months(month, 0)};
            case "nextmonth":
                return new Date[] {months(month, 1), months(month, 2)};
            case "previous12months":
                return new Date[] {months(month, -12), months(month, 0)};
            case "currentQ":
                return new Date[] {months(quarter, 0), months(quarter, 3)};
            case "currentQ_NEXT":
                return new Date[] {months(quarter, 0), months(quarter, 6)};
            case "currentQ_PREVIOUS":
                return new Date[] {months(quarter, -3), months(quarter, 3)};
            case "Q_NEXT":
                return new Date[] {months(quarter, 3), months(quarter, 6)};
            case "Q_PREVIOUS":
                return new Date[] {months(quarter, -3), months(quarter, 0)};
            case "currentY":
                return new Date[] {months(year, 0), months(year, 12)};
            case "currentY_NEXT":
                return new Date[] {months(year, 0), months(year, 24)};
            case "currentY_PREVIOUS":
                return new Date[] {months(year, -12), months(year, 12)};
            case "Y_NEXT":
                return new Date[] {months(year, 12), months(year, 24)};
            case "Y_PREVIOUS":
                return new Date[] {months(year, -12), months(year, 0)};
            case "Custom":
                Date from = parseDate(criterion.path("fromDate").asText(""));
                Date to = parseDate(criterion.path("toDate").asText(""));
                return new Date[] {from, to == null ? null : new Date(to.getTime() + 24L * 3600 * 1000)};
            default:
                throw new IllegalArgumentException("Unsupported date criterion function: " + function);
        }
    }

    private static Date days(Calendar base, int days)
    {
        Calendar c = (Calendar) base.clone();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c.getTime();
    }

    private static Date months(Calendar base, int months)
    {
        Calendar c = (Calendar) base.clone();
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }
}
