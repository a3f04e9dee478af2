/*
 * A REST client that talks to an IS server. It logs in by posting a URL-encoded SAML assertion for
 * the user to the server root and keeps the session cookies it gets back. Each call then sends the
 * "ssnid" cookie along with any request headers from the model, and runs the HTTP method. An
 * unauthorized reply on a first attempt is passed to retryHandle with the retry flag set; any
 * other failing status, or any failure on a retry, throws a RuntimeException.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.RESTModel;
import com.webmethods.rtl.encode.URLEncoder;
import com.webmethods.rtl.util.Debug;

import java.net.URI;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public class ISRestClient extends RestServiceClient
{

    public static final String IS_SSO_QUERY_PARAM = "sagsso";
    /**
     * Name of the body parameter that carries the encoded assertion in the request handleAuth
     * sends.
     */
    public static final String IS_SAML_POST_PARAM = "SAMLAssertion";

    @Override
    public Map<String, NewCookie> handleAuth(URI uri, String userID)
            throws SbpmException, BCLocalizedException
    {

    	Debug.debug("Entered IS REST Client handleReq");
    	
        Map<String, NewCookie> cookies = null;

        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append(uri.getScheme()).append("://").append(uri.getHost()).append(':').append(getPort(uri)).append('/');
        String url = uriBuilder.toString();

        WebTarget target = RestServiceHandler.getWebResource(url);
        Invocation.Builder builder = target.request();

        // The assertion is already URL-encoded by getAssertion, which is what allows it to be
        // placed after "SAMLAssertion=" in the body.
        String assertion = getAssertion(userID);

        Response clientResponse = builder.post(Entity.entity(IS_SAML_POST_PARAM + "=" + assertion,
        		"x-content/samlassertion"));

        Debug.debug("Received response from SAMl assertion request from IS uri: " + url + " response status code:"
                + clientResponse.getStatus());
        // A success status without cookies is treated as a login failure too. Both cases throw
        // with the URI and the status as message arguments.
        if (clientResponse.getStatus() < HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START)
        {
        	
            cookies = clientResponse.getCookies();
            if (cookies == null || cookies.isEmpty())
            	throw new BCLocalizedException("SBPAPIE0000", ProviderHelper.getUserLocale(userID),
                        new String[] { uri.toString(), "" + clientResponse.getStatus() });
            
            return cookies;

        }
        else
            throw new BCLocalizedException("SBPAPIE0000", ProviderHelper.getUserLocale(userID),
                    new String[] { uri.toString(), "" + clientResponse.getStatus() });
    }

    @Override
    public String getAssertion(String userId)
            throws SbpmException
    {
        // The assertion is URL-encoded because it travels as a parameter value in the login body.
        String assertion = getFactory().getAssertion(userId, 2, false);
        return URLEncoder.encoder().encode(assertion);
    }

    @Override
    protected Response invokeResource(WebTarget webResource, String userId, String key, Map<String, NewCookie> sessionCookies,
            RestServiceHandler.METHOD method, Object requestData, boolean retry, RestContentType contentType, RESTModel model)
            throws SbpmException, BCLocalizedException
    {
        // sessionCookies must not be null, because it is iterated without a check.
        Invocation.Builder builder = webResource.request();
        if (builder == null)
            return null;
        NewCookie ssnidCookie = null;
        // Only the "ssnid" cookie is sent; other session cookies are ignored.
        for (Map.Entry<String, NewCookie> cookie : sessionCookies.entrySet())
        {
            if (cookie.getKey().equals("ssnid"))
            {
                ssnidCookie = cookie.getValue();
            }
        }
        if (ssnidCookie != null)
        {
            builder = builder.cookie(ssnidCookie);
        }
        // The Accept header uses the input content type, while request bodies below use the output
        // content type.
        builder = builder.accept(contentType.getInputContentType());
        if (model != null && model.getRequestHeaders() != null)
        {
            for (String requestHeaderKey : model.getRequestHeaders().keySet())
            {
                builder.header(requestHeaderKey, model.getRequestHeaders().get(requestHeaderKey));
            }
        }
        Response clientResponse;
        switch (method)
        {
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
                // The standard delete() takes no body, so a DELETE that has data is built as a
                // generic "DELETE" invocation.
                if (requestData != null)
                    clientResponse = builder.build("DELETE", Entity.entity(requestData, contentType.getOutputContentType())).invoke();
                else
                    clientResponse = builder.delete(Response.class);
                break;
            default:
                throw new BCLocalizedException("SBPAPIE0005", ProviderHelper.getUserLocale(userId), new String[] { method.toString() });
        }
        // When called with retry true, any failing status throws, so a repeated call stops here
        // instead of retrying again. On a first attempt, only an unauthorized status is retried,
        // through retryHandle with retry true.
        if (clientResponse.getStatus() >= HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START)
        {
            if (retry)
            {
                throw new RuntimeException(clientResponse.toString());
            }
            else if (clientResponse.getStatus() == HTTP_RESPONSE_STATUS_CODE_UNAUTHORIZED)
            {
                clientResponse = retryHandle(webResource, userId, key, method, requestData, true, contentType, model);
            }
            else
            {
                throw new RuntimeException(clientResponse.toString());
            }

        }

        return clientResponse;
    }
}
