// Stand-in for the collaboration server (ECP, {business.console.ecp.url}/collaboration/rest) called by ECPRestClient,
// ECPCommentsProvider and ECP_BC_syncUp_util: SAML login, external items, activities with tags, persons; all in memory.
package standin.ecp;

import standin.Json;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.webmethods.portal.webservices.wsclient.PortalArtifactFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HTTP server on 127.0.0.1 serving, under {@value #REST_PATH}:
 * <ul>
 * <li>POST /index, form body (application/x-www-form-urlencoded) SAMLResponse=urlencoded(base64(assertion)): logs the
 * user named by the assertion in and sets a JSESSIONID cookie. Every other call needs that cookie, or gets 401.</li>
 * <li>POST /external-items {uniqueKey, name}: creates (or renames) an external item; 200.</li>
 * <li>POST /external-items/{key}/activities {content, tagAssignments.elements[].principal.name}: 201.</li>
 * <li>PUT /external-items/{key}/activities/{id} {content}: by its author only (else 403); 200.</li>
 * <li>DELETE /external-items/{key}/activities/{id}: 204.</li>
 * <li>GET /external-items/{key}/activities and GET /items/activities, with tags, start-id, number, expand:
 * an ActivityList, newest first, with a next link while more remain.</li>
 * <li>GET /persons/{name}: the person, known once logged in.</li>
 * </ul>
 * The JDK's HttpServer refuses request targets that start with "//" (400 "Bad request URI"), but a base URL that ends in
 * "/" gives "{host}:{port}//collaboration/rest/..."; so the public port is a small front ({@link SlashFront}) that
 * collapses the leading slashes of the request line and relays each connection to the HttpServer on an internal port.
 */
public class EcpServer
{
    public static final String REST_PATH = "/collaboration/rest";
    public static final String SESSION_COOKIE = "JSESSIONID";
    private static final int DEFAULT_PAGE_SIZE = 20;
    private static final int MAX_PAGE_SIZE = 500;

    private final HttpServer server;
    private final SlashFront front;
    private final ExecutorService executor;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();

    // guarded by this
    private final Set<String> persons = new LinkedHashSet<String>();
    private final Map<String, ExternalItem> items = new LinkedHashMap<String, ExternalItem>();
    private final TreeMap<Integer, Activity> activities = new TreeMap<Integer, Activity>();
    private int lastActivityId;

    private EcpServer(HttpServer server, SlashFront front, ExecutorService executor)
    {
        this.server = server;
        this.front = front;
        this.executor = executor;
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static EcpServer start()
    {
        try
        {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r ->
            {
                Thread t = new Thread(r, "ecp-standin");
                t.setDaemon(true);
                return t;
            });
            SlashFront front = new SlashFront(http.getAddress().getPort(), executor);
            EcpServer ecp = new EcpServer(http, front, executor);
            http.createContext("/", ecp::handle);
            http.setExecutor(executor);
            http.start();
            Thread acceptor = new Thread(front, "ecp-standin-front");
            acceptor.setDaemon(true);
            acceptor.start();
            return ecp;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** http://127.0.0.1:PORT, the value for the system property business.console.ecp.url. */
    public String baseUrl()
    {
        return "http://127.0.0.1:" + front.socket.getLocalPort();
    }

    public void stop()
    {
        front.close();
        server.stop(0);
        executor.shutdownNow();
    }

    /** The external items created so far: unique key to name, in creation order. */
    public synchronized Map<String, String> externalItems()
    {
        Map<String, String> copy = new LinkedHashMap<String, String>();
        for (ExternalItem item : items.values())
        {
            copy.put(item.key, item.name);
        }
        return copy;
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            route(exchange);
        }
        catch (HttpError e)
        {
            sendError(exchange, e.status, e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            sendError(exchange, 400, e.getMessage());
        }
        catch (RuntimeException e)
        {
            sendError(exchange, 500, String.valueOf(e));
        }
        finally
        {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws IOException
    {
        // The request target may be "//collaboration/rest/...", which java.net.URI reads as an authority;
        // work on the raw text instead.
        String target = exchange.getRequestURI().toString();
        int q = target.indexOf('?');
        String rawPath = q < 0 ? target : target.substring(0, q);
        Map<String, String> query = parseForm(q < 0 ? "" : target.substring(q + 1));
        if (rawPath.startsWith("http://") || rawPath.startsWith("https://"))
        {
            int slash = rawPath.indexOf('/', rawPath.indexOf("//") + 2);
            rawPath = slash < 0 ? "/" : rawPath.substring(slash);
        }
        String path = rawPath.replaceAll("/{2,}", "/");
        if (path.length() > 1 && path.endsWith("/"))
        {
            path = path.substring(0, path.length() - 1);
        }
        if (!path.startsWith(REST_PATH + "/"))
        {
            throw new HttpError(404, "No resource " + rawPath);
        }
        String[] raw = path.substring(REST_PATH.length() + 1).split("/");
        List<String> seg = new ArrayList<String>();
        for (String s : raw)
        {
            seg.add(decode(s));
        }
        String method = exchange.getRequestMethod();

        if (seg.size() == 1 && seg.get(0).equals("index"))
        {
            requireMethod(method, "POST");
            login(exchange);
            return;
        }

        String user = sessionUser(exchange);
        if (user == null)
        {
            throw new HttpError(401, "Not logged in");
        }

        String first = seg.get(0);
        if (first.equals("external-items") && seg.size() == 1)
        {
            requireMethod(method, "POST");
            createExternalItem(exchange, readJsonObject(exchange));
        }
        else if (first.equals("external-items") && seg.size() == 3 && seg.get(2).equals("activities"))
        {
            if (method.equals("POST"))
            {
                addActivity(exchange, user, seg.get(1), readJsonObject(exchange));
            }
            else
            {
                requireMethod(method, "GET");
                listActivities(exchange, requireItem(seg.get(1)).key, query, rawPath);
            }
        }
        else if (first.equals("external-items") && seg.size() == 4 && seg.get(2).equals("activities"))
        {
            if (method.equals("PUT"))
            {
                updateActivity(exchange, user, seg.get(1), seg.get(3), readJsonObject(exchange));
            }
            else
            {
                requireMethod(method, "DELETE");
                deleteActivity(exchange, seg.get(1), seg.get(3));
            }
        }
        else if (first.equals("items") && seg.size() == 2 && seg.get(1).equals("activities"))
        {
            requireMethod(method, "GET");
            listActivities(exchange, null, query, rawPath);
        }
        else if (first.equals("persons") && seg.size() == 2)
        {
            requireMethod(method, "GET");
            person(exchange, seg.get(1));
        }
        else
        {
            throw new HttpError(404, "No resource " + rawPath);
        }
    }

    // ---- session ----

    private void login(HttpExchange exchange) throws IOException
    {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean form = type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded");
        String encoded = parseForm(form ? readBody(exchange) : "").get("SAMLResponse");
        if (encoded == null || encoded.trim().isEmpty())
        {
            throw new HttpError(400, "SAMLResponse missing");
        }
        String user;
        try
        {
            // a '+' that was not percent-encoded has become a space
            byte[] xml = Base64.getMimeDecoder().decode(encoded.trim().replace(' ', '+'));
            user = PortalArtifactFactory.userOf(new String(xml, StandardCharsets.UTF_8));
        }
        catch (RuntimeException e)
        {
            user = null;
        }
        if (user == null || user.isEmpty())
        {
            throw new HttpError(401, "The SAML assertion was not accepted");
        }
        byte[] id = new byte[16];
        random.nextBytes(id);
        StringBuilder sid = new StringBuilder();
        for (byte b : id)
        {
            sid.append(String.format("%02x", b & 0xff));
        }
        sessions.put(sid.toString(), user);
        synchronized (this)
        {
            persons.add(user);
        }
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + sid + "; Path=/; HttpOnly");
        send(exchange, 200, principalJson(user));
    }

    private String sessionUser(HttpExchange exchange)
    {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null)
        {
            return null;
        }
        for (String header : headers)
        {
            for (String part : header.split("[;,]"))
            {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(SESSION_COOKIE))
                {
                    String value = part.substring(eq + 1).trim();
                    if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\""))
                    {
                        value = value.substring(1, value.length() - 1);
                    }
                    String user = sessions.get(value);
                    if (user != null)
                    {
                        return user;
                    }
                }
            }
        }
        return null;
    }

    // ---- resources ----

    private void createExternalItem(HttpExchange exchange, Map<String, Object> body) throws IOException
    {
        String key = text(body.get("uniqueKey"));
        if (key == null || key.isEmpty())
        {
            throw new HttpError(400, "uniqueKey missing");
        }
        String name = text(body.get("name"));
        ExternalItem item;
        synchronized (this)
        {
            item = items.get(key);
            if (item == null)
            {
                item = new ExternalItem(key, name);
                items.put(key, item);
            }
            else if (name != null)
            {
                item.name = name;
            }
        }
        String href = itemHref(key);
        send(exchange, 200, "{\"uniqueKey\":" + Json.quote(item.key) + ",\"name\":" + Json.quote(item.name)
                + ",\"self\":{\"href\":" + Json.quote(href) + "},\"activities\":{\"href\":"
                + Json.quote(href + "/activities") + "}}");
    }

    private void addActivity(HttpExchange exchange, String user, String key, Map<String, Object> body) throws IOException
    {
        Object content = body.get("content");
        if (!(content instanceof String))
        {
            throw new HttpError(400, "content missing");
        }
        List<String> tags = new ArrayList<String>();
        Object assignments = body.get("tagAssignments");
        if (assignments instanceof Map)
        {
            Object elements = ((Map<?, ?>) assignments).get("elements");
            if (elements instanceof List)
            {
                for (Object element : (List<?>) elements)
                {
                    Object principal = element instanceof Map ? ((Map<?, ?>) element).get("principal") : null;
                    String tag = principal instanceof Map ? text(((Map<?, ?>) principal).get("name")) : null;
                    if (tag == null || tag.isEmpty())
                    {
                        throw new HttpError(400, "tag assignment without principal name");
                    }
                    if (!tags.contains(tag))
                    {
                        tags.add(tag);
                    }
                }
            }
        }
        Activity activity;
        synchronized (this)
        {
            ExternalItem item = requireItem(key);
            activity = new Activity(++lastActivityId, item.key, (String) content, user, new Date(), tags);
            activities.put(activity.id, activity);
        }
        exchange.getResponseHeaders().add("Location", REST_PATH + activity.href());
        send(exchange, 201, activityJson(activity, true));
    }

    private void deleteActivity(HttpExchange exchange, String key, String id) throws IOException
    {
        synchronized (this)
        {
            activities.remove(requireActivity(key, id).id);
        }
        send(exchange, 204, null);
    }

    /** Only the author may change an activity's content (403). */
    private void updateActivity(HttpExchange exchange, String user, String key, String id, Map<String, Object> body)
            throws IOException
    {
        Object content = body.get("content");
        if (!(content instanceof String))
        {
            throw new HttpError(400, "content missing");
        }
        Activity activity;
        synchronized (this)
        {
            activity = requireActivity(key, id);
            if (!activity.author.equals(user))
            {
                throw new HttpError(403, user + " is not the author of activity " + id);
            }
            activity.content = (String) content;
        }
        send(exchange, 200, activityJson(activity, true));
    }

    private synchronized Activity requireActivity(String key, String id)
    {
        requireItem(key);
        Activity activity = null;
        try
        {
            activity = activities.get(Integer.valueOf(id));
        }
        catch (NumberFormatException e)
        {
            // no such activity
        }
        if (activity == null || !activity.itemKey.equals(key))
        {
            throw new HttpError(404, "No activity " + id + " on " + key);
        }
        return activity;
    }

    /** One page of activities, newest first, from start-id (inclusive) down. */
    private void listActivities(HttpExchange exchange, String key, Map<String, String> query, String rawPath)
            throws IOException
    {
        Set<String> tags = new LinkedHashSet<String>();
        if (query.get("tags") != null)
        {
            for (String tag : query.get("tags").split(","))
            {
                if (!tag.trim().isEmpty())
                {
                    tags.add(tag.trim());
                }
            }
        }
        int startId = intParam(query, "start-id", 0);
        int number = Math.min(intParam(query, "number", DEFAULT_PAGE_SIZE), MAX_PAGE_SIZE);
        if (number <= 0 || startId < 0)
        {
            throw new HttpError(400, "start-id and number must be positive");
        }
        String expand = query.get("expand");
        boolean withTags = expand != null && expand.contains("tagAssignments");

        List<Activity> page = new ArrayList<Activity>();
        Integer nextId = null;
        synchronized (this)
        {
            Map<Integer, Activity> from = startId > 0 ? activities.headMap(startId, true).descendingMap()
                    : activities.descendingMap();
            for (Activity a : from.values())
            {
                if ((key != null && !a.itemKey.equals(key)) || (!tags.isEmpty() && Collections.disjoint(tags, a.tags)))
                {
                    continue;
                }
                if (page.size() == number)
                {
                    nextId = a.id;
                    break;
                }
                page.add(a);
            }
        }

        StringBuilder json = new StringBuilder("{\"elements\":[");
        for (int i = 0; i < page.size(); i++)
        {
            json.append(i == 0 ? "" : ",").append(activityJson(page.get(i), withTags));
        }
        json.append(']');
        if (nextId != null)
        {
            StringBuilder href = new StringBuilder(rawPath.replaceAll("/{2,}", "/").substring(REST_PATH.length()));
            href.append("?start-id=").append(nextId).append("&number=").append(number);
            if (!tags.isEmpty())
            {
                href.append("&tags=").append(encode(String.join(",", tags)));
            }
            if (expand != null)
            {
                href.append("&expand=").append(encode(expand));
            }
            json.append(",\"next\":{\"href\":").append(Json.quote(href.toString())).append('}');
        }
        send(exchange, 200, json.append('}').toString());
    }

    private void person(HttpExchange exchange, String name) throws IOException
    {
        synchronized (this)
        {
            if (!persons.contains(name))
            {
                throw new HttpError(404, "No person " + name);
            }
        }
        send(exchange, 200, principalJson(name));
    }

    private ExternalItem requireItem(String key)
    {
        synchronized (this)
        {
            ExternalItem item = items.get(key);
            if (item == null)
            {
                throw new HttpError(404, "No external item " + key);
            }
            return item;
        }
    }

    // ---- JSON ----

    private static String activityJson(Activity a, boolean withTags)
    {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder json = new StringBuilder("{\"self\":{\"href\":").append(Json.quote(a.href())).append('}')
                .append(",\"content\":").append(Json.quote(a.content))
                .append(",\"creationDate\":").append(Json.quote(iso.format(a.created)))
                .append(",\"author\":").append(principalJson(a.author));
        if (withTags)
        {
            json.append(",\"tagAssignments\":{\"elements\":[");
            for (int i = 0; i < a.tags.size(); i++)
            {
                String tag = a.tags.get(i);
                json.append(i == 0 ? "" : ",").append("{\"principal\":{\"name\":").append(Json.quote(tag))
                        .append(",\"via\":{\"href\":").append(Json.quote("/tags/" + encode(tag))).append("}}}");
            }
            json.append("]}");
        }
        return json.append('}').toString();
    }

    private static String principalJson(String name)
    {
        return "{\"name\":" + Json.quote(name) + ",\"via\":{\"href\":" + Json.quote("/persons/" + encode(name)) + "}}";
    }

    private static String itemHref(String key)
    {
        return "/external-items/" + encode(key);
    }

    // ---- HTTP helpers ----

    private static void requireMethod(String method, String expected)
    {
        if (!method.equals(expected))
        {
            throw new HttpError(405, method + " not allowed here");
        }
    }

    private static Map<String, Object> readJsonObject(HttpExchange exchange) throws IOException
    {
        Object value = Json.parse(readBody(exchange));
        if (!(value instanceof Map))
        {
            throw new HttpError(400, "A JSON object was expected");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) value;
        return map;
    }

    private static String readBody(HttpExchange exchange) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String text)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : text.split("&"))
        {
            if (pair.isEmpty())
            {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = formDecode(eq < 0 ? pair : pair.substring(0, eq));
            map.put(name, eq < 0 ? "" : formDecode(pair.substring(eq + 1)));
        }
        return map;
    }

    private static int intParam(Map<String, String> query, String name, int fallback)
    {
        String value = query.get(name);
        if (value == null || value.isEmpty())
        {
            return fallback;
        }
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e)
        {
            throw new HttpError(400, name + " is not a number: " + value);
        }
    }

    /** A JSON string or number as text (whole numbers without ".0"). */
    private static String text(Object value)
    {
        if (value instanceof Double && ((Double) value) == Math.rint((Double) value))
        {
            return String.valueOf(((Double) value).longValue());
        }
        return value == null ? null : String.valueOf(value);
    }

    private static String formDecode(String s)
    {
        try
        {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String segment)
    {
        return formDecode(segment.replace("+", "%2B"));
    }

    private static String encode(String s)
    {
        try
        {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException
    {
        if (json == null)
        {
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException
    {
        send(exchange, status, "{\"status\":" + status + ",\"message\":" + Json.quote(message) + "}");
    }

    // ---- the public port ----

    /**
     * Accepts connections on the public port. For each one it reads the request head, collapses the leading slashes
     * of the request target, asks for "Connection: close" (so each connection carries one request, whose request
     * line is the one rewritten) and relays the bytes both ways to the HttpServer.
     */
    private static final class SlashFront implements Runnable
    {
        final ServerSocket socket;
        private final int backendPort;
        private final ExecutorService executor;

        SlashFront(int backendPort, ExecutorService executor) throws IOException
        {
            this.socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            this.backendPort = backendPort;
            this.executor = executor;
        }

        @Override
        public void run()
        {
            while (!socket.isClosed())
            {
                try
                {
                    Socket client = socket.accept();
                    executor.execute(() -> serve(client));
                }
                catch (IOException e)
                {
                    // the socket was closed by stop(), or one accept failed
                }
            }
        }

        void close()
        {
            try
            {
                socket.close();
            }
            catch (IOException e)
            {
                // already closed
            }
        }

        private void serve(Socket client)
        {
            try (Socket c = client; Socket backend = new Socket(InetAddress.getLoopbackAddress(), backendPort))
            {
                InputStream in = new BufferedInputStream(c.getInputStream());
                ByteArrayOutputStream head = new ByteArrayOutputStream();
                int matched = 0;
                while (matched < 4)
                {
                    int b = in.read();
                    if (b < 0 || head.size() > 65536)
                    {
                        return;
                    }
                    head.write(b);
                    matched = b == (matched % 2 == 0 ? '\r' : '\n') ? matched + 1 : (b == '\r' ? 1 : 0);
                }
                String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
                String[] requestLine = lines[0].split(" ", 3);
                if (requestLine.length == 3)
                {
                    requestLine[1] = requestLine[1].replaceFirst("^/{2,}", "/");
                }
                StringBuilder out = new StringBuilder(String.join(" ", requestLine)).append("\r\n");
                for (int i = 1; i < lines.length; i++)
                {
                    if (!lines[i].toLowerCase(Locale.ROOT).startsWith("connection:"))
                    {
                        out.append(lines[i]).append("\r\n");
                    }
                }
                out.append("Connection: close\r\n\r\n");
                OutputStream toBackend = backend.getOutputStream();
                toBackend.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
                toBackend.flush();
                executor.execute(() -> pipe(in, toBackend));
                pipe(backend.getInputStream(), c.getOutputStream());
            }
            catch (IOException e)
            {
                // the client or the server went away
            }
        }

        private static void pipe(InputStream from, OutputStream to)
        {
            byte[] buffer = new byte[8192];
            try
            {
                int n;
                while ((n = from.read(buffer)) > 0)
                {
                    to.write(buffer, 0, n);
                    to.flush();
                }
            }
            catch (IOException e)
            {
                // the other side closed
            }
        }
    }

    // ---- model ----

    private static final class HttpError extends RuntimeException
    {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message)
        {
            super(message);
            this.status = status;
        }
    }

    private static final class ExternalItem
    {
        final String key;
        String name;

        ExternalItem(String key, String name)
        {
            this.key = key;
            this.name = name;
        }
    }

    private static final class Activity
    {
        final int id;
        final String itemKey;
        String content;
        final String author;
        final Date created;
        final List<String> tags;

        Activity(int id, String itemKey, String content, String author, Date created, List<String> tags)
        {
            this.id = id;
            this.itemKey = itemKey;
            this.content = content;
            this.author = author;
            this.created = created;
            this.tags = tags;
        }

        String href()
        {
            return itemHref(itemKey) + "/activities/" + id;
        }
    }
}
