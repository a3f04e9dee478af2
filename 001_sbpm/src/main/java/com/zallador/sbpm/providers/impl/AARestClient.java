/*
 * Calls AgileApps REST resources for a portal user and keeps the server's session cookie in the
 * user's HTTP session. handle serializes calls per host, port and user. It signs in when the
 * session has no cookie, then invokes the resource with that cookie. If a reused cookie gets a
 * status of 300 or more, it signs in again and retries once. Sign-in either posts a SAML response
 * form, when ProviderHelper enables it, or posts a SAML assertion wrapped in login XML. Both
 * routes store the returned Set-Cookie headers and a caseUserId attribute in the session. logout
 * uses the same lock key and cookie.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.IConstants;
import com.zallador.sbpm.model.RESTModel;
import com.zallador.sbpm.model.SessionHelper;
import com.zallador.sbpm.model.cases.AgileAppsResponse;
import com.zallador.sbpm.providers.IUserPreferencesProvider;
import com.webmethods.caf.faces.render.util.Base64;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.system.sso.saml.idp.SAMLServiceProvider;
import com.webmethods.portal.system.sso.saml.idp.SSOIDPConfiguration;
import com.webmethods.portal.webservices.wsclient.PortalArtifactFactory;
import com.webmethods.rtl.util.Debug;
import com.webmethods.sc.directory.DirectorySystemFactory;
import com.webmethods.sc.directory.IDirectorySession;
import com.webmethods.sc.directory.IDirectoryUser;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")

public class AARestClient extends RestServiceClient {

	/**
	 * Read in order, with a user name after the first piece and a password after the second, these
	 * three constants give a platform/login XML body with userName and password elements.
	 */
	public static final String LOGIN_USER_INPUT = "<platform>\r\n"
			+ "   <login>\r\n" + "       <userName>";
	public static final String LOGIN_MID_STRING = "</userName>\r\n"
			+ "       <password>";
	public static final String LOGIN_PASSWORD_INPUT = "</password>\r\n"
			+ "   </login>\r\n" + "</platform>";
	/**
	 * These two constants enclose a token as the samlToken element of a platform/login body.
	 * createSSORequest puts the assertion between them inside a CDATA section.
	 */
	public static final String SSO_LOGIN_START = "<platform>\r\n"
			+ "   <login>\r\n" + "       <samlToken>";
	public static final String SSO_LOGIN_END = "</samlToken>\r\n"
			+ "   </login>\r\n" + "</platform>";

	/**
	 * Any status from 300 up counts as failure in handle, handleAuth and logout. Redirects
	 * therefore fail too, except where handleAuthSAMLSSO accepts 302 explicitly.
	 */
	public static final int HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START = 300;
	public static final int HTTP_RESPONSE_STATUS_CODE_REDIRECT = 302;

	public final static String CDATA_START = "<![CDATA[";
	public final static String CDATA_END = "]]>";
	private static IUserPreferencesProvider preferencesProvider = new UserPreferencesProvider();

	public AARestClient() {
		super();
	}

	@Override
	public Response handle(WebTarget webResource, String user,
			RestServiceHandler.METHOD method, Object requestData, RestContentType contentType,
			RESTModel model) throws SbpmException, BCLocalizedException {

		Debug.debug("Entered handle(WebResource webResource, String user,"
				+ "METHOD method,SERVER_TYPE server) ");

		HttpSession session = null;
		Response clientResponse = null;

		// Interning makes every equal host:port:user string the same object. Concurrent calls for
		// one user on one server therefore wait on the same monitor while sign-in and retry run.
		String key = getSessionAttributeKey(webResource.getUri(), user)
				.intern();
		synchronized (key) {
			session = SessionHelper.getUserSession();

			boolean usingOldSession = true;
			// A missing Cookie attribute means there is no AgileApps session yet, so the user
			// signs in before the first call. The catch also takes the RuntimeException that
			// handleAuthSAMLSSO throws when no SAML response can be built, and falls back to the
			// assertion sign-in.
			if (isNewSession(session)) {
				Debug.debug("RestServiceClient.handle() no sessions user:"
						+ user);
				usingOldSession = false;

				if (ProviderHelper.isUseSAMLResponseForAA()) {
					Debug.debug("AARestClient is using saml response sso approach");
					try {
						this.handleAuthSAMLSSO(webResource.getUri(), user);
					} catch (Exception e) {

						Debug.info("Falling back to the default SSO approach using SAMLAssertion to connect to AgileApps");
						this.handleAuth(webResource.getUri(), user);
					}
				} else {
					Debug.debug("AARestClient is using default saml assertion approach");
					this.handleAuth(webResource.getUri(), user);
				}
			}

			// The cookie is read again from the session because the sign-in above stores the new
			// cookie there.
			String cookieString = (String) SessionHelper.getUserSession()
					.getAttribute("Cookie");

			clientResponse = this.invokeResource(webResource, cookieString,
					method, requestData, false, contentType, user);

			// Only a reused cookie gets a retry: it may have expired on the server, so it is
			// cleared, the user signs in again and the call is repeated once. A failure right
			// after a fresh sign-in is not retried.
			if (clientResponse.getStatus() >= HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START
					&& usingOldSession) {
				Debug.debug("RestServiceClient.handle()"
						+ " invalid session, retrying:" + user);
				session.setAttribute("Cookie", null);
				if (ProviderHelper.isUseSAMLResponseForAA()) {
					try {
						this.handleAuthSAMLSSO(webResource.getUri(), user);
					} catch (Exception e) {

						Debug.info("Falling back to the default SSO approach using SAMLAssertion to connect to AgileApps");
						this.handleAuth(webResource.getUri(), user);
					}
				} else {
					this.handleAuth(webResource.getUri(), user);
				}
				cookieString = (String) SessionHelper.getUserSession()
						.getAttribute("Cookie");
				clientResponse = this.invokeResource(webResource, cookieString,
						method, requestData, false, contentType, user);
			}

			// After at most one retry, a status of 300 or more becomes an SbpmException carrying
			// the response's text form.
			if (clientResponse.getStatus() >= HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START) {
				throw new SbpmException(clientResponse.toString());
			}
		}
		Debug.debug("returning client response:");
		return clientResponse;
	}

	private boolean isNewSession(HttpSession session) {
		return session.getAttribute("Cookie") == null;
	}

	@Override
	public Map<String, NewCookie> handleAuth(URI uri, String user)
			throws SbpmException, BCLocalizedException {
		StringBuffer loginXMLInput = new StringBuffer();

		Map<String, NewCookie> cookies = null;
		String caseServerUrl = ProviderHelper.getCaseManagementServerUrl();
		Client client;
		ClientBuilder clientBuilder = ClientBuilder.newBuilder();
		if (caseServerUrl != null) {
			createSSORequest(user, loginXMLInput);
			Debug.debug("AgileApps SAML request created");
			
			ClientConfig clientConfig = new ClientConfig();
            // Both timeouts are in milliseconds, so connecting and reading each give up after 30
            // seconds.
            clientConfig.property(ClientProperties.CONNECT_TIMEOUT, 30000);
            clientConfig.property(ClientProperties.READ_TIMEOUT, 30000);
			
			clientBuilder.withConfig(clientConfig);
			client = clientBuilder.build();
			try {
				// The XML body posted here holds the assertion from getAssertion inside the
				// samlToken element, as built by createSSORequest.
				WebTarget webResource = client.target(caseServerUrl + "/networking/rest/login/samlAssertion");
				Response clientResponse = null;
						
				clientResponse = webResource.request()
						.post(Entity.xml(loginXMLInput.toString()));

				// A success status is not enough: the server must also return at least one cookie,
				// or the sign-in is treated as failed.
				if (clientResponse.getStatus() < HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START) {
					cookies = clientResponse.getCookies();
					if (cookies == null || cookies.isEmpty()) {
						throw new BCLocalizedException("SBPAPIE0000",
								ProviderHelper.getUserLocale(user),
								new String[] { uri.toString(),
										"" + clientResponse.getStatus() });
					}

					MultivaluedMap<String, String> headers = clientResponse.getStringHeaders();
					// Stores the Set-Cookie values as the session Cookie attribute that handle
					// sends with each later call.
					setUserInfoInSession(headers);

					String responseString = clientResponse.readEntity(String.class);
					ObjectMapper mapper = new ObjectMapper();
					try {
						// The body is parsed as an AgileAppsResponse. Its data field, when
						// present, is saved in string form as caseUserId. JSON that cannot be
						// parsed becomes an SbpmException.
						AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>() {
						});

						if (aaRecords.getData() != null) {
							String userId = aaRecords.getData().toString();
							SessionHelper.getUserSession().setAttribute("caseUserId", userId);
						}
					} catch (IOException ioe) {
						throw new SbpmException(ioe);
					}
				} else {
					throw new BCLocalizedException("SBPAPIE0000",
							ProviderHelper.getUserLocale(user), new String[] {
									uri.toString(),
									"" + clientResponse.getStatus() });
				}
			} finally {
				// The client is closed in finally, so it is released on success and on every
				// exception path.
				client.close();
			}
		} else {
            // This branch is reached when no case management server URL is configured; nothing is
            // sent.
            throw new BCLocalizedException("SBPAPIE0000",
					ProviderHelper.getUserLocale(user), new String[] {
							uri.toString(), "Invalid AA Server URL / Credentials" });
		}
		return cookies;
	}

	public Map<String, NewCookie> handleAuthSAMLSSO(URI uri, String user)
			throws SbpmException, BCLocalizedException {

		Map<String, NewCookie> cookies = null;

		String caseServerUrl = ProviderHelper.getCaseManagementServerUrl();
		if (caseServerUrl != null) {
			String samlResponse;
			try {
				// Any failure to build the response is rethrown unchecked, and handle catches it
				// and falls back to handleAuth.
				samlResponse = getSAMLResponse(user, caseServerUrl);
			} catch (Exception e) {
				Debug.warn(
						"Unable to generate SAMLResponse, ServiceProvider might not have been initialized properly",
						e);
				throw new RuntimeException(e);
			}
			Client client;
			ClientBuilder clientBuilder = ClientBuilder.newBuilder();

			ClientConfig clientConfig = new ClientConfig();
			clientConfig.property(ClientProperties.CONNECT_TIMEOUT, 30000);
			clientConfig.property(ClientProperties.READ_TIMEOUT, 30000);
			// Redirects are not followed, so a 302 reply and its cookies reach the status check
			// below.
			clientConfig.property(ClientProperties.FOLLOW_REDIRECTS, false);
			
			clientBuilder.withConfig(clientConfig);
			client = clientBuilder.build();
			try {
				WebTarget webResource = client.target(caseServerUrl
						+ "/networking/saml/ssoResponse");
			
				String tenantID;
				try {

					// The relay state registered for this server URL is sent as RelayState and
					// logged as the tenant ID.
					SAMLServiceProvider sP = SSOIDPConfiguration.getInstance()
							.getSAMLServiceProvider(caseServerUrl);
					tenantID = sP.getRelayState();
				} catch (PortalException e) {
					Debug.warn("Error in extracting registered ServiceProvider", e);
					throw new SbpmException(e);
				}

				Debug.debug("AgileApps tenant ID:" + tenantID);
				Response clientResponse = null;
				MultivaluedMap<String, String> postData = new MultivaluedHashMap<>();

				// The Base64 SAMLResponse from getSAMLResponse is posted as an HTML form field.
				postData.add("SAMLResponse", samlResponse);
				postData.add("RelayState", tenantID);
				clientResponse = webResource.request().post(Entity.form(postData));
			
				// Accepts any status below 300, and 302. Any other status, including 301 or 303,
				// throws BCLocalizedException.
				if (clientResponse.getStatus() == HTTP_RESPONSE_STATUS_CODE_REDIRECT
						|| clientResponse.getStatus() < HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START) {

					cookies = clientResponse.getCookies();
					if (cookies == null || cookies.isEmpty()) {
						throw new BCLocalizedException("SBPAPIE0000",
								ProviderHelper.getUserLocale(user),
								new String[] { uri.toString(),
										"" + clientResponse.getStatus() });
					}

					MultivaluedMap<String, String> headers = clientResponse.getStringHeaders();
					setUserInfoInSession(headers);
					// Unlike handleAuth, caseUserId here is the portal user name, not a value
					// returned by the server.
					SessionHelper.getUserSession().setAttribute("caseUserId", user);

				} else {

					throw new BCLocalizedException(
							"SBPAPIE0000",
							ProviderHelper.getUserLocale(user),
							new String[] { uri.toString(),
									String.valueOf(clientResponse.getStatus()) });
				}
			} finally {
				client.close();
			}
		} else {
            throw new BCLocalizedException("SBPAPIE0000",
					ProviderHelper.getUserLocale(user), new String[] {
							uri.toString(), "Invalid AA Server URL / Credentials" });
		}
		return cookies;
	}

	private Response invokeResource(WebTarget webResource,
			String cookieString, RestServiceHandler.METHOD method, Object requestData,
			boolean retry, RestContentType contentType, String user)
			throws SbpmException, BCLocalizedException {
		Response clientResponse;

		Invocation.Builder builder = webResource.request();
		if (builder == null) {
			return null;
		}
		// Every request carries the stored cookie string as its Cookie header and accepts the
		// output content type. Only POST and PUT send requestData, encoded as the input content
		// type.
		builder = builder.header("Cookie", cookieString).accept(contentType.getOutputContentType());
		switch (method) {
		case GET:
			clientResponse = builder.get(Response.class);
			break;
		case POST:
			clientResponse = builder.post(Entity.entity(requestData, contentType.getInputContentType()));
			break;
		case PUT:
			clientResponse = builder.put(Entity.entity(requestData, contentType.getInputContentType()));
			break;
		case DELETE:
			clientResponse = builder.delete(Response.class);
			break;
		// Any other METHOD value raises BCLocalizedException with the method name.
		default:
			throw new BCLocalizedException("SBPAPIE0005",
					ProviderHelper.getUserLocale(user),
					new String[] { method.toString() });
		}

		return clientResponse;
	}

	private void createSSORequest(final String userId,
			StringBuffer loginXMLInput) throws SbpmException {
		// The body is built in order: SSO_LOGIN_START, CDATA start, assertion, CDATA end,
		// SSO_LOGIN_END. The CDATA section keeps the assertion's markup from being parsed as part
		// of the login body.
		loginXMLInput.append(SSO_LOGIN_START);
		loginXMLInput.append(CDATA_START);
		loginXMLInput.append(this.getAssertion(userId));
		loginXMLInput.append(CDATA_END);
		loginXMLInput.append(SSO_LOGIN_END);
	}

	private void setUserInfoInSession(MultivaluedMap<String, String> headers) {
		StringBuilder cookieString = new StringBuilder();
		// Each Set-Cookie value is appended whole, followed by a separator. For values A=1; Path=/
		// and B=2, the result is "A=1; Path=/; B=2; ".
		List<String> cookieParams = headers.get("Set-Cookie");
		for (String cookieParam : cookieParams) {
			cookieString.append(cookieParam).append("; ");
		}
		
		if (cookieString != null) {
			SessionHelper.getUserSession().setAttribute("Cookie",
					cookieString.toString());
		}
	}

	private String getSessionAttributeKey(URI uri, String user) {
		// Host aa-host, port 8443 and user u1 give aa-host:8443:u1. A URI without an explicit port
		// gives -1 as the port, per java.net.URI.
		return uri.getHost() + ":" + uri.getPort() + ":" + user;
	}

	@Override
	public String getAssertion(String user) throws SbpmException {
		// The assertion carries first name, last name and email from the directory entry, plus the
		// user's role map from ProviderHelper.
		Map<String, String> attributes = new HashMap<String, String>();

		IDirectoryUser dirUser = null;
		try {
			IDirectorySession session = DirectorySystemFactory
					.getDirectorySystem().createSession();

			// Any failure while opening the directory session or looking up the user is wrapped in
			// an SbpmException.
			dirUser = (IDirectoryUser) session.lookupPrincipalByName(user, IConstants.TYPE_USER);
		} catch (Exception e) {
			throw new SbpmException(e);
		}
		attributes.put("firstName", dirUser.getFirstName());
		attributes.put("lastName", dirUser.getLastName());
		attributes.put("emailAddress", dirUser.getEmail());

		Map<String, String> roles = ProviderHelper.getRoleNameMap(user);
		PortalArtifactFactory factory = super.getFactory();
		String token = factory.getAssertion(user, null, roles, attributes);
		// If the factory returns Base64 text, it is decoded to a string; otherwise the token is
		// used unchanged.
		return Base64.isBase64(token) ? new String(Base64.decode(token
				.getBytes())) : token;
	}

	private String getSAMLResponse(String user, String url)
			throws SbpmException {
		try {
			IDirectorySession session = DirectorySystemFactory
					.getDirectorySystem().createSession();

			// A user the directory cannot look up ends here with an SbpmException, before any SAML
			// response is built.
			session.lookupPrincipalByName(user, IConstants.TYPE_USER);
		} catch (Exception e) {
			throw new SbpmException(e);
		}
		PortalArtifactFactory factory = super.getFactory();
		try {
			SAMLServiceProvider sP = SSOIDPConfiguration.getInstance()
					.getSAMLServiceProvider(url);
			// The attributes come from the service provider's own attribute map for the user's
			// current context. The finished response is Base64-encoded for the form post in
			// handleAuthSAMLSSO.
			Map<String, String[]> attributes = sP
					.getAttributeMap(ProviderHelper.getCurrentContext(user));

			String samlResponse = factory.getResponse(new URL(url), user, null,
					new String[] { "" }, attributes, null);
			return Base64.encode(samlResponse);
		} catch (MalformedURLException e) {
			throw new SbpmException(e);
		} catch (PortalException e) {
			throw new SbpmException(e);
		}
	}

	public void logout(String userID) throws SbpmException,
			BCLocalizedException {
		String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
		String resourceURL = aaServerUrl + "/networking/rest/logout";
		WebTarget webResource = RestServiceHandler.getWebResource(resourceURL);
		Debug.debug("logging out from AgileApps");
		Response clientResponse = null;
		// Uses the same host:port:user key as handle, so logout waits for any call in progress for
		// this user on this server.
		String key = this.getSessionAttributeKey(webResource.getUri(), userID)
				.intern();
		synchronized (key) {
			String cookieString = (String) SessionHelper.getUserSession()
					.getAttribute("Cookie");

			RestContentType contentType = new RestContentType();
			contentType.setInputContentType(MediaType.APPLICATION_JSON);
			contentType.setOutputContentType(MediaType.APPLICATION_JSON);

			clientResponse = this.invokeResource(webResource, cookieString,
					RestServiceHandler.METHOD.GET, null, false, contentType,
					userID);

			// A failed logout is only logged as a warning. No exception is thrown, and the session
			// Cookie attribute is left as it was.
			if (clientResponse.getStatus() >= HTTP_RESPONSE_STATUS_CODE_NON_SUCCESSFUL_START) {
				Debug.warn("Unable to logout from AgileApps");
			}
			Debug.info("Loggedout from AgileApps successfully");
		}
	}
}
