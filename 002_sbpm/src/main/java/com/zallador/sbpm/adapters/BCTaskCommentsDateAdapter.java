/*
 * Turns a TaskComment or activity-stream Comment into a SerializedComments for JAXB marshalling.
 * It replaces the timestamp with one formatted by UserHelper for the user ID that the new
 * SerializedComments reports. Unmarshalling returns null.
 */
package com.zallador.sbpm.adapters;

import com.zallador.sbpm.apihelper.UserHelper;
import com.zallador.sbpm.model.TaskComment;
import com.zallador.sbpm.model.activitystream.Comment;
import com.zallador.sbpm.model.serializable.SerializedComments;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class BCTaskCommentsDateAdapter extends XmlAdapter<SerializedComments, Object> {

    @Override
    public SerializedComments marshal(Object v) throws Exception {
        SerializedComments sc = null;
        String formattedDate = null;

        // Classes are matched exactly, so a subclass of TaskComment or Comment fits neither branch
        // and marshal returns null.
        if (v.getClass().equals(TaskComment.class)) {
            sc = new SerializedComments((TaskComment)v);
            String date = ((TaskComment)v).getTimestamp();
            // The user ID is read from the SerializedComments just built, so the timestamp is
            // formatted for that object's current user.
            String userId = sc.getCurrentUserID();

            formattedDate = UserHelper.getFormattedTimeStamp(userId, date);
            sc.setTimestamp(formattedDate);
        }
        else if(v.getClass().equals(Comment.class)) {
            Comment c = (Comment) v;
            sc = new SerializedComments(c);
            String date = c.getTimestamp();
            String userId = sc.getCurrentUserID();

            formattedDate = UserHelper.getFormattedTimeStamp(userId, date);
            sc.setTimestamp(formattedDate);
        }

        return sc;

    }

    @Override
    public TaskComment unmarshal(SerializedComments sc) throws Exception {
        return null;
    }

}
