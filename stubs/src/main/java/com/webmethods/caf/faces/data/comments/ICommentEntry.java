// Stand-in for the CAF comment entry (com.webmethods.caf.faces.data.comments.ICommentEntry).
package com.webmethods.caf.faces.data.comments;

import com.webmethods.caf.faces.data.attachments.IAttachmentItem;

import java.util.Date;

public interface ICommentEntry
{
    IAttachmentItem[] getAttachments();

    String getDisplayText();

    String getID();

    String getText();

    Date getTimestamp();

    String getUserDisplayName();

    String getUserID();
}
