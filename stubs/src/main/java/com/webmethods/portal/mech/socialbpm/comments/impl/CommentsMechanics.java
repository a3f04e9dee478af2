// Stand-in for My webMethods Server's task comments mechanics over the CommentStore. Task id lists are
// comma-separated database ids; fromIndex/toIndex are 1-based and inclusive; startIndex/endIndex count tasks
// 0-based, end exclusive (0 or less = to the end); a per-task count of 0 or less means all comments.
// Tasks are ordered by their newest comment, comments newest first.
package com.webmethods.portal.mech.socialbpm.comments.impl;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.socialbpm.comments.ICommentsMechanics;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.dir.impl.DirPrincipal;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.socialbpm.comments.TaskAttachmentEntry;
import com.webmethods.portal.service.socialbpm.comments.TaskCommentEntry;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.service.task.ITaskSystem;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommentsMechanics implements ICommentsMechanics, IMechanics
{
    public List<TaskAttachmentEntry> getAllTaskAttachments(String taskIDs, int fromIndex, int toIndex)
    {
        List<TaskAttachmentEntry> result = new ArrayList<TaskAttachmentEntry>();
        for (Thing attachment : page(CommentStore.attachments(CommentStore.tasks(taskIDs)), fromIndex - 1, toIndex))
        {
            result.add(new TaskAttachmentEntry(String.valueOf(attachment.getDbID())));
        }
        return result;
    }

    public int getAllTaskAttachmentsCount(String taskIDs)
    {
        return CommentStore.attachments(CommentStore.tasks(taskIDs)).size();
    }

    public List<TaskCommentEntry> getTaskComments(String taskIDs, int fromIndex, int toIndex)
    {
        List<TaskCommentEntry> result = new ArrayList<TaskCommentEntry>();
        for (Thing comment : page(CommentStore.comments(CommentStore.tasks(taskIDs)), fromIndex - 1, toIndex))
        {
            result.add(entry(comment));
        }
        return result;
    }

    public int getTaskCommentsCount(String taskIDs)
    {
        return CommentStore.comments(CommentStore.tasks(taskIDs)).size();
    }

    /** Comments of the tasks the user is involved in: created, assigned (directly or through a group or role),
     *  accepted, worked on or commented. */
    public List<TaskCommentEntry> getTaskCommentsAll(IURI user, int numOfTasks, int numOfCommentsPerTask)
    {
        return getTaskCommentsAll(user, 0, numOfTasks, numOfCommentsPerTask);
    }

    public List<TaskCommentEntry> getTaskCommentsAll(IURI user, int startIndex, int endIndex, int numOfCommentsPerTask)
    {
        List<Thing> tasks = new ArrayList<Thing>();
        for (Thing task : CommentStore.commentedTasks())
        {
            if (involved(user, task))
            {
                tasks.add(task);
            }
        }
        return grouped(tasks, startIndex, endIndex, numOfCommentsPerTask);
    }

    public List<TaskCommentEntry> getTaskCommentsByProcessModelId(String processModelID, int startIndex, int endIndex,
        int numOfCommentsPerTask)
    {
        List<Thing> tasks = new ArrayList<Thing>();
        for (Thing task : CommentStore.commentedTasks())
        {
            ITask info = CommentStore.taskInfo(task);
            if (info != null && processModelID != null && processModelID.equals(info.getProcessModelID()))
            {
                tasks.add(task);
            }
        }
        return grouped(tasks, startIndex, endIndex, numOfCommentsPerTask);
    }

    /** Comments of the tasks of a task type (its task type id); who may see them is up to the caller. */
    public List<TaskCommentEntry> getTaskCommentsByTaskTypeId(IURI user, String taskTypeID, int numOfTasks,
        int numOfCommentsPerTask)
    {
        return getTaskCommentsByTaskTypeId(user, taskTypeID, 0, numOfTasks, numOfCommentsPerTask);
    }

    public List<TaskCommentEntry> getTaskCommentsByTaskTypeId(IURI user, String taskTypeID, int startIndex,
        int endIndex, int numOfCommentsPerTask)
    {
        List<Thing> tasks = new ArrayList<Thing>();
        for (Thing task : CommentStore.commentedTasks())
        {
            if (taskTypeID != null && taskTypeID.equals(taskTypeID(task)))
            {
                tasks.add(task);
            }
        }
        return grouped(tasks, startIndex, endIndex, numOfCommentsPerTask);
    }

    private static List<TaskCommentEntry> grouped(List<Thing> tasks, int startIndex, int endIndex, int perTask)
    {
        List<TaskCommentEntry> result = new ArrayList<TaskCommentEntry>();
        for (Thing task : page(tasks, startIndex, endIndex))
        {
            List<Thing> comments = CommentStore.comments(Collections.singletonList(task));
            for (Thing comment : perTask > 0 ? page(comments, 0, perTask) : comments)
            {
                result.add(entry(comment));
            }
        }
        return result;
    }

    /** Items from 0-based from up to end (exclusive; 0 or less = to the end). */
    private static <T> List<T> page(List<T> items, int from, int end)
    {
        int start = Math.min(Math.max(from, 0), items.size());
        int stop = end <= 0 ? items.size() : Math.max(start, Math.min(end, items.size()));
        return new ArrayList<T>(items.subList(start, stop));
    }

    private static TaskCommentEntry entry(Thing comment)
    {
        return new TaskCommentEntry(String.valueOf(comment.getDbID()), comment.getParent().getDbID());
    }

    private static String taskTypeID(Thing task)
    {
        ITask info = CommentStore.taskInfo(task);
        if (info == null || info.getTaskDefinitionURI() == null)
        {
            return null;
        }
        try
        {
            ITaskSystem taskSystem = (ITaskSystem) PortalSystem.getTaskProvider();
            return taskSystem.getTaskDefinitionService().getTaskDefinition(info.getTaskDefinitionURI()).getTaskTypeID();
        }
        catch (RuntimeException e)
        {
            return null;
        }
    }

    private static boolean involved(IURI user, Thing task)
    {
        Thing userThing = ThingService.getInstance().getThing(user);
        if (userThing == null)
        {
            return false;
        }
        for (Thing comment : CommentStore.children(task, CommentStore.COMMENT))
        {
            if (userThing.getID().toString().equals(comment.getProperties().get("author")))
            {
                return true;
            }
        }
        ITask info = CommentStore.taskInfo(task);
        if (info == null)
        {
            return false;
        }
        Set<Integer> principals = new HashSet<Integer>();
        principals.add(userThing.getDbID());
        for (int type : new int[] { DirectoryStore.GROUP, DirectoryStore.ROLE })
        {
            for (DirPrincipal p : DirectoryStore.getInstance().memberships(userThing.getID(), type))
            {
                principals.add(p.getDirectoryPrincipalID().getDbID());
            }
        }
        List<Object> related = new ArrayList<Object>();
        related.add(info.getCreatedBy());
        related.addAll(info.getAssignedToList());
        related.addAll(info.getAcceptedByList());
        for (Object uri : related)
        {
            Thing t = uri instanceof IURI ? ThingService.getInstance().getThing((IURI) uri) : null;
            if (t != null && principals.contains(t.getDbID()))
            {
                return true;
            }
        }
        return info.getContributedByList().contains(userThing.getDbID());
    }
}
