package com.zallador.sbpm.model.cases;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Response envelope of the AgileApps REST API.
 * <p>
 * AgileApps answers <pre>{"platform": {"record": ..., "recordCount": n, "message": {...}}}</pre>
 * The members of "platform" (or of the top level, when there is no "platform") are split up:
 * <ul>
 * <li>"message" becomes {@link #getMessage()};</li>
 * <li>scalar members and the lists "messageArray" and "selectedColumns" become
 * {@link #getOptionalFields()}, as plain Java values ("recordCount" and "totalRecordCount" as Integer);</li>
 * <li>the first remaining object or array (the payload, e.g. "record") becomes {@link #getData()}:
 * an ObjectNode for one record, an ArrayNode for several. For a login answer
 * (<pre>{"platform": {"login": {"userId": ...}}}</pre>) the data is the user id as a String;</li>
 * <li>any further object or array also goes to the optional fields.</li>
 * </ul>
 */
public class AgileAppsResponse
{
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final String PLATFORM = "platform";

    private static final String MESSAGE = "message";

    private static final String LOGIN = "login";

    private static final Set<String> OPTIONAL_LISTS = Collections.unmodifiableSet(
        new HashSet<String>(Arrays.asList("messageArray", "selectedColumns")));

    private static final Set<String> COUNTS = Collections.unmodifiableSet(
        new HashSet<String>(Arrays.asList("recordCount", "totalRecordCount")));

    private Object data;

    private JsonNode message;

    private Map<String, Object> optionalFields = new LinkedHashMap<String, Object>();

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public AgileAppsResponse(JsonNode response) throws JsonProcessingException
    {
        if (response == null || !response.isObject())
        {
            return;
        }
        JsonNode platform = response.get(PLATFORM);
        JsonNode envelope = platform != null && platform.isObject() ? platform : response;
        Iterator<Map.Entry<String, JsonNode>> members = envelope.fields();
        while (members.hasNext())
        {
            Map.Entry<String, JsonNode> member = members.next();
            read(member.getKey(), member.getValue());
        }
    }

    private void read(String name, JsonNode value) throws JsonProcessingException
    {
        if (value == null || value.isNull() || value.isMissingNode())
        {
            return;
        }
        if (MESSAGE.equals(name))
        {
            message = value;
        }
        else if (COUNTS.contains(name))
        {
            optionalFields.put(name, toCount(value));
        }
        else if (value.isValueNode() || OPTIONAL_LISTS.contains(name) || data != null)
        {
            optionalFields.put(name, MAPPER.treeToValue(value, Object.class));
        }
        else if (LOGIN.equals(name) && value.hasNonNull("userId"))
        {
            data = value.get("userId").asText();
        }
        else
        {
            data = value;
        }
    }

    private static Object toCount(JsonNode value) throws JsonProcessingException
    {
        if (value.isTextual())
        {
            try
            {
                return Integer.valueOf(value.asText().trim());
            }
            catch (NumberFormatException e)
            {
                return value.asText();
            }
        }
        if (value.canConvertToInt())
        {
            return Integer.valueOf(value.asInt());
        }
        return MAPPER.treeToValue(value, Object.class);
    }

    /**
     * @return the payload: a JsonNode (ObjectNode for one record, ArrayNode for several),
     *         the user id (String) for a login answer, or null
     */
    public Object getData()
    {
        return data;
    }

    /**
     * @return the AgileApps message, or null
     */
    public JsonNode getMessage()
    {
        return message;
    }

    /**
     * @return the other members of the envelope (never null)
     */
    public Map<String, Object> getOptionalFields()
    {
        return optionalFields;
    }
}
