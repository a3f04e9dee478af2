package com.zallador.sbpm.model.cases;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.zallador.sbpm.model.CaseActivityComment;
import com.zallador.sbpm.model.InnerCaseField;

import java.io.IOException;

/**
 * Writes a case activity note as the AgileApps history record that
 * POST /networking/rest/record/history expects:
 * <pre>{"name": ..., "description": ..., "category": "29",
 *  "related_to": {"type": "cases", "content": "123"}, "visible_to_customer": "1"}</pre>
 * A note without a name is named after the user who adds it.
 */
public class CustomActivityNoteRequestSerializer extends JsonSerializer<CaseActivityComment> {

    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void serialize(CaseActivityComment note, JsonGenerator jsonGen, SerializerProvider provider)
            throws IOException {
        jsonGen.writeStartObject();
        writeNoteFields(jsonGen, note, isEmpty(note.getName()) ? userId : note.getName());
        jsonGen.writeEndObject();
    }

    /** The fields of an AgileApps history record (a note), with the given name. */
    static void writeNoteFields(JsonGenerator jsonGen, CaseActivityComment note, String name) throws IOException {
        writeString(jsonGen, "name", name);
        writeString(jsonGen, "description", note.getDescription());
        writeField(jsonGen, "category", note.getCategory());
        writeField(jsonGen, "related_to", note.getRelatedTo());
        writeString(jsonGen, "visible_to_customer", note.getVisibleToCustomer());
        writeString(jsonGen, "attachments", note.getAttachments());
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static void writeString(JsonGenerator jsonGen, String name, String value) throws IOException {
        if (value != null) {
            jsonGen.writeStringField(name, value);
        }
    }

    /** A field value with an object type is written as {"type": ..., "content": ...}, otherwise as its content. */
    static void writeField(JsonGenerator jsonGen, String name, InnerCaseField field) throws IOException {
        if (field == null || field.getContent() == null) {
            return;
        }
        String type = isEmpty(field.getTypeAttribute()) ? field.getType() : field.getTypeAttribute();
        if (isEmpty(type)) {
            jsonGen.writeStringField(name, field.getContent());
        } else {
            jsonGen.writeObjectFieldStart(name);
            jsonGen.writeStringField("type", type);
            jsonGen.writeStringField("content", field.getContent());
            jsonGen.writeEndObject();
        }
    }

}
