// Stand-in for the AgileApps case server's view of a REST call: method, path, query, body and the signed-in user.
package standin.aa;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** One REST call to the replacement server, from a signed-in user. */
final class AaCall
{
    final String method;
    /** The decoded path segments after /networking/rest/ (a trailing slash gives a last empty segment). */
    final List<String> path;
    final AaQuery query;
    final byte[] body;
    /** The case user id (USER record id) and the login name of the session's user. */
    final String userId;
    final String login;

    AaCall(String method, String[] path, AaQuery query, byte[] body, String userId, String login)
    {
        this.method = method;
        this.path = Arrays.asList(path);
        this.query = query;
        this.body = body == null ? new byte[0] : body;
        this.userId = userId;
        this.login = login;
    }

    String segment(int index)
    {
        return index < path.size() ? path.get(index) : null;
    }

    String text()
    {
        return new String(body, StandardCharsets.UTF_8);
    }

    /**
     * The payload of an AgileApps request envelope: platform.record, platform.view or the only member of platform;
     * without "platform", the "data" member or the body itself. Null for an empty body.
     *
     * @throws IllegalArgumentException if the body is not JSON
     */
    JsonNode payload()
    {
        String text = text().trim();
        if (text.isEmpty())
        {
            return null;
        }
        JsonNode root;
        try
        {
            root = AaReply.MAPPER.readTree(text);
        }
        catch (IOException e)
        {
            throw new IllegalArgumentException("The body is not JSON: " + e.getMessage());
        }
        JsonNode platform = root.get("platform");
        if (platform != null && platform.isObject())
        {
            if (platform.has("record"))
            {
                return platform.get("record");
            }
            if (platform.has("view"))
            {
                return platform.get("view");
            }
            if (platform.size() == 1)
            {
                return platform.elements().next();
            }
            return platform;
        }
        if (root.isObject() && root.has("data") && root.size() == 1)
        {
            return root.get("data");
        }
        return root;
    }
}
