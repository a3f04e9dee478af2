// Stand-in for the AgileApps case server's answers: status, headers and body of a reply of the replacement server.
package standin.aa;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A reply. JSON replies use the AgileApps envelope {@code {"platform": {<payload name>: ..., "recordCount": n,
 * "totalRecordCount": n, "message": {"code": "0", "description": ..}}}}: the payload (one object, or an array) comes
 * first, so that it is what the client's AgileAppsResponse takes as its data.
 */
final class AaReply
{
    static final ObjectMapper MAPPER = new ObjectMapper();
    static final String JSON = "application/json;charset=UTF-8";

    final int status;
    final String contentType;
    final byte[] body;
    final List<String[]> headers = new ArrayList<String[]>();

    private AaReply(int status, String contentType, byte[] body)
    {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    static AaReply bytes(int status, String contentType, byte[] body)
    {
        return new AaReply(status, contentType, body);
    }

    static AaReply json(int status, JsonNode node)
    {
        try
        {
            return new AaReply(status, JSON, MAPPER.writeValueAsBytes(node));
        }
        catch (JsonProcessingException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The envelope with the payload under the name, and a success message. Counts etc. can be added to it. */
    static ObjectNode envelope(String payloadName, JsonNode payload)
    {
        ObjectNode root = MAPPER.createObjectNode();
        ObjectNode platform = root.putObject("platform");
        if (payloadName != null && payload != null)
        {
            platform.set(payloadName, payload);
        }
        return root;
    }

    static ObjectNode platform(ObjectNode envelope)
    {
        return (ObjectNode) envelope.get("platform");
    }

    /** 200 with the envelope, after adding the success message to it. */
    static AaReply ok(ObjectNode envelope, String description)
    {
        message(envelope, "0", description);
        return json(200, envelope);
    }

    static AaReply ok(String payloadName, JsonNode payload)
    {
        return ok(envelope(payloadName, payload), "Success");
    }

    static void message(ObjectNode envelope, String code, String description)
    {
        ObjectNode message = platform(envelope).putObject("message");
        message.put("code", code);
        message.put("description", description);
    }

    /** An error: the status and an envelope holding only the message (code -1). */
    static AaReply error(int status, String description)
    {
        ObjectNode envelope = envelope(null, null);
        message(envelope, "-1", description);
        return json(status, envelope);
    }

    AaReply header(String name, String value)
    {
        headers.add(new String[] {name, value});
        return this;
    }

    static byte[] utf8(String text)
    {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
