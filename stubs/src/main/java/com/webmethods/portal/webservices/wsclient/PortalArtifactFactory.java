// Stand-in for My webMethods Server's sign-in artifact factory (com.webmethods.portal.webservices.wsclient.PortalArtifactFactory):
// unsigned SAML 2.0 assertions and responses vouching for a user of the in-memory directory. Format (one line):
// <saml:Assertion xmlns:saml="urn:oasis:names:tc:SAML:2.0:assertion" ID=".." Version="2.0" IssueInstant="<ISO-8601 UTC>">
// <saml:Issuer>My webMethods Server</saml:Issuer><saml:Subject><saml:NameID>USER</saml:NameID></saml:Subject>
// <saml:Conditions NotBefore=".." NotOnOrAfter=".."/> (with <saml:AudienceRestriction> in a response)
// <saml:AttributeStatement><saml:Attribute Name=".."><saml:AttributeValue>..</saml:AttributeValue>..</saml:Attribute>..
// </saml:AttributeStatement></saml:Assertion>; a response wraps it in <samlp:Response .. Destination="URL"> with a Success status.
// userOf(text) gives the user an assertion or response names while it is valid (5 minutes).
package com.webmethods.portal.webservices.wsclient;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.dir.impl.DirectoryStore;

import java.net.URL;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PortalArtifactFactory
{
    public static final String ISSUER = "My webMethods Server";
    private static final long VALID_SECONDS = 300;

    /** An assertion naming the user (the artifact kind is not used: always a SAML 2.0 assertion). */
    public String getAssertion(String user, int kind)
    {
        return assertion(user, null, new LinkedHashMap<String, List<String>>());
    }

    /** As getAssertion(user, kind); the flag is not used. */
    public String getAssertion(String user, int kind, boolean flag)
    {
        return getAssertion(user, kind);
    }

    /** An assertion naming the user, with a "role" attribute (the role names) and the given attributes. */
    public String getAssertion(String user, Object authMethod, Map<String, String> roles, Map<String, String> attributes)
    {
        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        if (roles != null && !roles.isEmpty())
        {
            values.put("role", new ArrayList<String>(roles.keySet()));
        }
        if (attributes != null)
        {
            for (Map.Entry<String, String> e : attributes.entrySet())
            {
                values.put(e.getKey(), Arrays.asList(e.getValue()));
            }
        }
        return assertion(user, null, values);
    }

    /** A SAML response for the service provider at the URL: Success status and an assertion with the roles and attributes. */
    public String getResponse(URL destination, String user, Object authMethod, String[] roles, Map<String, String[]> attributes,
            Object inResponseTo)
    {
        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        if (roles != null)
        {
            List<String> names = new ArrayList<String>();
            for (String role : roles)
            {
                if (role != null && !role.isEmpty())
                {
                    names.add(role);
                }
            }
            if (!names.isEmpty())
            {
                values.put("role", names);
            }
        }
        if (attributes != null)
        {
            for (Map.Entry<String, String[]> e : attributes.entrySet())
            {
                values.put(e.getKey(), e.getValue() == null ? Collections.<String>emptyList() : Arrays.asList(e.getValue()));
            }
        }
        String url = String.valueOf(destination);
        return "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\" ID=\"_" + UUID.randomUUID()
                + "\" Version=\"2.0\" IssueInstant=\"" + now() + "\" Destination=\"" + xml(url) + "\">"
                + "<saml:Issuer xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\">" + ISSUER + "</saml:Issuer>"
                + "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
                + assertion(user, url, values) + "</samlp:Response>";
    }

    /**
     * The user named by an assertion or response of this factory (for the HTTP server replacements), or null when
     * the text is not one or is outside its validity (NotBefore .. NotOnOrAfter).
     */
    public static String userOf(String text)
    {
        if (text == null || !text.contains("<saml:Issuer>" + ISSUER + "</saml:Issuer>"))
        {
            return null;
        }
        String user = between(text, "<saml:NameID>", "</saml:NameID>");
        String notBefore = between(text, "NotBefore=\"", "\"");
        String notAfter = between(text, "NotOnOrAfter=\"", "\"");
        if (user == null || notBefore == null || notAfter == null)
        {
            return null;
        }
        Instant now = Instant.now();
        if (now.isBefore(Instant.parse(notBefore)) || !now.isBefore(Instant.parse(notAfter)))
        {
            return null;
        }
        return user.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&amp;", "&");
    }

    private static String between(String text, String start, String end)
    {
        int from = text.indexOf(start);
        int to = from < 0 ? -1 : text.indexOf(end, from + start.length());
        return to < 0 ? null : text.substring(from + start.length(), to);
    }

    private static String assertion(String user, String audience, Map<String, List<String>> values)
    {
        if (user == null || DirectoryStore.getInstance().findUser(user) == null)
        {
            throw new PortalException("No such user: " + user);
        }
        Instant now = Instant.now().truncatedTo(ChronoUnit.SECONDS);
        StringBuilder sb = new StringBuilder();
        sb.append("<saml:Assertion xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\" ID=\"_").append(UUID.randomUUID())
                .append("\" Version=\"2.0\" IssueInstant=\"").append(now).append("\">")
                .append("<saml:Issuer>").append(ISSUER).append("</saml:Issuer>")
                .append("<saml:Subject><saml:NameID>").append(xml(user)).append("</saml:NameID></saml:Subject>")
                .append("<saml:Conditions NotBefore=\"").append(now).append("\" NotOnOrAfter=\"")
                .append(now.plusSeconds(VALID_SECONDS)).append("\"");
        if (audience == null)
        {
            sb.append("/>");
        }
        else
        {
            sb.append("><saml:AudienceRestriction><saml:Audience>").append(xml(audience))
                    .append("</saml:Audience></saml:AudienceRestriction></saml:Conditions>");
        }
        sb.append("<saml:AttributeStatement>");
        for (Map.Entry<String, List<String>> e : values.entrySet())
        {
            sb.append("<saml:Attribute Name=\"").append(xml(e.getKey())).append("\">");
            for (String value : e.getValue())
            {
                sb.append("<saml:AttributeValue>").append(xml(value)).append("</saml:AttributeValue>");
            }
            sb.append("</saml:Attribute>");
        }
        return sb.append("</saml:AttributeStatement></saml:Assertion>").toString();
    }

    private static String now()
    {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    private static String xml(String text)
    {
        if (text == null)
        {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;");
    }
}
