// Stand-in for My webMethods Server's task comments store. Comments are things of ThingService under the task's
// thing (xtype "comment"; properties "text", "author" = author's principal URI text, "timestamp" = Date, "reply"),
// attachments are things under their comment (xtype "attachment"; name = file name; properties "mimeType",
// "contentLength" = Long, "content" = byte[]). A task's id is its thing's database id. Newest = highest database id.
package com.webmethods.portal.mech.socialbpm.comments.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.IBizPolicyManager;
import com.webmethods.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.system.PortalSystem;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CommentStore
{
    public static final String COMMENT = "comment";
    public static final String ATTACHMENT = "attachment";

    /** Database ids of tasks that have had comments. */
    private static final Set<Integer> COMMENTED_TASKS = ConcurrentHashMap.newKeySet();

    private CommentStore()
    {
    }

    /** The thing of a task by database id or URI text, or null. */
    public static Thing task(String id)
    {
        IThingID thingID = id == null ? null : ThingService.getInstance().resolve(id.trim());
        return thingID == null ? null : ThingService.getInstance().getThing(thingID);
    }

    /** The existing task things of a comma-separated list of task ids, in list order. */
    public static List<Thing> tasks(String ids)
    {
        List<Thing> tasks = new ArrayList<Thing>();
        for (String id : ids == null ? new String[0] : ids.split(","))
        {
            Thing task = id.trim().isEmpty() ? null : task(id);
            if (task != null && !tasks.contains(task))
            {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /** Adds a comment by the author to the task, with an optional file attached; returns the comment's thing. */
    public static synchronized Thing add(Thing task, IThingID author, String text, boolean reply, File attachment)
    {
        if ((text == null || text.trim().isEmpty()) && attachment == null)
        {
            throw new PortalException("Empty comment");
        }
        byte[] content = null;
        if (attachment != null)
        {
            try
            {
                content = Files.readAllBytes(attachment.toPath());
            }
            catch (IOException e)
            {
                throw new PortalException("Cannot read attachment " + attachment, e);
            }
        }
        Thing comment = ThingService.getInstance().create(null, "comment", COMMENT, task.getID());
        comment.getProperties().put("text", text == null ? "" : text);
        comment.getProperties().put("author", author.toString());
        comment.getProperties().put("timestamp", new Date());
        comment.getProperties().put("reply", Boolean.valueOf(reply));
        comment.setModified(author);
        if (attachment != null)
        {
            String name = attachment.getName();
            String mime = URLConnection.guessContentTypeFromName(name);
            Thing file = ThingService.getInstance().create(null, name, ATTACHMENT, comment.getID());
            file.getProperties().put("mimeType", mime == null ? "application/octet-stream" : mime);
            file.getProperties().put("contentLength", Long.valueOf(content.length));
            file.getProperties().put("content", content);
            file.setModified(author);
        }
        COMMENTED_TASKS.add(task.getDbID());
        return comment;
    }

    /** The comments of the tasks, newest first. */
    public static List<Thing> comments(List<Thing> tasks)
    {
        List<Thing> comments = new ArrayList<Thing>();
        for (Thing task : tasks)
        {
            comments.addAll(children(task, COMMENT));
        }
        comments.sort((a, b) -> b.getDbID().compareTo(a.getDbID()));
        return comments;
    }

    /** The attachments of the comments of the tasks, newest first. */
    public static List<Thing> attachments(List<Thing> tasks)
    {
        List<Thing> attachments = new ArrayList<Thing>();
        for (Thing comment : comments(tasks))
        {
            attachments.addAll(children(comment, ATTACHMENT));
        }
        attachments.sort((a, b) -> b.getDbID().compareTo(a.getDbID()));
        return attachments;
    }

    /** The children of a thing with that xtype, by database id. */
    public static List<Thing> children(Thing parent, String xtype)
    {
        List<Thing> list = new ArrayList<Thing>();
        for (Thing child : ThingService.getInstance().children(parent.getID()))
        {
            if (xtype.equals(child.getXType()))
            {
                list.add(child);
            }
        }
        return list;
    }

    /** Existing tasks that have comments, the one with the newest comment first. */
    public static List<Thing> commentedTasks()
    {
        List<Thing> tasks = new ArrayList<Thing>();
        for (Integer id : COMMENTED_TASKS)
        {
            IThingID thingID = ThingService.getInstance().getThingIDFromDbID(id.intValue());
            Thing task = thingID == null ? null : ThingService.getInstance().getThing(thingID);
            if (task != null && !children(task, COMMENT).isEmpty())
            {
                tasks.add(task);
            }
        }
        tasks.sort((a, b) -> newest(b).compareTo(newest(a)));
        return tasks;
    }

    /** The task behind a thing (read with the administrator's context), or null when it is not a task. */
    public static ITask taskInfo(Thing task)
    {
        try
        {
            return taskPolicy().getTask(ContextFactory.acquireAdminContext(), task.getID());
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    /** True when the context's user may do the task verb (e.g. "createcomment") on the task. */
    public static boolean canUser(IContext context, Thing task, String verb)
    {
        return taskPolicy().canUser(context, task.getID(), verb, null);
    }

    private static ITaskBizPolicy taskPolicy()
    {
        return (ITaskBizPolicy) ((IBizPolicyManager) PortalSystem.getBizPolicyProvider()).getBizPolicy("task");
    }

    private static Integer newest(Thing task)
    {
        Integer newest = 0;
        for (Thing comment : children(task, COMMENT))
        {
            newest = Math.max(newest, comment.getDbID());
        }
        return newest;
    }
}
