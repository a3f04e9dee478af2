/*
 * Jackson deserializer that reads a date field as text. When the session holds a currentUserID, it
 * parses the text and reformats it for that user through UserHelper. With no session, no user ID
 * or empty text, it returns the text unchanged.
 */
package com.zallador.sbpm.adapters;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.zallador.sbpm.apihelper.UserHelper;
import com.zallador.sbpm.model.SessionHelper;
import com.webmethods.rtl.util.StringTools;

import java.io.IOException;
import java.util.Date;

public class CaseDateDeserializer extends JsonDeserializer<Object> {


    @Override
    public Object deserialize(JsonParser jsonparser, DeserializationContext deserializationcontext) throws IOException,
            JsonProcessingException {

        String dateStr = jsonparser.getText();

        // The session and its currentUserID attribute are checked before use, so the cast below
        // only runs on a present attribute.
        if(!StringTools.isEmpty(dateStr) && SessionHelper.getUserSession() != null && SessionHelper.getUserSession().getAttribute("currentUserID") != null) {
            String userId = (String)SessionHelper.getUserSession().getAttribute("currentUserID");
            Date date = null;

            // The case timestamp format is tried first. The case workflow format is tried only
            // when that parse gives null, and the result is passed to the formatter even if it is
            // still null.
            date = UserHelper.getDateFromCaseTimeStamp(userId, dateStr);
            if(date == null)
                date = UserHelper.getDateFromCaseWorkflowTimeStamp(userId, dateStr);

            dateStr = UserHelper.getFormattedTimeStamp(userId,date);
        }

        return dateStr;
    }

}
