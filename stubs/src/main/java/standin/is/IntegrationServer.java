// Stand-in for webMethods Integration Server (process monitor REST API, push notifier), a remote task engine
// (another MWS's /rest/bc and /bc resources) and the AE server of the REST proxy, on one HTTP port of 127.0.0.1.
package standin.is;

import standin.Json;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One HTTP server on 127.0.0.1 that a run names in the preferences ISUrl, TEUrl and AEUrl (see url()).
 * <ul>
 * <li>IS sign-in: POST / with body SAMLAssertion=&lt;URL-encoded assertion&gt; sets the cookie ssnid.</li>
 * <li>Task-engine sign-in: POST /rest/bc/authenticate with form field SAMLResponse sets the cookie JSESSIONID.</li>
 * <li>Both accept only an assertion that PortalArtifactFactory.userOf names a user for. Every other call needs one of
 * the two cookies (either is good for every path), else 401.</li>
 * <li>A call with HTTP Basic authorization is an AE call: checked against setAECredentials, then answered from the
 * stored resources (GET), stores its body (POST, PUT; the body is echoed) or removes it (DELETE).</li>
 * </ul>
 */
public final class IntegrationServer
{
    private static final String JSON = "application/json; charset=utf-8";

    private final Object lock = new Object();
    private final ProcessMonitor monitor = new ProcessMonitor();
    private final TaskEngine engine = new TaskEngine();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String[]> resources = new HashMap<String, String[]>();
    private String aeUser;
    private String aePassword;
    private HttpServer http;
    private ExecutorService pool;

    private IntegrationServer()
    {
    }

    /** Starts a server on an ephemeral port of 127.0.0.1. */
    public static IntegrationServer start()
    {
        final IntegrationServer server = new IntegrationServer();
        try
        {
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
        server.pool = Executors.newCachedThreadPool(new ThreadFactory()
        {
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r, "standin-is");
                t.setDaemon(true);
                return t;
            }
        });
        server.http.setExecutor(server.pool);
        server.http.createContext("/", new HttpHandler()
        {
            public void handle(HttpExchange exchange) throws IOException
            {
                server.exchange(exchange);
            }
        });
        server.http.start();
        return server;
    }

    /** http://127.0.0.1:PORT, without a trailing slash. */
    public String url()
    {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop()
    {
        http.stop(0);
        pool.shutdownNow();
    }

    // ---- data a run puts in -------------------------------------------------------------------------------------

    /** A process model (modelsWithTask, model). referenceProcesses may be null: the model then has none. */
    public void addProcessModel(String processKey, String processName, String modelVersion, String description,
            List<String> taskTypeIds, List<String> referenceProcesses)
    {
        synchronized (lock)
        {
            monitor.addModel(processKey, processName, modelVersion, description, taskTypeIds, referenceProcesses);
        }
    }

    /**
     * A process instance. parentInstanceId names the instance that started it as a reference process (or null);
     * times are epoch milliseconds, lastUpdated 0 means startTime.
     */
    public void addProcessInstance(String instanceId, String processKey, String parentInstanceId, String status,
            String customId, long startTime, long lastUpdated)
    {
        synchronized (lock)
        {
            monitor.addInstance(instanceId, processKey, parentInstanceId, status, customId, startTime, lastUpdated);
        }
    }

    /** A case instance attached to a process instance (instanceDetails with showCaseInstances=true). */
    public void addCaseInstance(String processInstanceId, String caseId)
    {
        synchronized (lock)
        {
            monitor.addCase(processInstanceId, caseId);
        }
    }

    /** The devices registered through /invoke/pushnotifier/registerDevice (copies). */
    public List<Map<String, Object>> registeredDevices()
    {
        synchronized (lock)
        {
            return monitor.devices();
        }
    }

    /** A product of the task engine's productList; TaskEngineRuntime is there from the start. */
    public void addProduct(String name, String code, String version)
    {
        synchronized (lock)
        {
            engine.addProduct(name, code, version);
        }
    }

    /** Removes a product, e.g. TaskEngineRuntime to make the task engine look down. */
    public void removeProduct(String name)
    {
        synchronized (lock)
        {
            engine.removeProduct(name);
        }
    }

    /** A task type of the task engine; collaborationTaskTypeIds name other task types allowed as collaboration. */
    public void addTaskType(String taskTypeId, String name, String appName, String description,
            String... collaborationTaskTypeIds)
    {
        synchronized (lock)
        {
            engine.addTaskType(taskTypeId, name, appName, description, Arrays.asList(collaborationTaskTypeIds));
        }
    }

    /** Lets a user use a task type (taskTypePermission). */
    public void grantTaskType(String user, String taskTypeId)
    {
        synchronized (lock)
        {
            engine.grant(user, taskTypeId);
        }
    }

    /** A task instance of the task engine, the container of comments; processModelId may be null. */
    public void addTask(String taskId, String taskTypeId, String name, String processModelId)
    {
        synchronized (lock)
        {
            engine.addTask(taskId, taskTypeId, name, processModelId);
        }
    }

    /** A comment on a task at the given epoch milliseconds; returns its id. */
    public String addComment(String taskId, String user, String text, long time)
    {
        synchronized (lock)
        {
            return engine.addComment(taskId, user, text, time);
        }
    }

    /** The comments of a task, newest first (copies). */
    public List<Map<String, Object>> comments(String taskId)
    {
        synchronized (lock)
        {
            return engine.comments(taskId);
        }
    }

    /** Tags a task with keywords (guidance). */
    public void tagTask(String taskId, String... tags)
    {
        synchronized (lock)
        {
            engine.tagTask(taskId, tags);
        }
    }

    /** An expert endorsed on a keyword with a rating (guidance). */
    public void addExpert(String tag, String userId, String displayName, String location, double rating)
    {
        synchronized (lock)
        {
            engine.addExpert(tag, userId, displayName, location, rating);
        }
    }

    /** The HTTP Basic credentials that AE calls must carry. */
    public void setAECredentials(String user, String password)
    {
        synchronized (lock)
        {
            aeUser = user;
            aePassword = password;
        }
    }

    /**
     * A resource at a raw path (e.g. /ae/api/items): served to AE calls, and with open=true also to calls without any
     * authorization (the proxy's generic GET).
     */
    public void putResource(String path, String contentType, String body, boolean open)
    {
        synchronized (lock)
        {
            resources.put(path, new String[] { contentType, body, Boolean.toString(open) });
        }
    }

    /** Forgets every session, so the next call with an old cookie gets 401. */
    public void expireSessions()
    {
        synchronized (lock)
        {
            sessions.clear();
        }
    }

    // ---- HTTP ---------------------------------------------------------------------------------------------------

    private void exchange(HttpExchange exchange) throws IOException
    {
        Reply reply;
        try
        {
            String body = read(exchange.getRequestBody());
            synchronized (lock)
            {
                reply = dispatch(exchange.getRequestMethod().toUpperCase(), exchange.getRequestURI().getRawPath(),
                        exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body);
            }
        }
        catch (IllegalArgumentException e)
        {
            reply = Reply.text(400, e.getMessage());
        }
        catch (RuntimeException e)
        {
            reply = Reply.text(500, String.valueOf(e));
        }
        byte[] bytes = reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
        Headers headers = exchange.getResponseHeaders();
        if (reply.type != null)
        {
            headers.set("Content-Type", reply.type);
        }
        if (reply.cookie != null)
        {
            headers.add("Set-Cookie", reply.cookie);
        }
        exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0)
        {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }

    private Reply dispatch(String method, String rawPath, String rawQuery, Headers headers, String body)
    {
        List<String> segs = new ArrayList<String>();
        for (String s : rawPath.split("/"))
        {
            if (!s.isEmpty())
            {
                segs.add(decode(s, false));
            }
        }
        if (method.equals("POST") && segs.isEmpty())
        {
            return loginIS(body);
        }
        if (method.equals("POST") && segs.equals(Arrays.asList("rest", "bc", "authenticate")))
        {
            return loginTaskEngine(body);
        }
        String authorization = headers.getFirst("Authorization");
        if (authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6))
        {
            return ae(method, rawPath, authorization.substring(6).trim(), headers.getFirst("Content-Type"), body);
        }
        String[] resource = resources.get(rawPath);
        if (method.equals("GET") && resource != null && Boolean.parseBoolean(resource[2]))
        {
            return new Reply(200, resource[0], resource[1]);
        }
        String user = sessionUser(headers.get("Cookie"));
        if (user == null)
        {
            return Reply.text(401, "no valid session: sign in first");
        }
        Map<String, String> query = query(rawQuery);
        if (segs.size() == 5 && segs.subList(0, 4).equals(Arrays.asList("rest", "rs", "monitor", "process")))
        {
            return monitor.handle(method, segs.get(4), query, body);
        }
        if (segs.equals(Arrays.asList("invoke", "pushnotifier", "registerDevice")))
        {
            return monitor.registerDevice(method, body, user);
        }
        if (segs.size() > 2 && segs.get(0).equals("rest") && segs.get(1).equals("bc"))
        {
            return engine.handle(method, true, segs.subList(2, segs.size()), body, user);
        }
        if (segs.size() > 1 && segs.get(0).equals("bc"))
        {
            return engine.handle(method, false, segs.subList(1, segs.size()), body, user);
        }
        return Reply.text(404, "no resource " + rawPath);
    }

    private Reply loginIS(String body)
    {
        String prefix = "SAMLAssertion=";
        if (!body.startsWith(prefix))
        {
            return Reply.text(400, "the body must be SAMLAssertion=<assertion>");
        }
        return login(body.substring(prefix.length()), "ssnid");
    }

    private Reply loginTaskEngine(String body)
    {
        for (String pair : body.split("&"))
        {
            if (pair.startsWith("SAMLResponse="))
            {
                return login(pair.substring("SAMLResponse=".length()), "JSESSIONID");
            }
        }
        return Reply.text(400, "the form field SAMLResponse is missing");
    }

    private Reply login(String encodedAssertion, String cookieName)
    {
        String user = PortalArtifactFactory.userOf(decode(encodedAssertion, true));
        if (user == null)
        {
            // a '+' the sender left unencoded belongs to the assertion (Base64), not a space
            user = PortalArtifactFactory.userOf(decode(encodedAssertion, false));
        }
        if (user == null)
        {
            return Reply.text(401, "the assertion names no user");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user);
        Reply reply = Reply.json(200, Json.write(Json.object("user", user)));
        reply.cookie = cookieName + "=" + token + "; Path=/";
        return reply;
    }

    private String sessionUser(List<String> cookieHeaders)
    {
        if (cookieHeaders == null)
        {
            return null;
        }
        for (String header : cookieHeaders)
        {
            for (String part : header.split("[;,]"))
            {
                int eq = part.indexOf('=');
                if (eq <= 0)
                {
                    continue;
                }
                String name = part.substring(0, eq).trim();
                String value = part.substring(eq + 1).trim().replace("\"", "");
                if ((name.equals("ssnid") || name.equals("JSESSIONID")) && sessions.containsKey(value))
                {
                    return sessions.get(value);
                }
            }
        }
        return null;
    }

    private Reply ae(String method, String rawPath, String credentials, String contentType, String body)
    {
        String pair;
        try
        {
            pair = new String(Base64.getDecoder().decode(credentials), StandardCharsets.UTF_8);
        }
        catch (IllegalArgumentException e)
        {
            return Reply.text(401, "bad Basic credentials");
        }
        if (aeUser == null || !pair.equals(aeUser + ":" + aePassword))
        {
            return Reply.text(401, "wrong AE user or password");
        }
        String[] resource = resources.get(rawPath);
        if (method.equals("GET"))
        {
            return resource == null ? Reply.text(404, "no resource " + rawPath)
                    : new Reply(200, resource[0], resource[1]);
        }
        if (method.equals("POST") || method.equals("PUT"))
        {
            String type = contentType == null ? JSON : contentType;
            boolean open = resource != null && Boolean.parseBoolean(resource[2]);
            resources.put(rawPath, new String[] { type, body, Boolean.toString(open) });
            return new Reply(200, type, body);
        }
        if (method.equals("DELETE"))
        {
            if (resource == null)
            {
                return Reply.text(404, "no resource " + rawPath);
            }
            resources.remove(rawPath);
            return new Reply(200, resource[0], resource[1]);
        }
        return Reply.text(405, method + " is not supported");
    }

    private static Map<String, String> query(String rawQuery)
    {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (rawQuery == null)
        {
            return query;
        }
        for (String pair : rawQuery.split("&"))
        {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            if (!name.isEmpty() && !query.containsKey(name))
            {
                query.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1), true));
            }
        }
        return query;
    }

    /** Percent-decoding as UTF-8; '+' becomes a space only when plusIsSpace. */
    static String decode(String s, boolean plusIsSpace)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2)))
            {
                bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            }
            else if (c == '+' && plusIsSpace)
            {
                bytes.write(' ');
            }
            else
            {
                byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
                bytes.write(b, 0, b.length);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c)
    {
        return Character.digit(c, 16) >= 0;
    }

    private static String read(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** One answer: status, content type, body and an optional Set-Cookie value. */
    static final class Reply
    {
        final int status;
        final String type;
        final String body;
        String cookie;

        Reply(int status, String type, String body)
        {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(int status, String body)
        {
            return new Reply(status, JSON, body);
        }

        static Reply text(int status, String body)
        {
            return new Reply(status, "text/plain; charset=utf-8", body);
        }

        static Reply empty()
        {
            return new Reply(204, null, null);
        }
    }
}
