package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.jaxrs.json.JacksonJaxbJsonProvider;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.RESTModel;
import com.webmethods.portal.webservices.wsclient.PortalArtifactFactory;
import com.webmethods.rtl.util.Debug;

import java.net.URI;
import java.net.URISyntaxException;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;

/**
 * Generic rest service handler which delegates the call to the respective server specific handler
 *   
 */

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public class RestServiceHandler {

    public static final String ERR_MSG_INCORRECT_URL = "";

    /**
     * Built once in the static block and shared by all calls. sslclient serves "https" URIs and
     * client serves every other scheme.
     */
    private static Client client = null;

    private static Client sslclient = null;

    // clients
    private static RestServiceClient isRestClient = null;
    private static RestServiceClient ecpRestClient = null;
    private static AARestClient aaRestClient = null;
    private static MWSRestClient mwsRestClient = null;

    static {
        // One PortalArtifactFactory is shared by all four clients. Each needs it before
        // getAssertion is used.
        PortalArtifactFactory portalArtifactFactory = new PortalArtifactFactory();
        // Both configs read the timeout properties here, at class load. Changing the properties
        // afterwards has no effect on these clients.
        ClientConfig sslConfig = configureHttpsClient();
        ClientConfig clientConfig = configureSimpleHttpClient();
        // There is no separate AE client. AE and ECP both resolve to ecpRestClient in
        // getRestClient.
        isRestClient = new ISRestClient();
        ecpRestClient = new ECPRestClient();
        aaRestClient = new AARestClient();
        mwsRestClient = new MWSRestClient();
        aaRestClient.setFactory(portalArtifactFactory);
        isRestClient.setFactory(portalArtifactFactory);
        ecpRestClient.setFactory(portalArtifactFactory);
        mwsRestClient.setFactory(portalArtifactFactory);
        ClientBuilder clientBuilder = ClientBuilder.newBuilder();
        clientBuilder.withConfig(clientConfig);
        client = clientBuilder.build();

        clientBuilder = ClientBuilder.newBuilder();
        clientBuilder.withConfig(sslConfig);
        sslclient = clientBuilder.build();
    }

    /**
     * http methods
     * 
     * 
     */
    public static enum METHOD {
        GET, POST, PUT, DELETE
    }

    /**
     * servers that can be invoked
     * 
     *   
     */
    public static enum SERVER_TYPE {
        /**
         * Only AA, IS and MWS have dedicated clients; ECP and AE share ecpRestClient.
         */
        IS, ECP, AA, AE, MWS
    }

    /**
     * invokes a GET request on resource
     * 
     * @param resourceURL
     * @param user
     * @param server
     * @param contentType
     * @param model
     * @return
     * @throws SbpmException
     */
    public static Response doGet(String resourceURL, String user, SERVER_TYPE server, RestContentType contentType, RESTModel model) throws SbpmException {
        Debug.debug("RestServiceHandler do get invoked");
        return handle(resourceURL, user, METHOD.GET, server, contentType, model);
    }

    /**
     * invokes a GET request on resource
     * 
     * @param resourceURL
     *            - URL that needs to be invoked
     * @param user
     *            - user that should be used to invoke the resource
     * @param server
     *            - should AE, IS or TE specific handler
     * @param contentType
     *            - to, would depict the content type expected. Should XML or JSON
     * 
     * @return
     * @throws SbpmException
     */
    public static Response doGet(String resourceURL, String user, SERVER_TYPE server, RestContentType contentType) throws SbpmException {
        Debug.debug("RestServiceHandler do get invoked");
        return handle(resourceURL, user, METHOD.GET, server, contentType, null);
    }

    /**
     * invokes a PUT request on resource
     * 
     * @param resourceURL
     * @param user
     * @param server
     * @param requestData
     * @param contentType
     * @param model
     * @return
     * @throws SbpmException
     */
    public static Response doPut(String resourceURL, String user, SERVER_TYPE server, Object requestData, RestContentType contentType, RESTModel model)
            throws SbpmException {
        Debug.debug("RestServiceHandler do get invoked");
        return handle(resourceURL, user, METHOD.PUT, server, requestData, contentType, model);
    }

    /**
     * invokes a PUT request on resource
     * 
     * @param resourceURL
     *            - URL that needs to be invoked
     * @param user
     *            - user that should be used to invoke the resource
     * @param server
     *            - should AE, IS or TE specific handler
     * @param requestData
     * @param contentType
     * @return
     * @throws SbpmException
     */
    public static Response doPut(String resourceURL, String user, SERVER_TYPE server, Object requestData, RestContentType contentType) throws SbpmException {
        Debug.debug("RestServiceHandler do get invoked");
        return handle(resourceURL, user, METHOD.PUT, server, requestData, contentType, null);
    }

    /**
     * invokes a POST request on resource
     * 
     * @param resourceURL
     * @param user
     * @param server
     * @param requestData
     * @param contentType
     * @param model
     * @return
     * @throws SbpmException
     */
    public static Response doPost(String resourceURL, String user, SERVER_TYPE server, Object requestData, RestContentType contentType, RESTModel model)
            throws SbpmException {
        Debug.debug("RestServiceHandler do post invoked");
        return handle(resourceURL, user, METHOD.POST, server, requestData, contentType, model);
    }

    /**
     * invokes a POST request on resource
     * 
     * @param resourceURL
     *            - URL that needs to be invoked
     * @param user
     *            - user that should be used to invoke the resource
     * @param server
     *            - should AE, IS or TE specific handler
     * @param requestData
     * @param contentType
     * @return
     * @throws SbpmException
     */
    public static Response doPost(String resourceURL, String user, SERVER_TYPE server, Object requestData, RestContentType contentType) throws SbpmException {
        Debug.debug("RestServiceHandler do post invoked");
        return handle(resourceURL, user, METHOD.POST, server, requestData, contentType, null);
    }

    /**
     * invokes a DELETE request on resource
     * 
     * @param resourceURL
     * @param user
     * @param server
     * @param requestData
     * @param contentType
     * @param model
     * @return
     * @throws SbpmException
     */
    public static Response doDelete(String resourceURL, String user, SERVER_TYPE server, Object requestData, RestContentType contentType, RESTModel model)
            throws SbpmException {
        Debug.debug("RestServiceHandler do delete invoked");
        return handle(resourceURL, user, METHOD.DELETE, server, requestData, contentType, model);
    }

    /**
     * invokes a DELETE request on resource
     * 
     * @param resourceURL
     *            - URL that needs to be invoked
     * @param user
     *            - user that should be used to invoke the resource
     * @param server
     *            - should AE, IS or TE specific handler
     * @param requestData
     * @param contentType
     * @return
     * @throws SbpmException
     */
    public static Response doDelete(String resourceURL, String user, SERVER_TYPE server, Object requestData, RestContentType contentType)
            throws SbpmException {
        Debug.debug("RestServiceHandler do delete invoked");
        return handle(resourceURL, user, METHOD.DELETE, server, requestData, contentType, null);
    }

    /**
     * The actual logic of delegating the call to specific handler
     * 
     * @param resourceURL
     *            - URL that needs to be invoked
     * @param user
     *            - user that should be used to invoke the resource
     * @param method
     *            - method to be invoked on the rest endpoint
     * @param server
     *            - should AE, IS or TE specific handler
     * @param contentType
     *            - to, would depict the content type expected. Should be XML
     * @param model
     * @return
     * @throws SbpmException
     */
    protected static Response handle(String resourceURL, String user, METHOD method, SERVER_TYPE server, RestContentType contentType, RESTModel model)
            throws SbpmException {
        return handle(resourceURL, user, method, server, null, contentType, model);
    }

    /**
     * invokes a REST request
     * 
     * @param resourceURL
     *            - URL that needs to be invoked
     * @param user
     *            - user that should be used to invoke the resource
     * @param method
     *            - method to be invoked on the rest endpoint
     * @param server
     *            - should AE, IS or TE specific handler
     * @param requestData
     * @param contentType
     * @return
     * @throws SbpmException
     */
    protected static Response handle(String resourceURL, String user, METHOD method, SERVER_TYPE server, Object requestData, RestContentType contentType,
            RESTModel model) throws SbpmException {
        // server must not be null, because the switch in getRestClient dereferences it.
        RestServiceClient client = getRestClient(server);
        try {
            // BCLocalizedException is wrapped so the public do methods declare only SbpmException.
            return client.handle(RestServiceHandler.getWebResource(resourceURL), user, method, requestData, contentType, model);
        } catch (BCLocalizedException bce) {
            throw new SbpmException(bce);
        }
    }

    /**
     * determined specific handler based on server type
     * 
     * @param server
     * @return
     */
    private static RestServiceClient getRestClient(SERVER_TYPE server) {
        RestServiceClient oRestServiceClient = null;
        // Every type other than AA, IS and MWS, that is ECP and AE, uses ecpRestClient.
        switch (server) {
        case AA:
            Debug.debug("Using AA Rest client");
            oRestServiceClient = aaRestClient;
            break;
        case IS:
            Debug.debug("Using IS Rest client");
            oRestServiceClient = isRestClient;
            break;
        case MWS:
            Debug.debug("Using TE Rest client");
            oRestServiceClient = mwsRestClient;
            break;
        default:
            Debug.debug("Using ECP Rest client");
            oRestServiceClient = ecpRestClient;
            break;
        }
        return oRestServiceClient;
    }

    /**
     * gets webtarget based on client and url exexuting
     * 
     * @param uri
     * @return
     * @throws SbpmException
     */
    public static WebTarget getWebResource(URI uri) throws SbpmException {

        // A null URI is rejected before any client is chosen.
        if (uri == null) {
            throw new SbpmException(ERR_MSG_INCORRECT_URL);
        }

        WebTarget target = null;

        String scheme = uri.getScheme();
        Client clientlocal = null;

        // Only lower-case "https" picks the SSL client. Any other scheme gets the plain one,
        // including "HTTPS" or a relative URI with no scheme.
        if ("https".equals(scheme)) {
            clientlocal = sslclient;
        } else {
            clientlocal = client;
        }
        target = clientlocal.target(uri);

        return target;
    }

    /**
     * gets web target from url
     * 
     * @param url
     * @return
     * @throws SbpmException
     */
    public static WebTarget getWebResource(String url) throws SbpmException {
        // A null or empty url is rejected before parsing. A malformed one surfaces as
        // SbpmException wrapping the URISyntaxException.
        if (url == null || url.isEmpty()) {
            throw new SbpmException(ERR_MSG_INCORRECT_URL);
        }

        URI uri;
        try {
            uri = new URI(url);
            return getWebResource(uri);
        } catch (URISyntaxException ue) {
            throw new SbpmException(ue);
        }
    }

    /**
     * configures the https client; server certificates are checked against the default trust store
     * 
     * @return
     */
    public static ClientConfig configureHttpsClient() {

        ClientConfig config = new ClientConfig();
        // The system properties give timeouts in seconds; Jersey takes milliseconds. Unset or
        // unparsable gives 30, which is 30000 ms, and a value of 5 gives 5000.
        Integer connectTimeout = Integer.getInteger("bc.restclient.connect.timeout", 30) * 1000;
        Integer readTimeout = Integer.getInteger("bc.restclient.read.timeout", 30) * 1000;
        config.property(ClientProperties.CONNECT_TIMEOUT, connectTimeout);
        config.property(ClientProperties.READ_TIMEOUT, readTimeout);
        // Makes Jersey's HTTP compliance check warn instead of fail, so RestServiceClient can send
        // a DELETE with a body.
        config.property(ClientProperties.SUPPRESS_HTTP_COMPLIANCE_VALIDATION, true);

        // The Jackson provider lets request and response objects be written and read as JSON,
        // including JAXB-annotated classes.
        JacksonJaxbJsonProvider provider = new JacksonJaxbJsonProvider();
        config.register(provider);
        return config;
    }

    /**
     * configures simple http client with out any ssl implementation
     * 
     * @return
     */
    public static ClientConfig configureSimpleHttpClient() {
        // Same settings as configureHttpsClient. The only difference between the two clients is
        // which URIs getWebResource sends to each.
        ClientConfig clientConfig = new ClientConfig();
        Integer connectTimeout = Integer.getInteger("bc.restclient.connect.timeout", 30) * 1000;
        Integer readTimeout = Integer.getInteger("bc.restclient.read.timeout", 30) * 1000;
        clientConfig.property(ClientProperties.CONNECT_TIMEOUT, connectTimeout);
        clientConfig.property(ClientProperties.READ_TIMEOUT, readTimeout);
        clientConfig.property(ClientProperties.SUPPRESS_HTTP_COMPLIANCE_VALIDATION, true);

        JacksonJaxbJsonProvider provider = new JacksonJaxbJsonProvider();
        clientConfig.register(provider);
        return clientConfig;
    }

    /**
     * logs the user out
     * 
     * @param userID
     * @throws SbpmException
     */
    public static void logout(String userID) throws SbpmException {
        // Only the AA client is logged out, and only when case management is enabled.
        if (ProviderHelper.isCaseManagementEnabled()) {
            try {
                aaRestClient.logout(userID);
            } catch (BCLocalizedException e) {
                throw new SbpmException(e);
            }
        }
    }

}
