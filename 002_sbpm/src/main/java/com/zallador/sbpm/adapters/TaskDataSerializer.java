/*
 * Writes a string-keyed map as JSON in a typed entry-list form, tagging each key and value with an
 * xs: type name. For example, {"count": 3} becomes
 * {"entry":[{"key":{"@type":"xs:string","$":"count"},"value":{"@type":"xs:int","$":"3"}}]}.
 * serialize opens the wrapper through writeJSON, and writeChildren emits one object per entry.
 * getType and getStringFromValue choose each value's tag and text. Date values are formatted for
 * the user ID held in the current session.
 */
package com.zallador.sbpm.adapters;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.zallador.sbpm.apihelper.UserHelper;
import com.zallador.sbpm.model.SessionHelper;
import com.webmethods.rtl.util.Debug;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

public class TaskDataSerializer extends JsonSerializer<Map<String, Object>> {

    @Override
    public void serialize(Map<String, Object> taskDataMap,
                          JsonGenerator jsonGen, SerializerProvider serializerProvider)
            throws IOException {
        // A null or empty map is written as JSON null, not as an empty entry array.
        if ((taskDataMap != null) && (taskDataMap.size() > 0)) {
            try {
                writeJSON(taskDataMap, jsonGen);
            } catch (Exception e) {
                e.printStackTrace();
                Debug.fatal(e.getMessage());
                // The failure is logged and then rethrown, so serialization still aborts.
                throw e;
            }
        }
        else {
            jsonGen.writeNull();
        }
    }

    /**
     * Expects the caller to have opened the entry array already. It writes one object per map
     * entry, each holding a key and a value sub-object.
     */
    void writeChildren(Map<String, Object> children, JsonGenerator jsonGen)
            throws IOException {
        for (Map.Entry<String, Object> entry : children.entrySet()) {
            jsonGen.writeStartObject();
            String key = entry.getKey();
            Object value = entry.getValue();
            jsonGen.writeObjectFieldStart("key");
            jsonGen.writeStringField("@type", "xs:string");
            jsonGen.writeStringField("$", key);
            jsonGen.writeEndObject();
            jsonGen.writeObjectFieldStart("value");
            // A null value or a type not listed gets an empty name, so the tag is just "xs:".
            String type = getType(value);
            jsonGen.writeStringField("@type", "xs:" + type);
            jsonGen.writeStringField("$", getStringFromValue(type, value));
            jsonGen.writeEndObject();
            jsonGen.writeEndObject();
        }
    }

    void writeJSON(Map<String, Object> map, JsonGenerator jsonGen)
            throws IOException {
        jsonGen.writeStartObject();
        jsonGen.writeArrayFieldStart("entry");
        writeChildren(map, jsonGen);
        jsonGen.writeEndArray();
        jsonGen.writeEndObject();
    }

    private String getType(Object valueObj) {
        if (valueObj instanceof String)
            return "string";
        if (valueObj instanceof Integer)
            return "int";
        if (valueObj instanceof Boolean)
            return "boolean";
        if (valueObj instanceof Long)
            return "long";
        if (valueObj instanceof Double)
            return "double";
        if (valueObj instanceof Float)
            return "float";
        if (valueObj instanceof Short)
            return "short";
        if (valueObj instanceof Character)
            return "char";
        if (valueObj instanceof Byte)
            return "byte";
        if (valueObj instanceof Date)
            return "dateTime";
        return "";
    }

    /**
     * Null values become an empty string. Only dateTime has its own formatting; every other type
     * uses toString.
     */
    private String getStringFromValue(String type, Object taskData) {
        if (taskData != null) {
            switch (type) {
                case "dateTime":
                    return getDate((Date) taskData);
                default:
                    return taskData.toString();
            }
        } else
            return "";
    }

    private String getDate(Date d) {
        // Formats the date for the session's currentUserID. With no session, or no such attribute,
        // the result is an empty string.
        if(SessionHelper.getUserSession() != null && SessionHelper.getUserSession().getAttribute("currentUserID") != null) {

            String userId = (String)SessionHelper.getUserSession().getAttribute("currentUserID");
            return UserHelper.getFormattedTimeStamp(userId, d);
        }

        return "";
    }

}
