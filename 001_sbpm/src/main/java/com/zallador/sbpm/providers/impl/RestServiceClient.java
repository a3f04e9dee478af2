package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.RESTModel;
import com.zallador.sbpm.model.SessionHelper;
import com.zallador.sbpm.providers.impl.RestServiceHandler.METHOD;
import com.webmethods.portal.webservices.wsclient.PortalArtifactFactory;
import com.webmethods.rtl.util.Debug;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

/**
 * Base for the server-specific clients. It caches the cookies returned by handleAuth in the HTTP
 * session, one entry per host, port and user. When a call answers 401 it authenticates again,
 * once.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public abstract class RestServiceClient {
    /**
     * Any status from 300 up is treated as failure, redirects included.
     */
    public static final int HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START = 300;
    public static final int HTTP_RESPONSE_STATUS_CODE_UNAUTHORIZED = 401;
    public static final int HTTP_RESPONSE_STATUS_CODE_NOTFOUND = 404;

    private PortalArtifactFactory factory = null;

    /**
     * @return the port of the uri, or the default port of its scheme when the uri names none
     */
    protected static int getPort(URI uri) {
        return uri.getPort() >= 0 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
    }

    /**
     * The logic shared between services, this method takes care of managing session
     * 
     * 
     * @param webResource
     *            - webResource of the URL that is being invoked
     * @param user
     *            - username for logging into the service
     * @param method
     *            - method to be invoked on the rest endpoint
     * 
     * @return - returns the response of the call.
     * 
     * @throws SbpmException
     */
    public Response handle(WebTarget webResource, String user, METHOD method, RestContentType contentType, RESTModel model) throws SbpmException,
            BCLocalizedException {
        return handle(webResource, user, method, null, contentType, model);
    }

    /**
     * @param webResource
     * @param user
     * @param method
     * @param requestData
     * @return
     * @throws SbpmException
     */
    public Response handle(WebTarget webResource, String user, METHOD method, Object requestData, RestContentType contentType, RESTModel model)
            throws SbpmException, BCLocalizedException {
        Debug.debug("Entered handle(WebResource webResource, String user,METHOD method,SERVER_TYPE server) ");
        Response clientResponse = null;
        HttpSession session = null;

        // Interning means every thread with the same host, port and user locks the same String.
        // Only one of them authenticates; the others then find the cached cookies.
        String key = getSessionAttributeKey(webResource.getUri(), user).intern();
        synchronized (key) {
            session = SessionHelper.getUserSession();

            Map<String, NewCookie> sessionCookies = null;

            // isNewSession is false only when a non-null session holds cookies, so the else branch
            // can read the session.
            if (isNewSession(session, key)) {

                Debug.debug("RestServiceClient.handle() no sessions user:" + user);

                sessionCookies = handleAuth(webResource.getUri(), user);

                if (sessionCookies == null || sessionCookies.isEmpty()) {
                    throw new BCLocalizedException("SBPAPIE0004", ProviderHelper.getUserLocale(user), new String[] { webResource.getUri().toString() });
                }

                // Without an HTTP session the cookies serve this call only, and the next call
                // authenticates again.
                if (session != null) {
                    session.setAttribute(key, sessionCookies);
                }
            } else {
                sessionCookies = (Map<String, NewCookie>) session.getAttribute(key);
            }
            // The lock is held through the remote call, so requests for one host, port and user
            // run one at a time.
            clientResponse = invokeResource(webResource, user, key, sessionCookies, method, requestData, false, contentType, model);
        }
        Debug.debug("returning client response:");

        return clientResponse;
    }

    /**
     * Invokes the remote service
     * 
     * @param webResource
     *            - webResource of the URL that is being invoked
     * @param userId
     *            - user the request is made for
     * @param key
     *            - session attribute key holding the cookies
     * @param method
     *            - method to be invoked on the rest endpoint
     * @param requestData
     *            - this is the data sent over to POST or PUT calls
     * @param retry
     *            - flag indicating if the request is being retried, this is used for authentication.
     * 
     * @return - returns the response of the call.
     * @throws SbpmException
     */
    protected Response invokeResource(WebTarget webResource, String userId, String key, Map<String, NewCookie> sessionCookies,
            RestServiceHandler.METHOD method, Object requestData, boolean retry, RestContentType contentType, RESTModel model) throws SbpmException,
            BCLocalizedException {

        Invocation.Builder builder = webResource.request();
        List<NewCookie> cookieBuilderList = new ArrayList<NewCookie>();

        if (builder == null) {
            return (Response) builder;
        }
        SessionHelper.getUserSession();
        // add the cookie
        Debug.debug("Server out-bound request details to remote task-engine");
        Debug.debug(method + " " + webResource.getUri());
        Debug.debug("Payload:" + requestData);
        Debug.debug("Cookie:" + (sessionCookies == null ? null : sessionCookies.keySet()));

        

        // Moves JSESSIONID to the front of the cookie list. If it is absent or already first, the
        // index stays 0 and nothing moves. If several cookies are named JSESSIONID, the last one
        // in map order wins.
        int jsessionCookieIndex = 0;
        int index = 0;
        if (sessionCookies != null) {
            for (Map.Entry<String, NewCookie> cookie : sessionCookies.entrySet()) {
                if (cookie.getValue().getName().equals("JSESSIONID")) {
                    jsessionCookieIndex = index;
                }
                cookieBuilderList.add(cookie.getValue());
                index++;
            }
        }

        // Move the JSESSIONID cookie to the front of the list
        if (jsessionCookieIndex > 0) {
            NewCookie firstCookie = cookieBuilderList.get(0);
            cookieBuilderList.set(0, cookieBuilderList.get(jsessionCookieIndex));
            cookieBuilderList.set(jsessionCookieIndex, firstCookie);
            
        }

        // Cookies are added in list order, so the swap above decides which is sent first.
        for (NewCookie cookie : cookieBuilderList) {
            builder = builder.cookie(cookie);
        }

        // contentType must not be null. Its input type sets Accept and its output type sets the
        // request body type.
        builder = builder.accept(contentType.getInputContentType());
        Debug.debug("Accept:" + contentType.getInputContentType());
        if (model != null && model.getRequestHeaders() != null) {
            for (String requestHeaderKey : model.getRequestHeaders().keySet()) {
                builder.header(requestHeaderKey, model.getRequestHeaders().get(requestHeaderKey));
                Debug.debug(requestHeaderKey + ": " + model.getRequestHeaders().get(requestHeaderKey));
            }
        }
        
        Response clientResponse = null;
        switch (method) {
        case GET:
            clientResponse = builder.get(Response.class);
            break;
        case POST:
            clientResponse = builder.post(Entity.entity(requestData, contentType.getOutputContentType()));
            break;
        case PUT:
            clientResponse = builder.put(Entity.entity(requestData, contentType.getOutputContentType()));
            break;
        case DELETE:
            // builder.delete takes no body, so a DELETE with data is built by name. The client's
            // SUPPRESS_HTTP_COMPLIANCE_VALIDATION setting lets Jersey send it.
            if (requestData != null) {
                clientResponse = builder.build("DELETE", Entity.entity(requestData, contentType.getOutputContentType())).invoke();
            } else {
                clientResponse = builder.delete(Response.class);
            }
            break;
        // Reached only by a METHOD constant that is not listed above.
        default:
            throw new BCLocalizedException("SBPAPIE0005", ProviderHelper.getUserLocale(userId), new String[] { method.toString() });
        }
        // A failed retry, or any failure other than 401, throws RuntimeException. A first 401
        // leads to exactly one re-authentication, since retryHandle calls back with retry set to
        // true.
        if (clientResponse.getStatus() >= HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START) {
            if (retry) {
                throw new RuntimeException(clientResponse.toString());
            } else if (clientResponse.getStatus() == HTTP_RESPONSE_STATUS_CODE_UNAUTHORIZED) {
                Debug.warn("Got unauthorized, going to retry to with new auth");
                clientResponse = retryHandle(webResource, userId, key, method, requestData, true, contentType, model);
            } else {
                throw new RuntimeException(clientResponse.toString());
            }
        }

        return clientResponse;
    }

    /**
     * This method will be called only to retry the request. It will fail if it encounters an exception the second time too.
     * 
     * @param webResource
     *            - webResource of the URL that is being invoked
     * @param userId
     *            - user the request is made for
     * @param key
     *            - session attribute key holding the cookies
     * @param method
     *            - method to be invoked on the rest endpoint
     * @param requestData
     *            - this is the data sent over to POST or PUT calls
     * @param retry
     *            - flag indicating if the request is being retried, this is used for authentication.
     * 
     * @throws SbpmException
     */
    protected Response retryHandle(WebTarget webResource, String userId, String key, METHOD method, Object requestData, boolean retry,
            RestContentType contentType, RESTModel model) throws SbpmException, BCLocalizedException {

        Response clientResponse = null;
        // Re-authentication needs a session to store the fresh cookies. Without one the call fails
        // with SBPAPIE0004.
        HttpSession session = SessionHelper.getUserSession();
        if (session == null) {
            throw new BCLocalizedException("SBPAPIE0004", ProviderHelper.getUserLocale(userId), new String[] { webResource.getUri().toString() });
        }

        Debug.debug("Session ID:\t" + session.getId());
        Debug.debug("Session Creation Time:\t" + session.getCreationTime());
        Debug.debug("Session Last Accessed Time:\t" + session.getLastAccessedTime());
        // The stale cookies are cleared first. If handleAuth then throws, the next handle call
        // authenticates afresh rather than reusing them.
        session.setAttribute(key, null);

        Map<String, NewCookie> sessionCookies = handleAuth(webResource.getUri(), userId);
        if (sessionCookies == null || sessionCookies.isEmpty()) {
            throw new BCLocalizedException("SBPAPIE0004", ProviderHelper.getUserLocale(userId), new String[] { webResource.getUri().toString() });
        }
        session.setAttribute(key, sessionCookies);

        Debug.info("Created a new session in retry, going to invoke the REST resource again");
        clientResponse = invokeResource(webResource, userId, key, sessionCookies, method, requestData, true, contentType, model);

        return clientResponse;
    }

    /**
     * If this session is new or not.
     * 
     * @param session
     * @param key
     * @return
     */
    private boolean isNewSession(HttpSession session, String key) {

        Map<String, NewCookie> sessionCookies = null;
        if (session != null) {
            sessionCookies = (Map<String, NewCookie>) session.getAttribute(key);
        }

        return (sessionCookies == null || sessionCookies.isEmpty());
    }

    private String getSessionAttributeKey(URI uri, String user) {
        return uri.getHost() + ":" + uri.getPort() + ":" + user;
    }

    /**
     * Abstract method that does the authentication and authorization required.
     * 
     * @param uri
     * @param user
     * @return
     * @throws SbpmException
     */
    public abstract Map<String, NewCookie> handleAuth(URI uri, String user) throws SbpmException, BCLocalizedException;

    public PortalArtifactFactory getFactory() {
        return factory;
    }

    public void setFactory(PortalArtifactFactory factory) {
        this.factory = factory;
    }

    protected String getAssertion(String user) throws SbpmException {
        return getAssertion(user, false);
    }
    
    protected String getAssertion(String user, boolean encoding) throws SbpmException {

        // setFactory must run before any assertion is requested. RestServiceHandler sets it on
        // every client it creates.
        if (factory == null) {
            throw new RuntimeException("PortalArtifactFactory Not set");
        }
        Debug.debug("generated assertion");
        return factory.getAssertion(user, 2);
    }
}
