package com.zallador.sbpm.model.cases;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.zallador.sbpm.model.InnerCaseField;
import com.zallador.sbpm.model.InnerCaseFieldList;

import java.io.IOException;

/**
 * Writes the records of a bulk update
 * (POST /networking/rest/record/{object}/bulk/update?assign_to=...) as an array of
 * record references: <pre>[{"id": "123"}, {"id": "124"}]</pre>
 * The id of a record is the field's id, or its content when it has no id.
 */
public class CustomBulkActionRequestSerializer extends JsonSerializer<InnerCaseFieldList> {

    @Override
    public void serialize(InnerCaseFieldList records, JsonGenerator jsonGen, SerializerProvider provider)
            throws IOException {
        jsonGen.writeStartArray();
        if (records.getCaseColumns() != null) {
            for (InnerCaseField record : records.getCaseColumns()) {
                if (record == null) {
                    continue;
                }
                String id = record.getId() != null ? record.getId() : record.getContent();
                if (id != null) {
                    jsonGen.writeStartObject();
                    jsonGen.writeStringField("id", id);
                    jsonGen.writeEndObject();
                }
            }
        }
        jsonGen.writeEndArray();
    }

}
