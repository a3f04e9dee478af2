// Stand-in for the CAF task comments list provider (com.webmethods.caf.faces.data.task.TaskCommentsListProvider):
// the comments of the container task(s) for a user, over the CommentStore. The container id is a task id (database
// id or URI text), or a comma-separated list of them for reading.
package com.webmethods.caf.faces.data.task;

import com.webmethods.caf.faces.data.comments.ICommentEntry;
import com.webmethods.caf.faces.data.comments.impl.CommentEntry;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.mech.socialbpm.comments.impl.CommentStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;

import java.io.File;
import java.util.List;

public class TaskCommentsListProvider
{
    private final IContext context;
    private String containerID;

    /** For the current user (the administrator when the thread has no context). */
    public TaskCommentsListProvider()
    {
        context = ContextFactory.acquireContext(true);
    }

    /** For a user of the directory; PortalException for an unknown user. */
    public TaskCommentsListProvider(String userID)
    {
        context = ContextFactory.acquireContext(userID);
    }

    public void setContainerID(String containerID)
    {
        this.containerID = containerID;
    }

    /** The comments of the container task(s), newest first. */
    public ICommentEntry[] getCommentsList()
    {
        List<Thing> comments = CommentStore.comments(CommentStore.tasks(containerID));
        ICommentEntry[] entries = new ICommentEntry[comments.size()];
        for (int i = 0; i < entries.length; i++)
        {
            entries[i] = new CommentEntry(comments.get(i).getID());
        }
        return entries;
    }

    /** True when the container is one task on which the user may create comments. */
    public boolean canCreateComment()
    {
        List<Thing> tasks = CommentStore.tasks(containerID);
        return tasks.size() == 1 && CommentStore.canUser(context, tasks.get(0), "createcomment");
    }

    /** True when the comment is on a container task and the user may delete it (own or other people's comment). */
    public boolean canDeleteComment(String commentID)
    {
        return canUser(commentID, "deletecomment", "deleteotherpeoplecomment");
    }

    /** True when the comment is on a container task and the user may change it (own or other people's comment). */
    public boolean canUpdateComment(String commentID)
    {
        return canUser(commentID, "updatecomment", "updateotherpeoplecomment");
    }

    private boolean canUser(String commentID, String ownVerb, String otherVerb)
    {
        Thing comment = comment(commentID);
        if (comment == null)
        {
            return false;
        }
        Thing task = ThingService.getInstance().getThing(comment.getParent());
        boolean own = context.getUserID().toString().equals(comment.getProperties().get("author"));
        return CommentStore.canUser(context, task, own ? ownVerb : otherVerb);
    }

    /**
     * Adds a comment by the user to the container task. The attachment is null or a java.io.File whose content is
     * attached to the comment. PortalException when the container is not one existing task.
     */
    public void addComment(String text, boolean reply, Object attachment)
    {
        List<Thing> tasks = CommentStore.tasks(containerID);
        if (tasks.size() != 1)
        {
            throw new PortalException("No single task to comment on: " + containerID);
        }
        if (attachment != null && !(attachment instanceof File))
        {
            throw new PortalException("Unsupported attachment: " + attachment.getClass().getName());
        }
        CommentStore.add(tasks.get(0), context.getUserID(), text, reply, (File) attachment);
    }

    /** Deletes the comment and its attachments; PortalException when it is not a comment of a container task. */
    public void deleteComment(String commentID)
    {
        ThingService.getInstance().delete(existingComment(commentID).getID());
    }

    /** Sets the comment's text; PortalException when it is not a comment of a container task. */
    public void updateComment(String commentID, String text)
    {
        Thing comment = existingComment(commentID);
        comment.getProperties().put("text", text == null ? "" : text);
        comment.setModified(context.getUserID());
    }

    private Thing existingComment(String commentID)
    {
        Thing comment = comment(commentID);
        if (comment == null)
        {
            throw new PortalException("No such comment on " + containerID + ": " + commentID);
        }
        return comment;
    }

    /** The comment by URI text or database id, if it belongs to a container task. */
    private Thing comment(String commentID)
    {
        IThingID id = commentID == null ? null : ThingService.getInstance().resolve(commentID.trim());
        Thing comment = id == null ? null : ThingService.getInstance().getThing(id);
        if (comment == null || !CommentStore.COMMENT.equals(comment.getXType()))
        {
            return null;
        }
        for (Thing task : CommentStore.tasks(containerID))
        {
            if (task.getID().equals(comment.getParent()))
            {
                return comment;
            }
        }
        return null;
    }
}
