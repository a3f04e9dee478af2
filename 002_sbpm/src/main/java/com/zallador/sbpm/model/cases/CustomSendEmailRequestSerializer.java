package com.zallador.sbpm.model.cases;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.zallador.sbpm.model.CaseActivityComment;
import com.zallador.sbpm.model.InnerCaseField;

import java.io.IOException;

/**
 * Writes a case comment as the AgileApps mail record that
 * POST /networking/rest/record/mail expects: the note fields plus the mail fields
 * "_sendEmail_", "_to_address_" and "_subject_".
 */
public class CustomSendEmailRequestSerializer extends JsonSerializer<CaseActivityComment> {

    @Override
    public void serialize(CaseActivityComment note, JsonGenerator jsonGen, SerializerProvider provider)
            throws IOException {
        jsonGen.writeStartObject();
        writeString(jsonGen, "name", note.getName());
        writeString(jsonGen, "description", note.getDescription());
        writeField(jsonGen, "category", note.getCategory());
        writeField(jsonGen, "related_to", note.getRelatedTo());
        writeString(jsonGen, "visible_to_customer", note.getVisibleToCustomer());
        writeString(jsonGen, "attachments", note.getAttachments());
        writeString(jsonGen, "_sendEmail_", note.getSendEmail());
        writeString(jsonGen, "_to_address_", note.getToAddress());
        writeString(jsonGen, "_subject_", note.getSubject());
        jsonGen.writeEndObject();
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static void writeString(JsonGenerator jsonGen, String name, String value) throws IOException {
        if (value != null) {
            jsonGen.writeStringField(name, value);
        }
    }

    /** A field value with an object type is written as {"type": ..., "content": ...}, otherwise as its content. */
    private static void writeField(JsonGenerator jsonGen, String name, InnerCaseField field) throws IOException {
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
