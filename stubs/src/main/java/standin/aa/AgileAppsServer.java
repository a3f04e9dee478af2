// Stand-in for the AgileApps case server ({AgileAppsURL}/networking) called by AARestClient and the Case* providers:
// SAML sign-in with session cookies, and the REST API over case types, records, history, tasks, attachments, views,
// forms, processes and actions, all in memory.
package standin.aa;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.webmethods.portal.webservices.wsclient.PortalArtifactFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An HTTP server on 127.0.0.1 standing in for AgileApps. Put {@link #url()} into the Administrator's preference
 * AgileAppsURL or the system property casemanagement.server.url.
 * <p>
 * Sign-in: POST /networking/rest/login/samlAssertion with
 * {@code <platform><login><samlToken><![CDATA[assertion]]></samlToken></login></platform>}; the assertion must be one
 * that {@link PortalArtifactFactory#userOf(String)} accepts. The answer sets the cookie {@value #SESSION_COOKIE}
 * and its body is {@code {"platform": {"login": {"userId": <case user id>, "sessionId": ..}, "message": ..}}}.
 * POST /networking/saml/ssoResponse (form SAMLResponse = Base64 SAML response, RelayState) answers 302 with the
 * cookie. GET /networking/rest/logout ends the session. Every other call needs the cookie, or gets 401.
 * <p>
 * JSON answers use the envelope {@code {"platform": {<payload>: .., "recordCount": n, "totalRecordCount": n,
 * "message": {"code": "0", "description": ..}}}}; requests the envelope {@code {"platform": {"record"|"view": ..}}}.
 * Time stamps of records are {@value AaStore#DATE_FORMAT} in UTC, those of process runs and process tasks
 * {@value AaStore#WORKFLOW_DATE_FORMAT} in UTC. Ids are 7-digit numbers from one counter. The case user id of a
 * user is the id of its USER record (created at the first sign-in, or by {@link #addUser}).
 * <p>
 * Data the API cannot create is loaded with the define/add/set methods; records (cases, history notes, tasks,
 * hours logged, mail, attachments), views and process runs are created through the API.
 */
public final class AgileAppsServer
{
    public static final String SESSION_COOKIE = "JSESSIONID";
    public static final String BASE_PATH = "/networking";
    /** Time stamp format of records (date_created, date_modified, ...), in UTC. */
    public static final String DATE_FORMAT = AaStore.DATE_FORMAT;
    /** Time stamp format of process runs and process tasks (date_started, date_completed), in UTC. */
    public static final String WORKFLOW_DATE_FORMAT = AaStore.WORKFLOW_DATE_FORMAT;

    private static final Pattern SAML_TOKEN = Pattern.compile("<samlToken>\\s*(?:<!\\[CDATA\\[)?(.*?)(?:\\]\\]>)?\\s*"
        + "</samlToken>", Pattern.DOTALL);

    private final HttpServer server;
    private final ExecutorService executor;
    private final AaStore store = new AaStore();
    private final AaRecordApi records = new AaRecordApi(store);
    private final AaConfigApi config = new AaConfigApi(store);
    private final SecureRandom random = new SecureRandom();
    /** session id to {case user id, login} */
    private final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();

    private AgileAppsServer(HttpServer server, ExecutorService executor)
    {
        this.server = server;
        this.executor = executor;
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static AgileAppsServer start()
    {
        try
        {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r ->
            {
                Thread thread = new Thread(r, "agileapps-standin");
                thread.setDaemon(true);
                return thread;
            });
            AgileAppsServer aa = new AgileAppsServer(http, executor);
            http.createContext(BASE_PATH + "/", aa::serve);
            http.setExecutor(executor);
            http.start();
            return aa;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String url()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---------------------------------------------------------------- loading

    /** Adds (or renames) a user; returns the case user id. Users are also added when they first sign in. */
    public String addUser(String login, String firstName, String lastName, String email)
    {
        synchronized (store)
        {
            return store.ensureUser(login, firstName, lastName, email).id();
        }
    }

    /** The case user id of the login name, or null if the user is unknown. */
    public String caseUserId(String login)
    {
        synchronized (store)
        {
            AaStore.Rec user = store.userByLogin(login);
            return user == null ? null : user.id();
        }
    }

    /** Defines (or renames) a case type: listed by application/casetypes, its records under record/{id}. */
    public void defineCaseType(String id, String name, String applicationTitle)
    {
        synchronized (store)
        {
            store.defineCaseType(id, name, applicationTitle);
        }
    }

    /**
     * Defines (or redefines) a field of a case type or a built-in object (history, tasks, attachments, hoursLogged,
     * mail). Items make it a pick list: "value" or "value=Label"; a record of a case type must then use one of the
     * values (or labels). Required fields must have a value in a new record.
     */
    public void defineField(String objectId, String name, String title, String displayType, boolean required,
        String... items)
    {
        synchronized (store)
        {
            AaStore.FieldDef field = store.field(objectId, name, title, displayType, required);
            field.items.clear();
            for (String item : items)
            {
                int eq = item.indexOf('=');
                field.items.put(eq < 0 ? item : item.substring(0, eq), eq < 0 ? item : item.substring(eq + 1));
            }
        }
    }

    /**
     * Adds a section to the form of a case type for a mode (view, edit, add, ...; null: every mode without its own
     * form). Without any form the case type has one section with all its fields.
     */
    public void defineForm(String caseTypeId, String mode, String sectionTitle, String... fieldNames)
    {
        synchronized (store)
        {
            AaStore.ObjectDef def = requireObject(caseTypeId);
            AaStore.Section section = new AaStore.Section();
            section.title = sectionTitle;
            for (String name : fieldNames)
            {
                if (store.fieldOf(def, name) == null)
                {
                    throw new IllegalArgumentException("No field " + name + " in " + caseTypeId);
                }
                section.fields.add(store.fieldOf(def, name).name);
            }
            Map<String, List<AaStore.Section>> modes = store.forms.get(def.id);
            if (modes == null)
            {
                modes = new LinkedHashMap<String, List<AaStore.Section>>();
                store.forms.put(def.id, modes);
            }
            String key = mode == null ? "" : mode;
            if (!modes.containsKey(key))
            {
                modes.put(key, new ArrayList<AaStore.Section>());
            }
            modes.get(key).add(section);
        }
    }

    /**
     * Defines a process (BPM activity) that can be started on the records of a case type. Each step becomes a task
     * (tasks record related to the case, status Open) when the run reaches it; completing the task
     * (BPMTask/complete) moves the run on; after the last step the run is Completed.
     */
    public void defineProcess(String caseTypeId, String processId, String name, boolean required, String... steps)
    {
        synchronized (store)
        {
            AaStore.ObjectDef def = requireObject(caseTypeId);
            AaStore.ProcessDef process = new AaStore.ProcessDef();
            process.id = processId;
            process.name = name;
            process.objectId = def.id;
            process.required = required;
            for (String step : steps)
            {
                process.steps.add(step);
            }
            AaStore.ProcessDef old = store.processes.put(processId, process);
            if (old != null)
            {
                process.image = old.image;
            }
        }
    }

    /** The diagram (JPEG bytes) of a process, served by RepositoryDocDownloadV2?proc_def_id={process or run id}. */
    public void setProcessImage(String processId, byte[] jpeg)
    {
        synchronized (store)
        {
            AaStore.ProcessDef process = store.processes.get(processId);
            if (process == null)
            {
                throw new IllegalArgumentException("No process " + processId);
            }
            process.image = jpeg.clone();
        }
    }

    /** Defines an action; a type containing "assign" assigns the record to the userId or teamId of execAction. */
    public void defineAction(String caseTypeId, String actionId, String name, String actionType)
    {
        defineAction(caseTypeId, actionId, name, actionType, null, null);
    }

    /** Defines an action that sets the field to the value (a pick-list value, text, ...) when executed. */
    public void defineAction(String caseTypeId, String actionId, String name, String actionType, String field,
        String value)
    {
        synchronized (store)
        {
            AaStore.ObjectDef def = requireObject(caseTypeId);
            AaStore.ActionDef action = new AaStore.ActionDef();
            action.id = actionId;
            action.name = name;
            action.type = actionType;
            action.objectId = def.id;
            action.field = field;
            action.value = value;
            store.actions.put(def.id.toLowerCase(Locale.ROOT) + "/" + actionId, action);
        }
    }

    /**
     * Adds a view (saved search) of a case type, as POST view/1139/?objectId= would: the JSON object holds name and
     * optionally recordOwnership, recordOwnershipSpecificData [{content}], filterCriteria [{fieldName, operator,
     * value}], dateCriteria [{fieldName, criteriaFunction}], filter (filter expression), selectedColumns [names],
     * sortBy, sortOrder. Returns the view id.
     */
    public String addView(String caseTypeId, String viewJson)
    {
        JsonNode node;
        try
        {
            node = AaReply.MAPPER.readTree(viewJson);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("Not JSON: " + viewJson, e);
        }
        if (!node.isObject())
        {
            throw new IllegalArgumentException("A view is a JSON object: " + viewJson);
        }
        synchronized (store)
        {
            return config.createView(caseTypeId, (ObjectNode) node).path("id").asText();
        }
    }

    /** Adds a document (served by document/{id}); returns its id. */
    public String addDocument(String fileName, String contentType, byte[] bytes)
    {
        synchronized (store)
        {
            return store.addDoc(fileName, contentType, bytes).id;
        }
    }

    /**
     * Attaches a file to a record, as the user (a login name, added if unknown) would: a document, an attachments
     * record (name and title the file name, file_field the document id, related_to the record) and a history
     * record of category 18 whose attachments field is "file name:document id". Returns the attachment id.
     */
    public String addAttachment(String objectId, String recordId, String fileName, String contentType, byte[] bytes,
        String login)
    {
        synchronized (store)
        {
            AaStore.Rec rec = store.record(objectId, recordId);
            if (rec == null)
            {
                throw new IllegalArgumentException("No record " + recordId + " of " + objectId);
            }
            String userId = store.ensureUser(login, null, null, null).id();
            AaStore.Doc doc = store.addDoc(fileName, contentType, bytes);
            ObjectNode fields = AaStore.object();
            fields.put("name", fileName);
            fields.put("title", fileName);
            fields.put("file_field", doc.id);
            fields.set("related_to", store.lookupRef(rec));
            AaStore.Rec attachment = store.create(store.object(AaStore.ATTACHMENTS), fields, userId);
            store.addAttachmentHistory(store.lookupRef(rec), doc, userId);
            return attachment.id();
        }
    }

    /**
     * Copies of the records of an object (a case type, history, tasks, attachments, hoursLogged, mail or USER), in
     * creation order, as plain maps and lists.
     */
    public List<Map<String, Object>> records(String objectId)
    {
        synchronized (store)
        {
            AaStore.ObjectDef def = requireObject(objectId);
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            for (AaStore.Rec rec : def.records.values())
            {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = AaReply.MAPPER.convertValue(rec.data, Map.class);
                list.add(map);
            }
            return list;
        }
    }

    /** The number of open sessions. */
    public int sessionCount()
    {
        return sessions.size();
    }

    private AaStore.ObjectDef requireObject(String objectId)
    {
        AaStore.ObjectDef def = store.object(objectId);
        if (def == null)
        {
            throw new IllegalArgumentException("No object " + objectId);
        }
        return def;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange exchange) throws IOException
    {
        AaReply reply;
        try
        {
            reply = route(exchange);
        }
        catch (RuntimeException e)
        {
            reply = AaReply.error(500, e.toString());
        }
        try
        {
            for (String[] header : reply.headers)
            {
                exchange.getResponseHeaders().add(header[0], header[1]);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0)
            {
                try (OutputStream out = exchange.getResponseBody())
                {
                    out.write(reply.body);
                }
            }
        }
        finally
        {
            exchange.close();
        }
    }

    private AaReply route(HttpExchange exchange) throws IOException
    {
        String method = exchange.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = exchange.getRequestURI().getRawPath();
        AaQuery query = AaQuery.parse(exchange.getRequestURI().getRawQuery());
        byte[] body = read(exchange.getRequestBody());
        if (path.equals(BASE_PATH + "/rest/login/samlAssertion"))
        {
            return "POST".equals(method) ? login(body) : AaReply.error(405, "Method not allowed");
        }
        if (path.equals(BASE_PATH + "/saml/ssoResponse"))
        {
            return "POST".equals(method) ? ssoResponse(body) : AaReply.error(405, "Method not allowed");
        }
        String sessionId = sessionOf(exchange.getRequestHeaders().get("Cookie"));
        String[] session = sessionId == null ? null : sessions.get(sessionId);
        if (session == null)
        {
            return AaReply.error(401, "Not signed in (no valid " + SESSION_COOKIE + " cookie)");
        }
        if (path.equals(BASE_PATH + "/rest/logout"))
        {
            sessions.remove(sessionId);
            return AaReply.ok(AaReply.envelope(null, null), "Logged out");
        }
        if (path.equals(BASE_PATH + "/RepositoryDocDownloadV2") && "GET".equals(method))
        {
            synchronized (store)
            {
                return config.processImage(query);
            }
        }
        String prefix = BASE_PATH + "/rest/";
        if (!path.startsWith(prefix) || path.length() == prefix.length())
        {
            return AaReply.error(404, "No resource " + path);
        }
        String[] segments = path.substring(prefix.length()).split("/", -1);
        for (int i = 0; i < segments.length; i++)
        {
            segments[i] = AaQuery.decode(segments[i]);
        }
        AaCall call = new AaCall(method, segments, query, body, session[0], session[1]);
        synchronized (store)
        {
            return "record".equals(segments[0]) ? records.handle(call) : config.handle(call);
        }
    }

    private static byte[] read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** The session id in Cookie headers ("a=b; Path=/; JSESSIONID=..; "), or null. */
    private static String sessionOf(List<String> cookieHeaders)
    {
        if (cookieHeaders == null)
        {
            return null;
        }
        for (String header : cookieHeaders)
        {
            for (String part : header.split("[;,]"))
            {
                String cookie = part.trim();
                if (cookie.startsWith(SESSION_COOKIE + "="))
                {
                    return cookie.substring(SESSION_COOKIE.length() + 1).trim();
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- sign-in

    private AaReply login(byte[] body)
    {
        String text = new String(body, StandardCharsets.UTF_8);
        Matcher m = SAML_TOKEN.matcher(text);
        if (!m.find())
        {
            return AaReply.error(400, "Expected <platform><login><samlToken>..</samlToken></login></platform>");
        }
        String assertion = m.group(1).trim();
        String login = PortalArtifactFactory.userOf(assertion);
        if (login == null)
        {
            return AaReply.error(401, "The SAML assertion is not valid");
        }
        String[] session = openSession(login, assertion);
        ObjectNode data = AaStore.object();
        data.put("userId", session[1]);
        data.put("sessionId", session[0]);
        return AaReply.ok(AaReply.envelope("login", data), "Login successful").header("Set-Cookie",
            cookie(session[0]));
    }

    private AaReply ssoResponse(byte[] body)
    {
        AaQuery form = AaQuery.parse(new String(body, StandardCharsets.UTF_8));
        String samlResponse = form.get("SAMLResponse", "").trim();
        String login = null;
        String text = null;
        try
        {
            text = new String(Base64.getMimeDecoder().decode(samlResponse), StandardCharsets.UTF_8);
            login = PortalArtifactFactory.userOf(text);
        }
        catch (IllegalArgumentException e)
        {
            // not Base64: try the text itself
        }
        // This stub also accepts a SAMLResponse that is not Base64 and treats the raw text as the
        // response, unlike the SAML HTTP POST binding, which always sends the response
        // Base64-encoded.
        if (login == null)
        {
            text = samlResponse;
            login = PortalArtifactFactory.userOf(text);
        }
        if (login == null)
        {
            return AaReply.error(401, "The SAML response is not valid");
        }
        String[] session = openSession(login, text);
        return AaReply.bytes(302, "text/plain", new byte[0]).header("Location", BASE_PATH + "/")
            .header("Set-Cookie", cookie(session[0]));
    }

    /** Opens a session for the user (added or updated from the assertion's attributes); {session id, user id}. */
    private String[] openSession(String login, String assertion)
    {
        String userId;
        synchronized (store)
        {
            userId = store.ensureUser(login, attribute(assertion, "firstName"), attribute(assertion, "lastName"),
                attribute(assertion, "emailAddress")).id();
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder id = new StringBuilder();
        for (byte b : bytes)
        {
            id.append(String.format("%02x", b & 0xff));
        }
        sessions.put(id.toString(), new String[] {userId, login});
        return new String[] {id.toString(), userId};
    }

    private static String cookie(String sessionId)
    {
        return SESSION_COOKIE + "=" + sessionId + "; Path=" + BASE_PATH + "; HttpOnly";
    }

    /** The first value of the named attribute of an assertion, XML entities resolved; null if absent. */
    private static String attribute(String assertion, String name)
    {
        Matcher m = Pattern.compile("<saml:Attribute Name=\"" + Pattern.quote(name)
            + "\">\\s*<saml:AttributeValue>(.*?)</saml:AttributeValue>", Pattern.DOTALL).matcher(assertion);
        if (!m.find())
        {
            return null;
        }
        return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
            .replace("&amp;", "&");
    }
}
