/*
 * Drives ProxyProvider.invoke against a local IntegrationServer, and in one test an
 * AgileAppsServer, with each request built by model() as a RESTModel holding a server type,
 * method, URL, body and an accept header. setUp starts the bundle host and the server once. It
 * seeds a process model, one instance, AE credentials and two resources, then stores the user's
 * ISUrl, TEUrl, TESource and AE preferences through Remote, and the tests rely on all of that
 * state. The tests check how each server type finds its target, how it authenticates and what it
 * reports on failure, and that IS session cookies are kept in the HttpSession under a
 * host:port:user key.
 */
package com.zallador.sbpm.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.BundleHost;
import com.zallador.sbpm.model.RESTModel;
import com.zallador.sbpm.model.SessionHelper;
import com.zallador.sbpm.providers.impl.ProviderHelper;
import com.zallador.sbpm.providers.impl.ProxyProvider;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.ws.rs.core.NewCookie;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.aa.AgileAppsServer;
import standin.is.IntegrationServer;

/** Job 27: the REST proxy to the Integration Server, MWS (task engine), AE, AgileApps and any plain URL. */
class ProxyTest
{
    /**
     * User whose preferences point IS, TE and AE at the local server; its name is also the last
     * part of the session-cookie key.
     */
    private static final String USER = "px6user";
    /**
     * Used only to parse response text into trees for field checks.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * Started once in setUp and stopped in tearDown; its url() feeds the preferences and every
     * absolute URL below.
     */
    private static IntegrationServer is;

    @BeforeAll
    static void setUp() throws Exception
    {
        BundleHost.start();
        is = IntegrationServer.start();
        // The model's display name "Px6 Orders" is what the model call returns as processName, and
        // PX61 is its single instance, which gives instanceCount and count 1.
        is.addProcessModel("PX6 Orders", "Px6 Orders", "1", "orders", null, null);
        is.addProcessInstance("PX61", "PX6 Orders", null, "Started", "px-1", 1000, 0);
        // These credentials match the AEUserName and AEPassword preferences set below, so USER
        // passes basic authentication and a user with another password gets 401.
        is.setAECredentials("ae6", "ae6secret");
        is.putResource("/ae/api/px6/items", "application/json", "{\"items\":[1,2]}", false);
        is.putResource("/open/px6/status.json", "application/json", "{\"status\":\"green\"}", true);
        Remote.user(USER);
        // ISUrl and TEUrl both point at the same server; TESource is "MWS".
        Remote.servers(USER, is.url(), is.url(), "MWS");
        Remote.pref(USER, "AEUrl", is.url());
        Remote.pref(USER, "AEUserName", "ae6");
        Remote.pref(USER, "AEPassword", "ae6secret");
    }

    @AfterAll
    static void tearDown()
    {
        is.stop();
    }

    /**
     * Resets the user session held by SessionHelper after each test, so a session bound by one
     * test is not seen by the next.
     */
    @AfterEach
    void unbindSession()
    {
        SessionHelper.setUserSession(null);
    }

    @Test
    void integrationServerCallsGoToTheUsersIsUrlOrTheGivenHost() throws Exception
    {
        // A relative IS path is resolved against the user's ISUrl preference.
        JsonNode model = JSON.readTree(new ProxyProvider().invoke(USER, model("IS", null, "/rest/rs/monitor/process/model?processKey=PX6 Orders", null)));
        assertEquals("Px6 Orders", model.get("processName").asText());
        assertEquals(1, model.get("instanceCount").asInt());

        // The POST sets PX61's priority to High; the instanceDetails call further down reads it
        // back, so these two steps must stay in this order.
        RESTModel priority = model("IS", "POST", "/rest/rs/monitor/process/changeUserTaskPriority",
            "{\"userTaskPriorityData\":{\"ProcessInstanceID\":\"PX61\",\"Priority\":\"High\"}}");
        assertEquals("success", JSON.readTree(new ProxyProvider().invoke(USER, priority)).get("result").asText());

        RESTModel direct = model("IS", null, "/rest/rs/monitor/process/instanceDetails?instanceId=PX61", null);
        URL url = new URL(is.url());
        // An explicit host and port on the model name the target directly instead of ISUrl; here
        // they name the same server, so the same data comes back.
        direct.setHost(url.getHost());
        direct.setPort(String.valueOf(url.getPort()));
        assertEquals("High", JSON.readTree(new ProxyProvider().invoke(USER, direct)).get("priority").asText());

        // This user has no ISUrl preference, and the proxy returns null for it rather than
        // throwing.
        String stranger = Remote.user("px6stranger");
        assertNull(new ProxyProvider().invoke(stranger, model("IS", null, "/rest/rs/monitor/process/model?processKey=PX6 Orders", null)));
    }

    @Test
    void sessionCookieIsKeptAndRenewedOnceWhenTheServerForgetsIt() throws Exception
    {
        // The proxy stores its cookie map in this session, under the attribute key built below.
        HttpSession session = BundleHost.session(null);
        RESTModel instances = model("IS", null, "/rest/rs/monitor/process/instanceCount?processKey=PX6 Orders", null);
        assertEquals(1, JSON.readTree(new ProxyProvider().invoke(USER, instances)).get("count").asInt());
        // The key is host, port and user joined by colons; for example, host h and port p give
        // "h:p:px6user".
        String key = new URL(is.url()).getHost() + ":" + new URL(is.url()).getPort() + ":" + USER;
        String first = ssnid(session, key);
        assertEquals(1, JSON.readTree(new ProxyProvider().invoke(USER, instances)).get("count").asInt());
        // A second call reuses the stored ssnid cookie instead of opening a new server session.
        assertEquals(first, ssnid(session, key));

        // Once the server forgets its sessions, the call must still succeed and the stored ssnid
        // must change, so the proxy fetched a fresh cookie and repeated the request.
        is.expireSessions();
        assertEquals(1, JSON.readTree(new ProxyProvider().invoke(USER, instances)).get("count").asInt());
        assertNotEquals(first, ssnid(session, key));
    }

    @Test
    void taskEngineCallsNeedAnAbsoluteUrl() throws Exception
    {
        // With server type "MWS" an absolute URL is fetched as given, and a bare path gives null
        // instead of being resolved against TEUrl.
        String products = new ProxyProvider().invoke(USER, model("MWS", null, is.url() + "/rest/bc/productList", null));
        assertEquals("TaskEngineRuntime", JSON.readTree(products).get("productList").get(0).get("name").asText());
        assertNull(new ProxyProvider().invoke(USER, model("MWS", null, "/rest/bc/productList", null)));
    }

    @Test
    void analyticsEngineCallsUseBasicAuthentication() throws Exception
    {
        // The AE path is resolved against AEUrl, and the request carries the AE user name and
        // password.
        assertEquals("{\"items\":[1,2]}", new ProxyProvider().invoke(USER, model("AE", null, "/ae/api/px6/items", null)));
        RESTModel noHeaders = model("AE", null, "/ae/api/px6/items", null);
        // Null request headers are accepted and give the same body.
        noHeaders.setRequestHeaders(null);
        assertEquals("{\"items\":[1,2]}", new ProxyProvider().invoke(USER, noHeaders));
        // PUT stores the body, which is echoed back. DELETE returns the stored body, after which a
        // GET gets 404, so the three calls depend on this order.
        assertEquals("{\"name\":\"px6\"}", new ProxyProvider().invoke(USER, model("AE", "PUT", "/ae/api/px6/settings", "{\"name\":\"px6\"}")));
        assertEquals("{\"name\":\"px6\"}", new ProxyProvider().invoke(USER, model("AE", "DELETE", "/ae/api/px6/settings", null)));
        RuntimeException gone = assertThrows(RuntimeException.class, () -> new ProxyProvider().invoke(USER, model("AE", null, "/ae/api/px6/settings", null)));
        assertTrue(gone.getMessage().startsWith("Failed : HTTP error code : 404"), gone.getMessage());

        String intruder = Remote.user("px6intruder");
        Remote.pref(intruder, "AEUrl", is.url());
        Remote.pref(intruder, "AEUserName", "ae6");
        Remote.pref(intruder, "AEPassword", "guess");
        // A wrong password surfaces as a RuntimeException carrying the HTTP code 401.
        RuntimeException refused = assertThrows(RuntimeException.class, () -> new ProxyProvider().invoke(intruder, model("AE", null, "/ae/api/px6/items", null)));
        assertTrue(refused.getMessage().startsWith("Failed : HTTP error code : 401"), refused.getMessage());
        // An empty AE user name is reported with its own message instead of an HTTP code.
        Remote.pref(intruder, "AEUserName", "");
        RuntimeException anonymous = assertThrows(RuntimeException.class, () -> new ProxyProvider().invoke(intruder, model("AE", null, "/ae/api/px6/items", null)));
        assertTrue(anonymous.getMessage().startsWith("Analytical Engine Username not Specified"), anonymous.getMessage());
    }

    @Test
    void plainUrlIsFetchedWithTheAcceptHeaderAndMustAnswer200() throws Exception
    {
        // "WEB" fetches the absolute URL as given.
        assertEquals("{\"status\":\"green\"}", new ProxyProvider().invoke(USER, model("WEB", null, is.url() + "/open/px6/status.json", null)));
        RESTModel noHeaders = model("WEB", null, is.url() + "/open/px6/status.json", null);
        noHeaders.setRequestHeaders(null);
        assertEquals("{\"status\":\"green\"}", new ProxyProvider().invoke(USER, noHeaders));
        RuntimeException e = assertThrows(RuntimeException.class, () -> new ProxyProvider().invoke(USER, model("WEB", null, is.url() + "/open/px6/none.json", null)));
        // The prefix "40" accepts codes 400 through 409, so the exact client error is not pinned.
        assertTrue(e.getMessage().startsWith("Failed : HTTP error code : 40"), e.getMessage());
    }

    @Test
    void agileAppsCallsGoToTheCaseManagementServer() throws Exception
    {
        AgileAppsServer aa = AgileAppsServer.start();
        // Administrator's current AgileAppsURL is saved so the finally block can restore it, or
        // remove it when it was unset.
        Object before = ProviderHelper.getUserPreference("AgileAppsURL", "Administrator", "sbpmPreferences");
        try
        {
            aa.defineCaseType("px6case", "Px6 Complaint", "Px6 Service");
            // The AA URL is read from Administrator's preferences even though the call below runs
            // as USER.
            Remote.pref("Administrator", "AgileAppsURL", aa.url());
            BundleHost.session(null);
            String types = new ProxyProvider().invoke(USER, model("AA", null, "/networking/rest/application/casetypes", null));
            assertTrue(types.contains("Px6 Complaint"), types);
        }
        finally
        {
            Remote.pref("Administrator", "AgileAppsURL", before == null ? null : before.toString());
            aa.stop();
        }
    }

    /**
     * method may be null, as every read in these tests passes it. Every model gets an accept
     * header of application/json; tests that need no headers clear them afterwards.
     */
    private static RESTModel model(String serverType, String method, String url, String data)
    {
        RESTModel model = new RESTModel();
        model.setServerType(serverType);
        model.setRequestMethod(method);
        model.setUrl(url);
        model.setData(data);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("accept", "application/json");
        model.setRequestHeaders(headers);
        return model;
    }

    @SuppressWarnings("unchecked")
    private static String ssnid(HttpSession session, String key)
    {
        // Fails with a NullPointerException when the key holds no cookie map or the map has no
        // ssnid cookie.
        return ((Map<String, NewCookie>) session.getAttribute(key)).get("ssnid").getValue();
    }
}
