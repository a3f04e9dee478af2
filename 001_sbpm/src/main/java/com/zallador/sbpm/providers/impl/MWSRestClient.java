/*
 * Authenticates a user by posting a SAML assertion as form data to a REST endpoint and returns the
 * session cookies from the response. handleAuth builds the target URL from the given URI's scheme
 * and host, the port from getPort and a fixed path. It gets the assertion from the inherited
 * getAssertion and posts it. A status below the inherited non-success threshold that carries at
 * least one cookie counts as success; any other result raises a localized exception.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.webmethods.rtl.util.Debug;

import java.net.URI;
import java.util.Map;

import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public class MWSRestClient extends RestServiceClient {
	
	public static final String TE_SAML_PARAM = "SAMLResponse";
	public static final String TE_AUTH_PATH = "/rest/bc/authenticate";
	
	@Override
	public Map<String, NewCookie> handleAuth(URI uri, String userID) throws SbpmException, BCLocalizedException {
		Debug.debug("Entered ECP REST Client handleReq");
		Map<String, NewCookie> cookies = null;		
		StringBuilder uriBuilder = new StringBuilder();
		int port = getPort(uri);
		uriBuilder.append(uri.getScheme()).append("://").append(uri.getHost()).append(':').append(port).append(getSAMLPath());
		
		String url = uriBuilder.toString();
		WebTarget target = RestServiceHandler.getWebResource(url);
		
		Invocation.Builder builder = target.request();
		
		String assertion = this.getAssertion(userID, false);
		
		MultivaluedMap<String, String> formData = new MultivaluedHashMap<String, String>();
		formData.add(TE_SAML_PARAM, assertion);
		Response clientResponse = builder.post(Entity.form(formData));
		
		Debug.debug("Received response from SAMl assertion request from IS uri: " + target.getUri() + " response status code:" + clientResponse.getStatus());
		if (clientResponse.getStatus() < HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START) {
			cookies = clientResponse.getCookies();
			// A success status with no cookies is reported with the same message key and arguments
			// as a failing status, so the exception alone does not tell the two cases apart.
			if (cookies == null || cookies.isEmpty())
				throw new BCLocalizedException("SBPAPIE0000", ProviderHelper.getUserLocale(userID), new String[]{uri.toString(), "" + clientResponse.getStatus()});
		} else {
			throw new BCLocalizedException("SBPAPIE0000", ProviderHelper.getUserLocale(userID), new String[]{uri.toString(), "" + clientResponse.getStatus()});
		}

		return cookies;
	}

	private String getSAMLPath() {
		return TE_AUTH_PATH;
	}

}
