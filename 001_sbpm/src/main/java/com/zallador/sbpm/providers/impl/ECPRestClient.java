/*
 * Authenticates a user at a server by posting a SAML assertion for that user as a form field, and
 * returns the session cookies from the reply. handleAuth keeps only the scheme, host and port of
 * the given URI and appends the auth path from ECPLinksProvider. The assertion comes from the
 * inherited getAssertion and is encoded before posting. A reply counts as successful only if its
 * status is below the inherited error threshold and it carries cookies.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.webmethods.rtl.encode.Base64;
import com.webmethods.rtl.encode.URLEncoder;
import com.webmethods.rtl.util.Debug;

import java.net.URI;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

@edu.umd.cs.findbugs.annotations.SuppressWarnings({"IICU_INCORRECT_INTERNAL_CLASS_USE"})
public class ECPRestClient extends RestServiceClient
{
    // Form field name, so the request body reads SAMLResponse=<encoded assertion>.
    public static final String ECP_SAML_PARAM = "SAMLResponse";


    @Override
    public Map<String, NewCookie> handleAuth(URI uri, String userID) throws SbpmException, BCLocalizedException
    {
        Debug.debug("Entered ECP REST Client handleReq");
        Response clientResponse;
        Map<String, NewCookie> cookies = null;
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append(uri.getScheme()).append("://").append(uri.getHost()).append(':').append(getPort(uri)).append(getSAMLPath());
        String url = uriBuilder.toString();
        final WebTarget target = RestServiceHandler.getWebResource(url);
        Invocation.Builder builder = target.request();
        builder.header("Content-Type", MediaType.APPLICATION_FORM_URLENCODED);
        String assertion;
        assertion = getAssertion(userID, false);
        assertion = Base64.encode(assertion);
        // Base64 output can contain '+', '/' and '=', which have special meaning in a form-encoded
        // body, so URL encoding has to come after Base64.
        assertion = URLEncoder.encoder().encode(assertion);
        clientResponse = builder.post(Entity.entity(ECP_SAML_PARAM + '=' + assertion, MediaType.APPLICATION_FORM_URLENCODED));

        Debug.debug("Received response from SAMl assertion request from IS uri: " + target.getUri() + " response status code:" + clientResponse.getStatus());

        // A reply with a success status but no cookies fails the same way as an error status, with
        // the same message code, the original URI and the status.
        if (clientResponse.getStatus() < HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START)
        {
            cookies = clientResponse.getCookies();
            if (cookies == null || cookies.isEmpty())
            {
                throw new BCLocalizedException("SBPAPIE0000", ProviderHelper.getUserLocale(userID),
                                               new String[]{uri.toString(), String.valueOf(clientResponse.getStatus())});
            }
        }
        else
        {
            throw new BCLocalizedException("SBPAPIE0000", ProviderHelper.getUserLocale(userID),
                                           new String[]{uri.toString(), String.valueOf(clientResponse.getStatus())});
        }
        return cookies;
    }


    private String getSAMLPath()
    {
        return ECPLinksProvider.getAuthPath();
    }


}
