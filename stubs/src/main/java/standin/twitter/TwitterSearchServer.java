// Stand-in for the Twitter REST API v1.1 search endpoint (GET /1.1/search/tweets.json) that twitter4j calls from
// TweetsProviderImpl: searches the tweets a run put in and answers in the JSON shape twitter4j parses.
package standin.twitter;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HTTP server on 127.0.0.1 answering GET /1.1/search/tweets.json (q, count, since_id, max_id, since, until,
 * tweet_mode) from the tweets loaded with {@link #addTweet}. The query matches tweets whose text contains it,
 * ignoring case; results are newest first. Requests need an Authorization header (its signature is not checked).
 * Point twitter4j at it with the system property twitter4j.restBaseURL = {@link #restBaseURL()}.
 */
public class TwitterSearchServer
{
    public static final String SEARCH_PATH = "/1.1/search/tweets.json";
    private static final int DEFAULT_COUNT = 15;
    private static final int MAX_COUNT = 100;

    private final HttpServer server;
    private final ExecutorService executor;

    // guarded by this; tweet ids grow with the creation time, so id order is time order
    private final TreeMap<Long, Tweet> tweets = new TreeMap<Long, Tweet>();
    private final Map<String, User> users = new HashMap<String, User>();
    private long lastUserId = 1000;
    private int sequence;

    private TwitterSearchServer(HttpServer server, ExecutorService executor)
    {
        this.server = server;
        this.executor = executor;
    }

    /** Starts a server on 127.0.0.1 on a free port. */
    public static TwitterSearchServer start()
    {
        try
        {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            ExecutorService executor = Executors.newCachedThreadPool(r ->
            {
                Thread t = new Thread(r, "twitter-standin");
                t.setDaemon(true);
                return t;
            });
            TwitterSearchServer twitter = new TwitterSearchServer(http, executor);
            http.createContext("/", twitter::handle);
            http.setExecutor(executor);
            http.start();
            return twitter;
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /** http://127.0.0.1:PORT/1.1/, the value for the system property twitter4j.restBaseURL. */
    public String restBaseURL()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/1.1/";
    }

    public void stop()
    {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * Loads a tweet by the user with that screen name (created on first use, display name = userName or the screen
     * name), made at createdAt (null: now). Returns the tweet id.
     */
    public synchronized long addTweet(String screenName, String userName, String text, Date createdAt)
    {
        if (screenName == null || screenName.isEmpty() || text == null)
        {
            throw new IllegalArgumentException("screenName and text are required");
        }
        Date created = createdAt == null ? new Date() : createdAt;
        User user = users.get(screenName);
        if (user == null)
        {
            user = new User(++lastUserId, screenName, created);
            users.put(screenName, user);
        }
        if (userName != null && !userName.isEmpty())
        {
            user.name = userName;
        }
        if (created.before(user.created))
        {
            user.created = created;
        }
        // Ids here are the creation time in milliseconds shifted left 12 bits plus a 12-bit
        // counter. Twitter's ids shift the time 22 bits and count it from Twitter's own epoch, so
        // the values differ. In both, id order is time order, so since_id and max_id page the same
        // way.
        long id = (created.getTime() << 12) | (sequence++ & 0xfff);
        while (tweets.containsKey(id))
        {
            id++;
        }
        tweets.put(id, new Tweet(id, user, text, created));
        return id;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException
    {
        try
        {
            String target = exchange.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
            Map<String, String> params = parseQuery(q < 0 ? "" : target.substring(q + 1));
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            if (!path.equals(SEARCH_PATH))
            {
                sendError(exchange, 404, 34, "Sorry, that page does not exist.");
            }
            else if (!exchange.getRequestMethod().equals("GET"))
            {
                sendError(exchange, 405, 34, "Sorry, that page does not exist.");
            }
            else if (auth == null || auth.trim().isEmpty())
            {
                sendError(exchange, 400, 215, "Bad Authentication data.");
            }
            else if (params.get("q") == null || params.get("q").trim().isEmpty())
            {
                sendError(exchange, 400, 25, "Query parameters are missing.");
            }
            else
            {
                send(exchange, 200, search(params));
            }
        }
        catch (IllegalArgumentException e)
        {
            sendError(exchange, 400, 44, e.getMessage());
        }
        catch (RuntimeException e)
        {
            sendError(exchange, 500, 131, "Internal error: " + e);
        }
        finally
        {
            exchange.close();
        }
    }

    private String search(Map<String, String> params)
    {
        String query = params.get("q").trim();
        String needle = query.toLowerCase(Locale.ROOT);
        long requested = longParam(params, "count", DEFAULT_COUNT);
        int count = requested <= 0 ? DEFAULT_COUNT : (int) Math.min(requested, MAX_COUNT);
        long sinceId = longParam(params, "since_id", 0);
        long maxId = longParam(params, "max_id", Long.MAX_VALUE);
        Date since = dayParam(params, "since");
        Date until = dayParam(params, "until");
        // Other search parameters such as result_type, lang and geocode are ignored here, while
        // Twitter applies them. Twitter's result_type defaults to mixed, but this stub always
        // answers newest first.
        boolean extended = "extended".equals(params.get("tweet_mode"));
        long started = System.nanoTime();

        List<Tweet> found = new ArrayList<Tweet>();
        boolean more = false;
        StringBuilder statuses = new StringBuilder();
        synchronized (this)
        {
            // Every loaded tweet can match, however old, unlike Twitter's standard search, which
            // only reaches back about seven days.
            for (Tweet t : tweets.headMap(maxId, true).descendingMap().values())
            {
                if (t.id <= sinceId)
                {
                    break;
                }
                // The query is matched as one literal substring, so operators such as from:, OR or
                // quoted phrases are not interpreted as they are by Twitter.
                if ((since != null && t.created.before(since)) || (until != null && !t.created.before(until))
                        || !t.text.toLowerCase(Locale.ROOT).contains(needle))
                {
                    continue;
                }
                if (found.size() == count)
                {
                    more = true;
                    break;
                }
                found.add(t);
            }
            for (Tweet t : found)
            {
                statuses.append(statuses.length() == 0 ? "" : ",").append(statusJson(t, extended));
            }
        }

        long topId = found.isEmpty() ? 0 : found.get(0).id;
        String q = encode(query);
        StringBuilder json = new StringBuilder("{\"statuses\":[").append(statuses).append("],\"search_metadata\":{");
        json.append("\"completed_in\":").append(String.format(Locale.ROOT, "%.3f", (System.nanoTime() - started) / 1e9));
        json.append(",\"max_id\":").append(topId).append(",\"max_id_str\":\"").append(topId).append('"');
        if (more)
        {
            long nextMax = found.get(found.size() - 1).id - 1;
            json.append(",\"next_results\":").append(quote("?max_id=" + nextMax + "&q=" + q + "&count=" + count
                    + "&include_entities=1&result_type=recent"));
        }
        json.append(",\"query\":").append(quote(q));
        json.append(",\"refresh_url\":")
                .append(quote("?since_id=" + topId + "&q=" + q + "&result_type=recent&include_entities=1"));
        json.append(",\"count\":").append(count);
        json.append(",\"since_id\":").append(sinceId).append(",\"since_id_str\":\"").append(sinceId).append("\"}}");
        return json.toString();
    }

    private String statusJson(Tweet t, boolean extended)
    {
        // Twitter sends the text with &, < and > as HTML entities; twitter4j unescapes them
        String text = t.text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        User u = t.user;
        int tweetsByUser = 0;
        for (Tweet other : tweets.values())
        {
            if (other.user == u)
            {
                tweetsByUser++;
            }
        }
        String image = "://pbs.twimg.com/profile_images/" + u.id + "/" + encode(u.screenName) + "_normal.png";
        StringBuilder json = new StringBuilder("{");
        json.append("\"created_at\":").append(quote(twitterDate(t.created)));
        json.append(",\"id\":").append(t.id).append(",\"id_str\":\"").append(t.id).append('"');
        json.append(extended ? ",\"full_text\":" : ",\"text\":").append(quote(text));
        if (extended)
        {
            json.append(",\"display_text_range\":[0,").append(t.text.codePointCount(0, t.text.length())).append(']');
        }
        // Entities are always empty, unlike Twitter, which lists the hashtags, mentions and links
        // found in the text.
        json.append(",\"truncated\":false,\"entities\":{\"hashtags\":[],\"symbols\":[],\"user_mentions\":[],\"urls\":[]}");
        json.append(",\"metadata\":{\"iso_language_code\":\"und\",\"result_type\":\"recent\"}");
        json.append(",\"source\":").append(quote("<a href=\"https://twitter.com\" rel=\"nofollow\">Twitter Web Client</a>"));
        json.append(",\"in_reply_to_status_id\":null,\"in_reply_to_status_id_str\":null,\"in_reply_to_user_id\":null");
        json.append(",\"in_reply_to_user_id_str\":null,\"in_reply_to_screen_name\":null");
        json.append(",\"user\":{\"id\":").append(u.id).append(",\"id_str\":\"").append(u.id).append('"');
        json.append(",\"name\":").append(quote(u.name)).append(",\"screen_name\":").append(quote(u.screenName));
        json.append(",\"location\":\"\",\"description\":\"\"");
        json.append(",\"url\":").append(quote("https://twitter.com/" + encode(u.screenName)));
        // Follower, friend, listed and favourites counts are fixed at zero, and statuses_count
        // counts only the tweets loaded into this server, not a real account's total.
        json.append(",\"protected\":false,\"followers_count\":0,\"friends_count\":0,\"listed_count\":0");
        json.append(",\"created_at\":").append(quote(twitterDate(u.created)));
        json.append(",\"favourites_count\":0,\"verified\":false,\"statuses_count\":").append(tweetsByUser);
        json.append(",\"profile_image_url\":").append(quote("http" + image));
        json.append(",\"profile_image_url_https\":").append(quote("https" + image));
        json.append(",\"default_profile\":true,\"default_profile_image\":false}");
        json.append(",\"geo\":null,\"coordinates\":null,\"place\":null,\"contributors\":null,\"is_quote_status\":false");
        // The language is always und, where Twitter reports the language it detected for the
        // tweet.
        json.append(",\"retweet_count\":0,\"favorite_count\":0,\"favorited\":false,\"retweeted\":false,\"lang\":\"und\"}");
        return json.toString();
    }

    // ---- helpers ----

    private static String twitterDate(Date date)
    {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static Date dayParam(Map<String, String> params, String name)
    {
        String value = params.get(name);
        if (value == null || value.isEmpty())
        {
            return null;
        }
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        day.setLenient(false);
        try
        {
            return day.parse(value);
        }
        catch (ParseException e)
        {
            throw new IllegalArgumentException(name + " is not a date (yyyy-MM-dd): " + value);
        }
    }

    private static long longParam(Map<String, String> params, String name, long fallback)
    {
        String value = params.get(name);
        if (value == null || value.isEmpty())
        {
            return fallback;
        }
        try
        {
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e)
        {
            throw new IllegalArgumentException(name + " is not a number: " + value);
        }
    }

    private static Map<String, String> parseQuery(String text)
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (String pair : text.split("&"))
        {
            if (pair.isEmpty())
            {
                continue;
            }
            int eq = pair.indexOf('=');
            try
            {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
                throw new IllegalStateException(e);
            }
        }
        return map;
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

    private static String quote(String value)
    {
        StringBuilder out = new StringBuilder("\"");
        for (char c : value.toCharArray())
        {
            if (c == '"' || c == '\\' || c == '/')
            {
                out.append('\\').append(c);
            }
            else if (c < 0x20 || c == '\u2028' || c == '\u2029')
            {
                out.append(String.format("\\u%04x", (int) c));
            }
            else
            {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException
    {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // No x-rate-limit headers are sent, unlike Twitter, which adds them to its API responses.
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void sendError(HttpExchange exchange, int status, int code, String message) throws IOException
    {
        send(exchange, status, "{\"errors\":[{\"code\":" + code + ",\"message\":" + quote(message) + "}]}");
    }

    // ---- model ----

    private static final class User
    {
        final long id;
        final String screenName;
        String name;
        Date created;

        User(long id, String screenName, Date created)
        {
            this.id = id;
            this.screenName = screenName;
            this.name = screenName;
            this.created = created;
        }
    }

    private static final class Tweet
    {
        final long id;
        final User user;
        final String text;
        final Date created;

        Tweet(long id, User user, String text, Date created)
        {
            this.id = id;
            this.user = user;
            this.text = text;
            this.created = created;
        }
    }
}
