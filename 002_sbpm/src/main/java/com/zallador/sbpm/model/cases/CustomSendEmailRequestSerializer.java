package com.zallador.sbpm.model.cases;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.zallador.sbpm.model.CaseActivityComment;

import java.io.IOException;

import static com.zallador.sbpm.model.cases.CustomActivityNoteRequestSerializer.writeString;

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
        CustomActivityNoteRequestSerializer.writeNoteFields(jsonGen, note, note.getName());
        writeString(jsonGen, "_sendEmail_", note.getSendEmail());
        writeString(jsonGen, "_to_address_", note.getToAddress());
        writeString(jsonGen, "_subject_", note.getSubject());
        jsonGen.writeEndObject();
    }

}
