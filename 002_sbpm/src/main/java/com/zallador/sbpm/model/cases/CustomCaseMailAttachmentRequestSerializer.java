package com.zallador.sbpm.model.cases;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.zallador.sbpm.model.CaseAttachment;

import java.io.IOException;

import static com.zallador.sbpm.model.cases.CustomActivityNoteRequestSerializer.writeString;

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
        CustomCaseAttachmentRequestSerializer.writeAttachmentFields(jsonGen, attachment);
        writeString(jsonGen, "_sendEmail_", attachment.getSendEmail());
        writeString(jsonGen, "_to_address_", attachment.getToAddress());
        writeString(jsonGen, "_subject_", attachment.getSubject());
        jsonGen.writeEndObject();
    }

}
