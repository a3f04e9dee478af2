/*
 * Checks tweet search through TweetsProviderImpl against a search server started in-process, whose
 * REST base URL is handed to twitter4j through a system property. Setup starts the bundle host and
 * that server, creates one user and stores its four API keys as its preferences. Each test then
 * seeds tweets on the shared server and reads them back through the provider. One test puts an
 * HTTP proxy that demands Basic credentials in front of the server and checks that the provider
 * sends the proxy user and password taken from the preferences. Tweets stay on the shared server
 * across tests, so each test searches on words that only its own tweets contain.
 */
package com.zallador.sbpm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.webmethods.portal.mech.IMechanicsManager;
import com.webmethods.portal.mech.portlet.IPortletMechanics;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.PortalSystem;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Tweet;
import com.zallador.sbpm.model.TweetList;
import com.zallador.sbpm.providers.impl.TweetsProviderImpl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.twitter.TwitterSearchServer;

/** Job 28: tweet search through twitter4j with the keys and the proxy of the user's sbpmPreferences. */
class TweetsTest
{
    /**
     * Base timestamp in milliseconds; tests add offsets to it so that the newest-first order they
     * expect is fixed.
     */
    private static final long T0 = 1767270600000L; // 2026-01-01T12:30Z
    private static TwitterSearchServer twitter;

    @BeforeAll
    static void start() throws Exception
    {
        BundleHost.start();
        twitter = TwitterSearchServer.start();
        // Set before any provider call so that twitter4j sends its search requests to the local
        // server rather than its default endpoint.
        System.setProperty("twitter4j.restBaseURL", twitter.restBaseURL());
        DirectoryStore.getInstance().addUser(null, "tw_reader", "Tweet", "Reader", null);
        // This user gets only the keys and no proxy settings, so its searches go straight to the
        // server.
        preferences("tw_reader", keys());
    }

    @AfterAll
    static void stop()
    {
        twitter.stop();
        // Cleared so that later tests in the same JVM don't inherit the local base URL.
        System.clearProperty("twitter4j.restBaseURL");
    }

    @Test
    void searchGivesTheMatchingTweetsNewestFirstWithTheirAuthors() throws Exception
    {
        // Three tweets a minute apart, and two of them contain "invoice" in some case; carol's
        // tweet must be left out.
        twitter.addTweet("acme", "Acme Corp", "Invoice 42 is paid", new Date(T0));
        twitter.addTweet("bob", null, "invoice 43 & 44 are <late>", new Date(T0 + 60000));
        twitter.addTweet("carol", null, "lunch at noon", new Date(T0 + 120000));

        // The query is padded with spaces and in lower case, yet "Invoice 42" is expected to
        // match.
        List<Tweet> tweets = new TweetsProviderImpl().getTweets("tw_reader", " invoice ", 10).getTweets();

        // Newest first: bob's tweet at T0 + 60000 comes before acme's at T0. The ampersand and
        // angle brackets come back exactly as written.
        assertEquals(Arrays.asList("invoice 43 & 44 are <late>", "Invoice 42 is paid"), texts(tweets));
        Tweet oldest = tweets.get(1);
        assertEquals("acme", oldest.getUserName());
        assertEquals(new Date(T0), oldest.getCreatedAt());
        // The profile URL is expected to be built from the screen name.
        assertEquals("https://twitter.com/acme", oldest.getProfileUrl());
    }

    @Test
    void countIsHonouredAndNoMatchGivesNoTweets() throws Exception
    {
        // Adds rounds 1 to 3 at T0 + 1000, + 2000 and + 3000, so a count of 2 must give rounds 3
        // and 2.
        for (int i = 1; i <= 3; i++)
        {
            twitter.addTweet("dave", null, "budget round " + i, new Date(T0 + i * 1000));
        }
        TweetsProviderImpl provider = new TweetsProviderImpl();

        assertEquals(Arrays.asList("budget round 3", "budget round 2"), texts(provider.getTweets("tw_reader", "budget", 2).getTweets()));
        // A query with no match must give an empty list, not null, because texts iterates over the
        // result.
        assertEquals(Collections.emptyList(), texts(provider.getTweets("tw_reader", "zeppelin", 10).getTweets()));
    }

    @Test
    void anErrorAnswerOfTheServerBecomesAnSbpmException()
    {
        assertThrows(SbpmException.class, () -> new TweetsProviderImpl().getTweets("tw_reader", "  ", 10)); // no query: 400
    }

    @Test
    void searchGoesThroughTheProxyOfThePreferencesWithItsCredentials() throws Exception
    {
        List<String> proxied = new ArrayList<String>();
        HttpServer proxy = startProxy(proxied);
        try
        {
            // A separate user keeps tw_reader free of the proxy settings.
            DirectoryStore.getInstance().addUser(null, "tw_proxied", "Tweet", "Proxied", null);
            Map<String, Object> settings = keys();
            settings.put("httpProxyHost", "127.0.0.1");
            // The proxy listens on a free port that the system picks, so the port is read back
            // from the running server.
            settings.put("httpProxyPort", String.valueOf(proxy.getAddress().getPort()));
            settings.put("httpProxyUser", "proxyuser");
            settings.put("httpProxyPassword", "s3cret");
            preferences("tw_proxied", settings);
            twitter.addTweet("erin", null, "shipment left the dock", new Date(T0));

            TweetList list = new TweetsProviderImpl().getTweets("tw_proxied", "shipment", 5);

            assertEquals(Arrays.asList("shipment left the dock"), texts(list.getTweets()));
            // The expected header value is "Basic " followed by the Base64 of "user:password" in
            // UTF-8.
            String credentials = "Basic " + Base64.getEncoder().encodeToString("proxyuser:s3cret".getBytes(StandardCharsets.UTF_8));
            // Exactly one recorded entry: the first request without credentials gets a 407 and is
            // not recorded, and the retry with credentials goes through once.
            assertEquals(Arrays.asList(credentials), proxied);
        }
        finally
        {
            proxy.stop(0);
            Authenticator.setDefault(null); // twitter4j installs a JVM-wide one for the proxy user
        }
    }

    /**
     * Returns a new mutable map on each call so that the proxy test can add its entries without
     * touching the reader's settings.
     */
    private static Map<String, Object> keys()
    {
        Map<String, Object> keys = new HashMap<String, Object>();
        keys.put("twitterConsumerKey", "consumer-key");
        keys.put("twitterConsumerSecret", "consumer-secret");
        keys.put("twitterAccessToken", "access-token");
        keys.put("twitterAccessTokenSecret", "access-token-secret");
        return keys;
    }

    /** Stores preferences of the user in the sbpmPreferences portlet, where the bundle reads them. */
    private static void preferences(String user, Map<String, Object> values)
    {
        // Looks up the preferences portlet by its URI and updates its properties for the given
        // user through the portlet mechanics.
        IThingID portlet = (IThingID) PortalSystem.getPortalSystem().acquireURI("sbpmPreferences");
        IPortletMechanics mechanics = (IPortletMechanics) ((IMechanicsManager) PortalSystem.getMechanicsProvider()).getMechanics(portlet);
        mechanics.updateProperties(portlet, DirectoryStore.getInstance().findUser(user), values, null);
    }

    /**
     * An HTTP proxy on 127.0.0.1 that asks for Basic credentials (407), then forwards the request and records the
     * credentials it got.
     */
    private static HttpServer startProxy(List<String> proxied) throws Exception
    {
        // Port 0 binds a free loopback port; a backlog of 0 lets the system choose its default.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange ->
        {
            // A request without Proxy-Authorization gets a challenge, so the client retries with
            // credentials. Only authenticated requests are recorded and forwarded.
            String credentials = exchange.getRequestHeaders().getFirst("Proxy-Authorization");
            if (credentials == null)
            {
                exchange.getResponseHeaders().set("Proxy-Authenticate", "Basic realm=\"proxy\"");
                // A length of -1 sends the 407 without a body.
                exchange.sendResponseHeaders(407, -1);
                exchange.close();
                return;
            }
            proxied.add(credentials);
            // A proxy receives the absolute target URI, which is opened here with NO_PROXY so the
            // forwarded call doesn't pass through this or any other proxy.
            HttpURLConnection target = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
            // Copies the client's Authorization header so the search server sees the same signed
            // request.
            target.setRequestProperty("Authorization", exchange.getRequestHeaders().getFirst("Authorization"));
            int status = target.getResponseCode();
            // For status 400 and above the body is read from the error stream, because
            // getInputStream throws on error statuses.
            byte[] body = read(status < 400 ? target.getInputStream() : target.getErrorStream());
            exchange.getResponseHeaders().set("Content-Type", target.getContentType());
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        proxy.start();
        return proxy;
    }

    private static byte[] read(InputStream in) throws java.io.IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies until read returns -1 at end of stream; with an 8 KB buffer a read never returns
        // 0.
        for (int n; (n = in.read(buffer)) > 0;)
        {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Reduces tweets to their texts so that order and content can be compared with a plain list.
     */
    private static List<String> texts(List<Tweet> tweets)
    {
        List<String> texts = new ArrayList<String>();
        for (Tweet t : tweets)
        {
            texts.add(t.getText());
        }
        return texts;
    }
}
