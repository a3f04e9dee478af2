// Stand-in for the CAF attachment item (com.webmethods.caf.faces.data.attachments.IAttachmentItem).
package com.webmethods.caf.faces.data.attachments;

public interface IAttachmentItem
{
    /** The attachment's id: the URI text of its thing. */
    String getId();
}
