// Stand-in for the AgileApps case server's metadata API: case types, forms, field metadata, object configuration,
// views (saved searches), documents and process diagrams.
package standin.aa;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Serves, under /networking/rest: GET application/casetypes; GET form/object/{object}/{record or -1}?mode=;
 * GET field/{object}/{field}; GET objectconfiguration/{object}; GET view/{viewDef}/{viewId}?objectId= (criteria);
 * DELETE view/{viewDef}/{viewId}; POST view/{viewDef}/?objectId= (create); GET document/{documentId};
 * GET user/isSessionValid. And GET /networking/RepositoryDocDownloadV2?proc_def_id= (process diagram).
 */
final class AaConfigApi
{
    private static final List<String> OWNERSHIPS = Arrays.asList("ALL_VISIBLE_RECORDS", "MY_RECORDS",
        "RECORDS_CREATED_BY_ME", "UNASSIGNED_RECORDS", "SPECIFIC_USERS_RECORDS", "SPECIFIC_TEAMS_RECORDS",
        "MY_TEAMS_RECORDS");

    private final AaStore store;

    AaConfigApi(AaStore store)
    {
        this.store = store;
    }

    AaReply handle(AaCall call)
    {
        String first = call.segment(0);
        boolean get = "GET".equals(call.method);
        switch (first)
        {
            case "application":
                if (get && "casetypes".equals(call.segment(1)))
                {
                    return caseTypes();
                }
                break;
            case "form":
                if (get && "object".equals(call.segment(1)) && call.segment(2) != null)
                {
                    return form(call, call.segment(2), call.segment(3));
                }
                break;
            case "field":
                if (get && call.segment(1) != null && call.segment(2) != null)
                {
                    return field(call.segment(1), call.segment(2));
                }
                break;
            case "objectconfiguration":
                if (get && call.segment(1) != null)
                {
                    return objectConfiguration(call.segment(1));
                }
                break;
            case "view":
                return view(call);
            case "document":
                if (get && call.segment(1) != null)
                {
                    return document(call.segment(1));
                }
                break;
            case "user":
                if (get && "isSessionValid".equals(call.segment(1)))
                {
                    ObjectNode session = AaStore.object();
                    session.put("valid", true);
                    session.put("userId", call.userId);
                    return AaReply.ok("session", session);
                }
                break;
            default:
                break;
        }
        return AaReply.error(404, "No resource " + String.join("/", call.path));
    }

    private AaReply caseTypes()
    {
        ArrayNode array = AaStore.array();
        for (AaStore.ObjectDef def : store.objects.values())
        {
            if (def.caseType)
            {
                ObjectNode node = array.addObject();
                node.put("displayValue", def.title);
                node.put("content", def.id);
                node.put("application_title", def.application);
            }
        }
        ObjectNode envelope = AaReply.envelope("object", array);
        AaReply.platform(envelope).put("recordCount", array.size());
        return AaReply.ok(envelope, "Success");
    }

    // ---------------------------------------------------------------- forms and fields

    /**
     * The form of the mode (else the form for every mode, else one section with every field), each field as
     * {id, title, tableColumn, displayType, required[, enumerationItems][, value]}: the value is the record's.
     */
    private AaReply form(AaCall call, String objectId, String recordId)
    {
        AaStore.ObjectDef def = store.object(objectId);
        if (def == null)
        {
            return AaReply.error(404, "No object " + objectId);
        }
        AaStore.Rec rec = null;
        if (recordId != null && !recordId.isEmpty() && !"-1".equals(recordId))
        {
            rec = store.record(def.id, recordId);
            if (rec == null)
            {
                return AaReply.error(404, "No record " + recordId + " of " + def.id);
            }
        }
        String mode = call.query.get("mode", "view");
        Map<String, List<AaStore.Section>> modes = store.forms.get(def.id);
        List<AaStore.Section> sections = null;
        if (modes != null)
        {
            sections = modes.get(mode);
            if (sections == null)
            {
                sections = modes.get("");
            }
        }
        ObjectNode form = AaStore.object();
        form.put("id", def.id + ":" + mode);
        form.put("title", def.title);
        form.put("objectId", def.id);
        form.put("mode", mode);
        form.put("recordId", rec == null ? "-1" : rec.id());
        ArrayNode sectionNodes = form.putArray("section");
        if (sections == null)
        {
            ObjectNode section = sectionNodes.addObject();
            section.put("id", "section1");
            section.put("title", def.title);
            ArrayNode fields = section.putArray("field");
            for (AaStore.FieldDef field : def.fields.values())
            {
                fields.add(fieldNode(field, rec));
            }
        }
        else
        {
            int index = 1;
            for (AaStore.Section s : sections)
            {
                ObjectNode section = sectionNodes.addObject();
                section.put("id", "section" + index++);
                section.put("title", s.title);
                ArrayNode fields = section.putArray("field");
                for (String name : s.fields)
                {
                    AaStore.FieldDef field = store.fieldOf(def, name);
                    if (field != null)
                    {
                        fields.add(fieldNode(field, rec));
                    }
                }
            }
        }
        return AaReply.ok("form", form);
    }

    private static ObjectNode fieldNode(AaStore.FieldDef field, AaStore.Rec rec)
    {
        ObjectNode node = AaStore.object();
        node.put("id", field.id);
        node.put("title", field.title);
        node.put("tableColumn", field.name);
        node.put("displayType", field.displayType);
        node.put("required", field.required);
        if (!field.items.isEmpty())
        {
            node.set("enumerationItems", items(field));
        }
        if (rec != null && rec.data.has(field.name))
        {
            node.set("value", rec.data.get(field.name).deepCopy());
        }
        return node;
    }

    private static ArrayNode items(AaStore.FieldDef field)
    {
        ArrayNode array = AaStore.array();
        for (Map.Entry<String, String> item : field.items.entrySet())
        {
            ObjectNode node = array.addObject();
            node.put("content", item.getKey());
            node.put("displayValue", item.getValue());
        }
        return array;
    }

    private AaReply field(String objectId, String fieldName)
    {
        AaStore.ObjectDef def = store.object(objectId);
        AaStore.FieldDef field = def == null ? null : store.fieldOf(def, fieldName);
        if (field == null)
        {
            return AaReply.error(404, "No field " + fieldName + " of " + objectId);
        }
        ObjectNode node = AaStore.object();
        node.put("id", field.id);
        node.put("name", field.name);
        node.put("title", field.title);
        node.put("displayType", field.displayType);
        node.put("required", field.required);
        if (!field.items.isEmpty())
        {
            node.putObject("enumerationDetails").set("enumerationItems", items(field));
        }
        return AaReply.ok("field", node);
    }

    // ---------------------------------------------------------------- views

    /** The views of the object. */
    private AaReply objectConfiguration(String objectId)
    {
        AaStore.ObjectDef def = store.object(objectId);
        if (def == null)
        {
            return AaReply.error(404, "No object " + objectId);
        }
        ArrayNode array = AaStore.array();
        for (ObjectNode view : store.views.values())
        {
            if (def.id.equalsIgnoreCase(view.path("objectId").asText()))
            {
                array.add(view.deepCopy());
            }
        }
        ObjectNode envelope = AaReply.envelope("view", array);
        AaReply.platform(envelope).put("recordCount", array.size());
        return AaReply.ok(envelope, "Success");
    }

    private AaReply view(AaCall call)
    {
        String a = call.segment(1);
        String b = call.segment(2);
        String objectId = call.query.get("objectId");
        if ("POST".equals(call.method) && (b == null || b.isEmpty()))
        {
            JsonNode payload;
            try
            {
                payload = call.payload();
            }
            catch (IllegalArgumentException e)
            {
                return AaReply.error(400, e.getMessage());
            }
            if (payload == null || !payload.isObject())
            {
                return AaReply.error(400, "The body must hold the view: {\"platform\": {\"view\": {...}}}");
            }
            try
            {
                ObjectNode view = createView(objectId, (ObjectNode) payload);
                ObjectNode ref = AaStore.object();
                ref.put("id", view.path("id").asText());
                return AaReply.ok(AaReply.envelope("view", ref), "View created");
            }
            catch (IllegalArgumentException e)
            {
                return AaReply.error(400, e.getMessage());
            }
        }
        ObjectNode view = b != null && store.views.containsKey(b) ? store.views.get(b)
            : a != null ? store.views.get(a) : null;
        if (view == null || (objectId != null && !objectId.equalsIgnoreCase(view.path("objectId").asText())))
        {
            return AaReply.error(404, "No view " + (b != null ? b : a) + (objectId == null ? "" : " of " + objectId));
        }
        if ("DELETE".equals(call.method))
        {
            store.views.remove(view.path("id").asText());
            ObjectNode ref = AaStore.object();
            ref.put("id", view.path("id").asText());
            return AaReply.ok(AaReply.envelope("view", ref), "View deleted");
        }
        if (!"GET".equals(call.method))
        {
            return AaReply.error(405, "Method not allowed");
        }
        return criteria(view);
    }

    /**
     * Stores a view of the object (the objectId argument, else the view's objectId): name is required;
     * recordOwnership defaults to ALL_VISIBLE_RECORDS; criteria are checked.
     */
    ObjectNode createView(String objectId, ObjectNode fields)
    {
        ObjectNode view = fields.deepCopy();
        String object = objectId != null ? objectId : view.path("objectId").asText("");
        AaStore.ObjectDef def = store.object(object);
        if (def == null)
        {
            throw new IllegalArgumentException("No object " + object);
        }
        if (view.path("name").asText("").trim().isEmpty())
        {
            throw new IllegalArgumentException("A view needs a name");
        }
        String id = store.newId();
        view.put("id", id);
        view.put("objectId", def.id);
        if (!view.hasNonNull("recordOwnership"))
        {
            view.put("recordOwnership", "ALL_VISIBLE_RECORDS");
        }
        String ownership = view.path("recordOwnership").asText();
        if (!OWNERSHIPS.contains(ownership))
        {
            throw new IllegalArgumentException("Unknown recordOwnership " + ownership + "; one of " + OWNERSHIPS);
        }
        for (String list : new String[] {"filterCriteria", "dateCriteria", "recordOwnershipSpecificData"})
        {
            ArrayNode array = AaStore.array();
            for (JsonNode item : AaStore.list(view.get(list)))
            {
                array.add(item);
            }
            view.set(list, array);
        }
        for (JsonNode criterion : view.get("filterCriteria"))
        {
            String field = criterion.path("fieldName").asText(criterion.path("field").asText(""));
            AaFilter.parse(field + " " + criterion.path("operator").asText("equals") + " ''");
        }
        for (JsonNode criterion : view.get("dateCriteria"))
        {
            AaStore.range(criterion.path("criteriaFunction").asText(""), criterion);
        }
        AaFilter.parse(view.path("filter").asText(""));
        store.views.put(id, view);
        return view;
    }

    /** The view with its criteria lists and availableFieldsMeta.availableFieldMeta (the object's fields). */
    private AaReply criteria(ObjectNode view)
    {
        ObjectNode node = view.deepCopy();
        AaStore.ObjectDef def = store.object(view.path("objectId").asText());
        ArrayNode fields = node.putObject("availableFieldsMeta").putArray("availableFieldMeta");
        if (def != null)
        {
            for (AaStore.FieldDef field : def.fields.values())
            {
                ObjectNode meta = fields.addObject();
                meta.put("id", field.id);
                meta.put("content", field.name);
                meta.put("displayValue", field.title);
                meta.put("type", field.displayType);
            }
        }
        return AaReply.ok("view", node);
    }

    // ---------------------------------------------------------------- files

    private AaReply document(String documentId)
    {
        AaStore.Doc doc = store.docs.get(documentId);
        if (doc == null)
        {
            return AaReply.error(404, "No document " + documentId);
        }
        return AaReply.bytes(200, doc.contentType, doc.bytes).header("Content-Disposition",
            "attachment; filename=" + doc.name);
    }

    /** The diagram of a process, by process id or by the id of a run of it. */
    AaReply processImage(AaQuery query)
    {
        String id = query.get("proc_def_id", "");
        AaStore.ProcessDef process = store.processes.get(id);
        if (process == null && store.runs.containsKey(id))
        {
            process = store.runs.get(id).def;
        }
        if (process == null || process.image == null)
        {
            return AaReply.error(404, "No process diagram for " + id);
        }
        return AaReply.bytes(200, "image/jpeg", process.image).header("Content-Disposition",
            "attachment; filename=" + id + ".jpg");
    }
}
