// Stand-in for the CAF attachment item of a comment: an attachment thing of the CommentStore.
package com.webmethods.caf.faces.data.comments.impl;

import com.webmethods.caf.faces.data.attachments.IAttachmentItem;
import com.webmethods.portal.service.meta2.thing.impl.Thing;

public class AttachmentItem implements IAttachmentItem
{
    private final Thing thing;

    public AttachmentItem(Thing thing)
    {
        this.thing = thing;
    }

    public String getId()
    {
        return thing.getID().toString();
    }
}
