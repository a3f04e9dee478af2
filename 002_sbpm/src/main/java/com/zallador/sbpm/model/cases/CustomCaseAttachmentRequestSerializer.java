/*
 * Turns a CaseAttachment into one JSON object. serialize opens and closes the object, and
 * writeAttachmentFields writes its members, so the mail attachment serializer can reuse them
 * inside its own object and then add the mail fields.
 */
package com.zallador.sbpm.model.cases;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.zallador.sbpm.model.CaseAttachment;

import java.io.IOException;

import static com.zallador.sbpm.model.cases.CustomActivityNoteRequestSerializer.writeField;
import static com.zallador.sbpm.model.cases.CustomActivityNoteRequestSerializer.writeString;

/**
 * Writes a case attachment as the AgileApps attachment record that
 * POST /networking/rest/record/attachments?isBase64Encoded=true expects. The file goes into
 * "file_field" as {"filename": ..., "content": base64 data} when its data is given.
 */
public class CustomCaseAttachmentRequestSerializer extends JsonSerializer<CaseAttachment> {

    @Override
    public void serialize(CaseAttachment attachment, JsonGenerator jsonGen, SerializerProvider provider)
            throws IOException {
        jsonGen.writeStartObject();
        writeAttachmentFields(jsonGen, attachment);
        jsonGen.writeEndObject();
    }

    /** The fields of an AgileApps attachment record. */
    static void writeAttachmentFields(JsonGenerator jsonGen, CaseAttachment attachment) throws IOException {
        // writeString drops null values, so unset fields are left out instead of being written as
        // null.
        writeString(jsonGen, "name", attachment.getName());
        writeString(jsonGen, "title", attachment.getTitle());
        writeString(jsonGen, "description", attachment.getDescription());
        writeString(jsonGen, "tag", attachment.getTag());
        // writeField writes an object {"type", "content"} when the field has a type, the bare
        // content when it has none, and nothing when the field or its content is null.
        writeField(jsonGen, "category", attachment.getCategory());
        writeField(jsonGen, "related_to", attachment.getRelatedTo());
        writeString(jsonGen, "visible_to_customer", attachment.getVisibleToCustomer());
        writeString(jsonGen, "repository_folder_id", attachment.getRepositoryFolderId());
        // With data, file field "a.pdf" and data d give "file_field": {"filename": "a.pdf",
        // "content": d}. Without data, file_field is just the file field string, or is absent.
        if (attachment.getBase64FileData() != null) {
            jsonGen.writeObjectFieldStart("file_field");
            writeString(jsonGen, "filename", attachment.getFileField());
            jsonGen.writeStringField("content", attachment.getBase64FileData());
            jsonGen.writeEndObject();
        } else {
            writeString(jsonGen, "file_field", attachment.getFileField());
        }
    }

}
