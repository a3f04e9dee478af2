// Stand-in for the CAF comment entry: one comment thing of the CommentStore (see there for its properties).
package com.webmethods.caf.faces.data.comments.impl;

import com.webmethods.caf.faces.data.attachments.IAttachmentItem;
import com.webmethods.caf.faces.data.comments.ICommentEntry;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.mech.socialbpm.comments.impl.CommentStore;
import com.webmethods.portal.service.dir.impl.DirPrincipal;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.rtl.encode.HTMLEncoder;

import java.util.Date;
import java.util.List;

public class CommentEntry implements ICommentEntry
{
    private final Thing thing;

    /** PortalException when there is no such comment. */
    public CommentEntry(IThingID commentID)
    {
        thing = commentID == null ? null : ThingService.getInstance().getThing(commentID);
        if (thing == null || !CommentStore.COMMENT.equals(thing.getXType()))
        {
            throw new PortalException("No such comment: " + commentID);
        }
    }

    /** The comment's URI text. */
    public String getID()
    {
        return thing.getID().toString();
    }

    public String getText()
    {
        return (String) thing.getProperties().get("text");
    }

    /** The text HTML-encoded, line breaks as &lt;br/&gt;. */
    public String getDisplayText()
    {
        return HTMLEncoder.encoder().encode(getText()).replace("\r\n", "<br/>").replace("\n", "<br/>");
    }

    /** The author's principal URI text. */
    public String getUserID()
    {
        return (String) thing.getProperties().get("author");
    }

    /** The author's display name from the directory, else the author's URI text. */
    public String getUserDisplayName()
    {
        IThingID author = ThingService.getInstance().resolve(getUserID());
        DirPrincipal principal = author == null ? null : DirectoryStore.getInstance().principal(author);
        return principal == null ? getUserID() : principal.getDisplayName();
    }

    public Date getTimestamp()
    {
        return (Date) thing.getProperties().get("timestamp");
    }

    public IAttachmentItem[] getAttachments()
    {
        List<Thing> files = CommentStore.children(thing, CommentStore.ATTACHMENT);
        IAttachmentItem[] items = new IAttachmentItem[files.size()];
        for (int i = 0; i < items.length; i++)
        {
            items[i] = new AttachmentItem(files.get(i));
        }
        return items;
    }
}
