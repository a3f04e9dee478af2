package com.zallador.sbpm.model.cases;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.zallador.sbpm.model.CaseAttachment;
import com.zallador.sbpm.model.InnerCaseField;

import java.io.IOException;

/**
 * Writes a case attachment as the AgileApps mail record that
 * POST /networking/rest/record/mail expects: the attachment fields plus the mail fields
 * "_sendEmail_", "_to_address_" and "_subject_". The file goes into "file_field" as
 * {"filename": ..., "content": base64 data} when its data is given.
 */
public class CustomCaseMailAttachmentRequestSerializer extends JsonSerializer<CaseAttachment> {

    @Override
    public void serialize(CaseAttachment attachment, JsonGenerator jsonGen, SerializerProvider provider)
            throws IOException {
        jsonGen.writeStartObject();
        writeString(jsonGen, "name", attachment.getName());
        writeString(jsonGen, "title", attachment.getTitle());
        writeString(jsonGen, "description", attachment.getDescription());
        writeString(jsonGen, "tag", attachment.getTag());
        writeField(jsonGen, "category", attachment.getCategory());
        writeField(jsonGen, "related_to", attachment.getRelatedTo());
        writeString(jsonGen, "visible_to_customer", attachment.getVisibleToCustomer());
        writeString(jsonGen, "repository_folder_id", attachment.getRepositoryFolderId());
        writeString(jsonGen, "_sendEmail_", attachment.getSendEmail());
        writeString(jsonGen, "_to_address_", attachment.getToAddress());
        writeString(jsonGen, "_subject_", attachment.getSubject());
        if (attachment.getBase64FileData() != null) {
            jsonGen.writeObjectFieldStart("file_field");
            writeString(jsonGen, "filename", attachment.getFileField());
            jsonGen.writeStringField("content", attachment.getBase64FileData());
            jsonGen.writeEndObject();
        } else {
            writeString(jsonGen, "file_field", attachment.getFileField());
        }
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
