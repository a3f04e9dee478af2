// Stand-in for the AgileApps case server's record API (/networking/rest/record/...): records of case types and of the
// built-in objects (history, tasks, attachments, hoursLogged, mail, USER), lists, bulk update, views' records,
// BPM activities and tasks, and actions.
package standin.aa;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.webmethods.rtl.mail.MailUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Routes {@code /networking/rest/record/...}. The first segment is an object id (a case type, or history, tasks,
 * attachments, hoursLogged, mail, USER); "view" names the records of a view when a view has the second segment as
 * its id, and "{object}/bulk/update" is the bulk update. Then:
 * <ul>
 * <li>GET {object}: list, with filter, sortBy, sortOrder (desc), page (from 0), pageSize (none: all),
 * getTotalRecordCount, fieldList; POST {object}: create (retrieveRecord=true answers the record); a mail record
 * with _sendEmail_ true is sent by SMTP.</li>
 * <li>GET/PUT/DELETE {object}/{id}.</li>
 * <li>{object}/{id}/BPMActivities (GET list; POST start/{processId}), BPMActivity/stop/{runId}, ViewDetails,
 * BPMTask/complete/{taskId} (body: the comment text), actions,
 * execAction?actionType=&actionId=[&userId=|&teamId=].</li>
 * </ul>
 */
final class AaRecordApi
{
    private static final String RUNNING = "Running";
    private static final String OPEN = "Open";

    private final AaStore store;

    AaRecordApi(AaStore store)
    {
        this.store = store;
    }

    AaReply handle(AaCall call)
    {
        List<String> s = call.path.subList(1, call.path.size());
        if (s.isEmpty() || s.get(0).isEmpty())
        {
            return AaReply.error(404, "No object given");
        }
        if ("view".equals(s.get(0)) && s.size() >= 2 && store.views.containsKey(s.get(1)))
        {
            return "GET".equals(call.method) ? viewRecords(call, store.views.get(s.get(1)))
                : AaReply.error(405, "Method not allowed");
        }
        AaStore.ObjectDef def = store.object(s.get(0));
        if (s.size() >= 3 && "bulk".equals(s.get(1)) && "update".equals(s.get(2)))
        {
            return "POST".equals(call.method) || "PUT".equals(call.method) ? bulkUpdate(call, def)
                : AaReply.error(405, "Method not allowed");
        }
        if (def == null)
        {
            return AaReply.error(404, "No object " + s.get(0));
        }
        if (s.size() == 1 || (s.size() == 2 && s.get(1).isEmpty()))
        {
            switch (call.method)
            {
                case "GET":
                    return list(call, def);
                case "POST":
                    return create(call, def);
                default:
                    return AaReply.error(405, "Method not allowed");
            }
        }
        AaStore.Rec rec = store.record(def.id, s.get(1));
        if (rec == null)
        {
            return AaReply.error(404, "No record " + s.get(1) + " of " + def.id);
        }
        if (s.size() == 2)
        {
            switch (call.method)
            {
                case "GET":
                    return AaReply.ok("record", AaStore.project(rec.data, call.query.get("fieldList")));
                case "PUT":
                    return update(call, def, rec);
                case "DELETE":
                    return delete(def, rec);
                default:
                    return AaReply.error(405, "Method not allowed");
            }
        }
        String sub = s.get(2);
        String verb = s.size() > 3 ? s.get(3) : null;
        String target = s.size() > 4 ? s.get(4) : null;
        if (("BPMActivities".equals(sub) || "BPMActivity".equals(sub)) && verb == null && "GET".equals(call.method))
        {
            return processList(call, def, rec);
        }
        if (("BPMActivities".equals(sub) || "BPMActivity".equals(sub)) && "POST".equals(call.method) && target != null)
        {
            if ("start".equals(verb))
            {
                return start(call, def, rec, target);
            }
            if ("stop".equals(verb))
            {
                return stop(call, rec, target);
            }
        }
        if ("ViewDetails".equals(sub) && "GET".equals(call.method))
        {
            return viewDetails(call, rec);
        }
        if ("BPMTask".equals(sub) && "complete".equals(verb) && target != null && "POST".equals(call.method))
        {
            return completeTask(call, rec, target);
        }
        if ("actions".equals(sub) && "GET".equals(call.method))
        {
            return actions(def);
        }
        if ("execAction".equals(sub) && "POST".equals(call.method))
        {
            return execAction(call, def, rec);
        }
        return AaReply.error(404, "No resource " + String.join("/", s));
    }

    // ---------------------------------------------------------------- lists

    private AaReply list(AaCall call, AaStore.ObjectDef def)
    {
        AaFilter filter;
        try
        {
            filter = AaFilter.parse(call.query.get("filter"));
        }
        catch (IllegalArgumentException e)
        {
            return AaReply.error(400, e.getMessage());
        }
        List<AaStore.Rec> records = store.list(def, filter, call.query.get("sortBy"), descending(call.query, null));
        return page(call.query, toNodes(records, call.query.get("fieldList")), "record");
    }

    private static boolean descending(AaQuery query, String fallback)
    {
        return "desc".equalsIgnoreCase(query.get("sortOrder", fallback == null ? "asc" : fallback));
    }

    private static List<ObjectNode> toNodes(List<AaStore.Rec> records, String fieldList)
    {
        List<ObjectNode> nodes = new ArrayList<ObjectNode>();
        for (AaStore.Rec rec : records)
        {
            nodes.add(AaStore.project(rec.data, fieldList));
        }
        return nodes;
    }

    /** One page (page from 0, pageSize; no pageSize: all) with recordCount, and totalRecordCount if asked for. */
    static AaReply page(AaQuery query, List<ObjectNode> nodes, String payloadName)
    {
        ObjectNode envelope = pageEnvelope(query, nodes, payloadName);
        return AaReply.ok(envelope, "Success");
    }

    static ObjectNode pageEnvelope(AaQuery query, List<ObjectNode> nodes, String payloadName)
    {
        int pageSize = query.getInt("pageSize", 0);
        int page = Math.max(0, query.getInt("page", 0));
        int from = pageSize > 0 ? (int) Math.min((long) page * pageSize, nodes.size()) : 0;
        int to = pageSize > 0 ? Math.min(from + pageSize, nodes.size()) : nodes.size();
        ArrayNode array = AaStore.array();
        for (ObjectNode node : nodes.subList(from, to))
        {
            array.add(node);
        }
        ObjectNode envelope = AaReply.envelope(payloadName, array);
        AaReply.platform(envelope).put("recordCount", array.size());
        if (query.isTrue("getTotalRecordCount"))
        {
            AaReply.platform(envelope).put("totalRecordCount", nodes.size());
        }
        return envelope;
    }

    // ---------------------------------------------------------------- create, update, delete

    private AaReply create(AaCall call, AaStore.ObjectDef def)
    {
        if (AaStore.USER.equals(def.id))
        {
            return AaReply.error(405, "Users are added by signing in");
        }
        ObjectNode fields;
        try
        {
            fields = objectPayload(call);
        }
        catch (IllegalArgumentException e)
        {
            return AaReply.error(400, e.getMessage());
        }
        AaStore.Doc doc = null;
        JsonNode file = fields.get("file_field");
        if ((AaStore.ATTACHMENTS.equals(def.id) || AaStore.MAIL.equals(def.id)) && file != null && file.isObject())
        {
            String name = file.path("filename").asText(file.path("name").asText("file"));
            byte[] bytes;
            try
            {
                bytes = Base64.getMimeDecoder().decode(file.path("content").asText(""));
            }
            catch (IllegalArgumentException e)
            {
                return AaReply.error(400, "file_field content is not Base64");
            }
            doc = store.addDoc(name, file.path("contentType").asText(null), bytes);
            fields.put("file_field", doc.id);
            if (!fields.hasNonNull("name"))
            {
                fields.put("name", name);
            }
            if (!fields.hasNonNull("title"))
            {
                fields.put("title", name);
            }
        }
        AaStore.Rec rec;
        try
        {
            rec = store.create(def, fields, call.userId);
            if (doc != null && "history".equalsIgnoreCase(call.query.get("attachToObject", ""))
                && rec.data.get("related_to") instanceof ObjectNode)
            {
                store.addAttachmentHistory((ObjectNode) rec.data.get("related_to"), doc, call.userId);
            }
        }
        catch (IllegalArgumentException e)
        {
            if (doc != null)
            {
                store.docs.remove(doc.id);
            }
            return AaReply.error(400, e.getMessage());
        }
        if (AaStore.MAIL.equals(def.id) && Arrays.asList("true", "1", "yes")
            .contains(rec.data.path("_sendEmail_").asText("").trim().toLowerCase(Locale.ROOT)))
        {
            String failure = sendMail(rec, call.userId);
            if (failure != null)
            {
                store.delete(rec);
                return AaReply.error(failure.startsWith("No ") ? 400 : 502, failure);
            }
        }
        if (call.query.isTrue("retrieveRecord"))
        {
            return AaReply.ok(AaReply.envelope("record", rec.data.deepCopy()), "Record added");
        }
        ObjectNode ref = AaStore.object();
        ref.put("id", rec.id());
        return AaReply.ok(AaReply.envelope("record", ref), "Record added");
    }

    /**
     * Sends a mail record by SMTP (system properties mail.smtp.host, mail.smtp.port): to _to_address_, subject
     * _subject_, text description, from the sending user's email, with the document of file_field attached if it
     * has one. Returns null, or why it was not sent.
     */
    private String sendMail(AaStore.Rec rec, String userId)
    {
        String to = rec.data.path("_to_address_").asText("").trim();
        if (to.isEmpty())
        {
            return "No _to_address_ to send the mail to";
        }
        AaStore.Rec user = store.userById(userId);
        String from = user == null ? "" : user.data.path("email").asText("");
        AaStore.Doc doc = store.docs.get(rec.data.path("file_field").asText(""));
        try
        {
            MailUtil.sendMail(to, null, from.isEmpty() ? null : from, rec.data.path("_subject_").asText(""),
                rec.data.path("description").asText(""), doc == null ? null : doc.name,
                doc == null ? null : doc.contentType, doc == null ? null : doc.bytes);
            return null;
        }
        catch (RuntimeException e)
        {
            return "The mail could not be sent: " + e.getMessage();
        }
    }

    private static ObjectNode objectPayload(AaCall call)
    {
        JsonNode payload = call.payload();
        if (payload == null || !payload.isObject())
        {
            throw new IllegalArgumentException("The body must hold one record: {\"platform\": {\"record\": {...}}}");
        }
        return ((ObjectNode) payload).deepCopy();
    }

    private AaReply update(AaCall call, AaStore.ObjectDef def, AaStore.Rec rec)
    {
        if (AaStore.USER.equals(def.id))
        {
            return AaReply.error(405, "Users are changed by signing in");
        }
        try
        {
            store.update(rec, objectPayload(call), call.userId);
        }
        catch (IllegalArgumentException e)
        {
            return AaReply.error(400, e.getMessage());
        }
        ObjectNode ref = AaStore.object();
        ref.put("id", rec.id());
        return AaReply.ok(AaReply.envelope("record", ref), "Record updated");
    }

    private AaReply delete(AaStore.ObjectDef def, AaStore.Rec rec)
    {
        if (AaStore.USER.equals(def.id))
        {
            return AaReply.error(405, "Users cannot be deleted");
        }
        store.delete(rec);
        if (AaStore.ATTACHMENTS.equals(def.id))
        {
            store.docs.remove(rec.data.path("file_field").asText(""));
        }
        ObjectNode ref = AaStore.object();
        ref.put("id", rec.id());
        return AaReply.ok(AaReply.envelope("record", ref), "Record deleted");
    }

    // ---------------------------------------------------------------- bulk update

    /** Assigns the listed records ([{"id": ..}, ..]) to assign_to (a user id or login; -1: nobody). */
    private AaReply bulkUpdate(AaCall call, AaStore.ObjectDef def)
    {
        String assignTo = call.query.get("assign_to");
        if (assignTo == null || assignTo.trim().isEmpty())
        {
            return AaReply.error(400, "assign_to is missing");
        }
        JsonNode owner = NullNode.getInstance();
        if (!"-1".equals(assignTo.trim()))
        {
            AaStore.Rec user = store.user(assignTo.trim());
            if (user == null)
            {
                return AaReply.error(400, "No user " + assignTo);
            }
            owner = AaReply.MAPPER.getNodeFactory().textNode(user.id());
        }
        List<String> ids = new ArrayList<String>();
        JsonNode payload;
        try
        {
            payload = call.payload();
        }
        catch (IllegalArgumentException e)
        {
            return AaReply.error(400, e.getMessage());
        }
        for (JsonNode item : AaStore.list(payload))
        {
            String id = item.isObject() ? item.path("id").asText(item.path("content").asText("")) : item.asText();
            if (!id.isEmpty())
            {
                ids.add(id);
            }
        }
        if (ids.isEmpty())
        {
            return AaReply.error(400, "No records given");
        }
        ArrayNode messages = AaStore.array();
        int updated = 0;
        for (String id : ids)
        {
            AaStore.Rec rec = def != null ? store.record(def.id, id) : store.recordAnywhere(id);
            ObjectNode message = messages.addObject();
            message.put("id", id);
            if (rec == null || AaStore.USER.equals(rec.objectId))
            {
                message.put("code", "-1");
                message.put("description", "No record " + id);
                continue;
            }
            ObjectNode change = AaStore.object();
            change.set("owner_id", owner);
            store.update(rec, change, call.userId);
            message.put("code", "0");
            message.put("description", "Record updated");
            updated++;
        }
        ObjectNode envelope = AaReply.envelope("messageArray", messages);
        AaReply.message(envelope, updated == ids.size() ? "0" : "-1", updated + " of " + ids.size()
            + " records updated");
        return AaReply.json(200, envelope);
    }

    // ---------------------------------------------------------------- views

    private AaReply viewRecords(AaCall call, ObjectNode view)
    {
        AaStore.ObjectDef def = store.object(view.path("objectId").asText(""));
        if (def == null)
        {
            return AaReply.error(404, "The view's object is gone");
        }
        List<AaStore.Rec> records = new ArrayList<AaStore.Rec>();
        try
        {
            for (AaStore.Rec rec : def.records.values())
            {
                if (store.inView(view, rec, call.userId))
                {
                    records.add(rec);
                }
            }
        }
        catch (IllegalArgumentException e)
        {
            return AaReply.error(400, e.getMessage());
        }
        String sortBy = call.query.get("sortBy", view.path("sortBy").asText("date_modified"));
        AaStore.sort(records, sortBy, descending(call.query, view.path("sortOrder").asText("desc")));
        ObjectNode envelope = pageEnvelope(call.query, toNodes(records, call.query.get("fieldList")), "record");
        if (call.query.isTrue("retrieveViewInfo"))
        {
            AaReply.platform(envelope).set("selectedColumns", columns(def, view));
        }
        return AaReply.ok(envelope, "Success");
    }

    /** The view's selected columns (else every field) as {"content": name, "displayValue": title, "type": ..}. */
    private ArrayNode columns(AaStore.ObjectDef def, ObjectNode view)
    {
        List<String> names = new ArrayList<String>();
        for (JsonNode column : AaStore.list(view.get("selectedColumns")))
        {
            names.add(column.isObject() ? column.path("content").asText(column.path("fieldName").asText(""))
                : column.asText());
        }
        if (names.isEmpty())
        {
            names.addAll(def.fields.keySet());
        }
        ArrayNode array = AaStore.array();
        for (String name : names)
        {
            AaStore.FieldDef field = store.fieldOf(def, name);
            ObjectNode column = array.addObject();
            column.put("content", name);
            column.put("displayValue", field != null ? field.title : systemTitle(name));
            if (field != null)
            {
                column.put("type", field.displayType);
                column.put("id", field.id);
            }
        }
        return array;
    }

    /** The title of a field the server sets (case_number, owner_id, ...), else the name. */
    private static String systemTitle(String name)
    {
        String[][] titles = {{"id", "Record Id"}, {"case_number", "Case Number"}, {"date_created", "Date Created"},
            {"date_modified", "Date Modified"}, {"created_id", "Created By"}, {"modified_id", "Modified By"},
            {"owner_id", "Owner"}, {"owner_team_id", "Owner Team"}, {"related_to", "Related To"}};
        for (String[] title : titles)
        {
            if (title[0].equalsIgnoreCase(name))
            {
                return title[1];
            }
        }
        return name;
    }

    // ---------------------------------------------------------------- processes (BPM activities)

    private List<AaStore.ProcessRun> runsOf(AaStore.Rec rec)
    {
        List<AaStore.ProcessRun> list = new ArrayList<AaStore.ProcessRun>();
        for (AaStore.ProcessRun run : store.runs.values())
        {
            if (run.recordId.equals(rec.id()))
            {
                list.add(run);
            }
        }
        Collections.sort(list, (a, b) -> Long.compare(b.changed, a.changed));
        return list;
    }

    /** The runs of processes on the record (newest first), then the case type's processes never run on it. */
    private AaReply processList(AaCall call, AaStore.ObjectDef def, AaStore.Rec rec)
    {
        List<ObjectNode> nodes = new ArrayList<ObjectNode>();
        List<AaStore.ProcessDef> ran = new ArrayList<AaStore.ProcessDef>();
        for (AaStore.ProcessRun run : runsOf(rec))
        {
            nodes.add(runNode(run));
            ran.add(run.def);
        }
        for (AaStore.ProcessDef process : store.processes.values())
        {
            if (process.objectId.equalsIgnoreCase(def.id) && !ran.contains(process))
            {
                ObjectNode node = AaStore.object();
                node.put("name", process.name);
                node.put("subject", process.name);
                node.put("process_id", process.id);
                node.put("objectId", def.id);
                node.put("object_id", def.id);
                node.put("caseRecordId", rec.id());
                node.put("status", "Not Started");
                node.put("required", String.valueOf(process.required));
                nodes.add(node);
            }
        }
        return page(call.query, nodes, "record");
    }

    private ObjectNode runNode(AaStore.ProcessRun run)
    {
        ObjectNode node = AaStore.object();
        node.put("id", run.id);
        node.put("processIntanceId", run.id);
        node.put("name", run.def.name);
        node.put("subject", run.def.name);
        node.put("process_id", run.def.id);
        node.put("objectId", run.objectId);
        node.put("object_id", run.objectId);
        node.put("caseRecordId", run.recordId);
        node.put("status", run.status);
        node.put("required", String.valueOf(run.def.required));
        node.put("date_started", run.started);
        if (run.completed != null)
        {
            node.put("date_completed", run.completed);
        }
        node.put("date_modified", run.modified);
        node.set("modified_id", store.userRef(run.modifiedBy));
        node.set("owner_id", store.userRef(run.startedBy));
        node.put("type", "process");
        return node;
    }

    private ObjectNode taskNode(AaStore.Rec task, AaStore.ProcessRun run)
    {
        ObjectNode node = AaStore.object();
        ObjectNode data = task.data;
        node.put("id", task.id());
        node.put("processIntanceId", run.id);
        node.put("name", data.path("subject").asText(""));
        node.put("subject", data.path("subject").asText(""));
        node.put("process_id", run.def.id);
        node.put("objectId", run.objectId);
        node.put("object_id", AaStore.TASKS);
        node.put("caseRecordId", run.recordId);
        node.put("status", data.path("status").asText(""));
        node.put("date_started", data.path("date_started").asText(""));
        if (data.hasNonNull("date_completed"))
        {
            node.put("date_completed", data.path("date_completed").asText());
        }
        if (data.hasNonNull("due_date"))
        {
            node.put("due_date", data.path("due_date").asText());
        }
        node.put("date_modified", data.path("workflow_date_modified").asText(data.path("date_started").asText("")));
        node.set("modified_id", data.path("modified_id").deepCopy());
        node.set("owner_id", data.path("owner_id").deepCopy());
        node.put("type", "task");
        return node;
    }

    /** The runs of the record and their tasks, sorted by sortBy (date_modified) and sortOrder. */
    private AaReply viewDetails(AaCall call, AaStore.Rec rec)
    {
        List<ObjectNode> nodes = new ArrayList<ObjectNode>();
        for (AaStore.ProcessRun run : runsOf(rec))
        {
            nodes.add(runNode(run));
            List<String> taskIds = new ArrayList<String>(run.taskIds);
            Collections.reverse(taskIds);
            for (String taskId : taskIds)
            {
                AaStore.Rec task = store.record(AaStore.TASKS, taskId);
                if (task != null)
                {
                    nodes.add(taskNode(task, run));
                }
            }
        }
        final String sortBy = call.query.get("sortBy");
        if (sortBy != null)
        {
            final boolean desc = descending(call.query, null);
            Collections.sort(nodes, (a, b) ->
            {
                int cmp = AaFilter.compare(AaStore.sortKey(a, sortBy), AaStore.sortKey(b, sortBy));
                return desc ? -cmp : cmp;
            });
        }
        return page(call.query, nodes, "record");
    }

    private AaReply start(AaCall call, AaStore.ObjectDef def, AaStore.Rec rec, String processId)
    {
        AaStore.ProcessDef process = store.processes.get(processId);
        if (process == null || !process.objectId.equalsIgnoreCase(def.id))
        {
            return AaReply.error(404, "No process " + processId + " for " + def.id);
        }
        for (AaStore.ProcessRun run : runsOf(rec))
        {
            if (run.def == process && RUNNING.equals(run.status))
            {
                return AaReply.error(409, "The process " + process.name + " is already running on this record");
            }
        }
        AaStore.ProcessRun run = new AaStore.ProcessRun();
        run.id = store.newId();
        run.def = process;
        run.objectId = def.id;
        run.recordId = rec.id();
        run.status = RUNNING;
        run.started = AaStore.workflowNow();
        run.startedBy = call.userId;
        store.runs.put(run.id, run);
        advance(run, call.userId);
        ObjectNode envelope = AaReply.envelope("record", runNode(run));
        return AaReply.ok(envelope, "Process started");
    }

    /** Opens the task of the run's current step, or completes the run when no step is left. */
    private void advance(AaStore.ProcessRun run, String userId)
    {
        run.modified = AaStore.workflowNow();
        run.modifiedBy = userId;
        run.changed = store.nextOrder();
        if (run.step >= run.def.steps.size())
        {
            run.status = "Completed";
            run.completed = run.modified;
            return;
        }
        ObjectNode fields = AaStore.object();
        String step = run.def.steps.get(run.step);
        fields.put("subject", step);
        fields.put("name", step);
        fields.put("status", OPEN);
        fields.put("related_to", run.objectId + ":" + run.recordId);
        fields.put("bpm_process_instance_id", run.id);
        fields.put("bpm_step", run.step);
        fields.put("date_started", run.modified);
        fields.put("workflow_date_modified", run.modified);
        AaStore.Rec task = store.create(store.object(AaStore.TASKS), fields, userId);
        run.taskIds.add(task.id());
    }

    private AaReply stop(AaCall call, AaStore.Rec rec, String id)
    {
        AaStore.ProcessRun run = store.runs.get(id);
        if (run == null || !run.recordId.equals(rec.id()))
        {
            run = null;
            for (AaStore.ProcessRun candidate : runsOf(rec))
            {
                if (candidate.def.id.equals(id) && RUNNING.equals(candidate.status))
                {
                    run = candidate;
                }
            }
        }
        if (run == null)
        {
            return AaReply.error(404, "No process run " + id + " on this record");
        }
        if (!RUNNING.equals(run.status))
        {
            return AaReply.error(409, "The process run " + run.id + " is " + run.status);
        }
        String stamp = AaStore.workflowNow();
        for (String taskId : run.taskIds)
        {
            AaStore.Rec task = store.record(AaStore.TASKS, taskId);
            if (task != null && OPEN.equals(task.data.path("status").asText()))
            {
                ObjectNode change = AaStore.object();
                change.put("status", "Cancelled");
                change.put("date_completed", stamp);
                change.put("workflow_date_modified", stamp);
                store.update(task, change, call.userId);
            }
        }
        run.status = "Stopped";
        run.completed = stamp;
        run.modified = stamp;
        run.modifiedBy = call.userId;
        run.changed = store.nextOrder();
        return AaReply.ok(AaReply.envelope("record", runNode(run)), "Process stopped");
    }

    /** Completes an open process task of the record: the body is the comment, kept as a note on the task. */
    private AaReply completeTask(AaCall call, AaStore.Rec rec, String taskId)
    {
        AaStore.Rec task = store.record(AaStore.TASKS, taskId);
        AaStore.ProcessRun run = task == null ? null
            : store.runs.get(task.data.path("bpm_process_instance_id").asText(""));
        if (run == null || !run.recordId.equals(rec.id()))
        {
            return AaReply.error(404, "No process task " + taskId + " on this record");
        }
        if (!OPEN.equals(task.data.path("status").asText()))
        {
            return AaReply.error(409, "The task " + taskId + " is " + task.data.path("status").asText());
        }
        String comment = call.text().trim();
        if (comment.length() >= 2 && comment.startsWith("\"") && comment.endsWith("\""))
        {
            try
            {
                comment = AaReply.MAPPER.readTree(comment).asText();
            }
            catch (java.io.IOException e)
            {
                // not a JSON string: keep the text
            }
        }
        String stamp = AaStore.workflowNow();
        ObjectNode change = AaStore.object();
        change.put("status", "Completed");
        change.put("date_completed", stamp);
        change.put("workflow_date_modified", stamp);
        store.update(task, change, call.userId);
        if (!comment.isEmpty())
        {
            ObjectNode note = AaStore.object();
            note.put("name", call.login);
            note.put("description", comment);
            note.put("category", AaStore.CATEGORY_COMMENT);
            note.put("related_to", AaStore.TASKS + ":" + task.id());
            store.create(store.object(AaStore.HISTORY), note, call.userId);
        }
        if (RUNNING.equals(run.status))
        {
            run.step++;
            advance(run, call.userId);
        }
        return AaReply.ok(AaReply.envelope("record", taskNode(task, run)), "Task completed");
    }

    // ---------------------------------------------------------------- actions

    private AaReply actions(AaStore.ObjectDef def)
    {
        ArrayNode array = AaStore.array();
        for (AaStore.ActionDef action : store.actions.values())
        {
            if (action.objectId.equalsIgnoreCase(def.id))
            {
                ObjectNode node = array.addObject();
                node.put("actionId", action.id);
                node.put("actionType", action.type);
                node.put("name", action.name);
            }
        }
        ObjectNode envelope = AaReply.envelope("action", array);
        AaReply.platform(envelope).put("recordCount", array.size());
        return AaReply.ok(envelope, "Success");
    }

    /**
     * Runs an action: an assign action (type containing "assign") sets owner_id to userId or owner_team_id to
     * teamId; an action with a field sets the field to its value; any other action only marks the record changed.
     */
    private AaReply execAction(AaCall call, AaStore.ObjectDef def, AaStore.Rec rec)
    {
        String actionId = call.query.get("actionId", "");
        AaStore.ActionDef action = store.actions.get(def.id.toLowerCase(Locale.ROOT) + "/" + actionId);
        if (action == null)
        {
            return AaReply.error(404, "No action " + actionId + " for " + def.id);
        }
        String type = call.query.get("actionType");
        if (type != null && !type.equalsIgnoreCase(action.type))
        {
            return AaReply.error(400, "The action " + actionId + " is of type " + action.type + ", not " + type);
        }
        String userId = call.query.get("userId");
        String teamId = call.query.get("teamId");
        ObjectNode change = AaStore.object();
        if (action.type.toLowerCase(Locale.ROOT).contains("assign"))
        {
            if ((userId == null) == (teamId == null))
            {
                return AaReply.error(400, "An assign action needs exactly one of userId and teamId");
            }
            if (userId != null)
            {
                if (store.user(userId) == null)
                {
                    return AaReply.error(400, "No user " + userId);
                }
                change.put("owner_id", userId);
            }
            else
            {
                ObjectNode team = change.putObject("owner_team_id");
                team.put("content", teamId);
            }
        }
        else if (action.field != null)
        {
            change.put(action.field, action.value);
        }
        try
        {
            store.update(rec, change, call.userId);
        }
        catch (IllegalArgumentException e)
        {
            return AaReply.error(400, e.getMessage());
        }
        ObjectNode ref = AaStore.object();
        ref.put("id", rec.id());
        return AaReply.ok(AaReply.envelope("record", ref), "Action " + action.name + " executed");
    }
}
