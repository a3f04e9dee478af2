/*
 * Turns the portal's task comments and attachments into this module's model objects for one user
 * at a time. The grouped listings fetch comment entries through a comments-mechanics helper and
 * drop entries on tasks where the user lacks the view-comment right. They then group the remaining
 * comments per task in insertion-ordered maps, adding task name, custom id and definition names
 * the first time each task appears. Attachment, paging and count methods join task ids into one
 * comma-separated string for the mechanics layer and turn a 1-based page into a 1-based inclusive
 * row range. Comment writes go through a comments list provider scoped to one task and check the
 * user's right first; update and delete also put the user's context in thread-local storage around
 * the call. Failures are mostly printed and rethrown as SbpmException, while localized exceptions
 * pass through unchanged.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.Activator;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.TaskAttachmentList;
import com.zallador.sbpm.model.TaskComment;
import com.zallador.sbpm.model.TaskCommentList;
import com.zallador.sbpm.model.TaskCommentsAll;
import com.zallador.sbpm.model.TaskCommentsAllList;
import com.zallador.sbpm.model.TaskCommentsByTaskTypeId;
import com.zallador.sbpm.model.TaskCommentsByTaskTypeList;
import com.zallador.sbpm.model.activitystream.Comment;
import com.zallador.sbpm.model.activitystream.CommentsContainer;
import com.zallador.sbpm.model.activitystream.TaskAttachment;
import com.zallador.sbpm.providers.ITaskCommentsProvider;
import com.zallador.sbpm.util.TaskPrivileges;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.caf.common.StringTools;
import com.webmethods.caf.faces.data.comments.ICommentEntry;
import com.webmethods.caf.faces.data.comments.impl.CommentEntry;
import com.webmethods.caf.faces.data.task.TaskCommentsListProvider;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.IBizPolicyManager;
import com.webmethods.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.webmethods.portal.mech.storage.IContentMechanics;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.socialbpm.comments.TaskAttachmentEntry;
import com.webmethods.portal.service.socialbpm.comments.TaskCommentEntry;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.service.task.ITaskDefinition;
import com.webmethods.portal.service.view.IView;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.osgi.framework.ServiceReference;

/**
 * Holds no fields: each call creates its own grouping maps and comment providers, so calls on one
 * instance share no state.
 */
public class TaskCommentsProvider implements ITaskCommentsProvider
{
  /*
   * (non-Javadoc)
   * @see com.zallador.sbpm.providers.ITaskCommentsProvider#getTaskCommentsAll
   * (java.lang.String, int, int)
   */
  @Override
  public TaskCommentsAllList getTaskCommentsAll(String userId, int numOfTasks,
      int numOfCommentsPerTask) throws SbpmException
  {
    // Keyed by task id so several entries of one task fold into a single group; the LinkedHashMap
    // keeps groups in the order each task is first met in the entry list.
    TaskCommentsAllList taskComments = new TaskCommentsAllList();
    Map<Integer, TaskCommentsAll> tempCommentsMap = new LinkedHashMap<Integer, TaskCommentsAll>();

    try
    {
      IURI userUri = ProviderHelper.getCurrentUserURI(userId);
      // The task limit and the per-task comment limit go unchanged to the mechanics query; this
      // method applies neither limit itself, it only filters and groups what comes back.
      List<TaskCommentEntry> taskCommentEntries = ProviderHelper.getCommentsMechanics()
          .getTaskCommentsAll(userUri, numOfTasks, numOfCommentsPerTask);

      for ( TaskCommentEntry commentEntry : taskCommentEntries )
      {
        int taskId = commentEntry.getTaskId();
        try
        {
          // The view-comment privilege is checked per entry, not per task, so a task with five
          // returned entries is checked five times.
          boolean privilegeExists = TaskUtil.canUser(userId, String.valueOf(taskId),
              TaskPrivileges.VIEW_COMMENT.getVerb());
          if ( !privilegeExists ) continue;
        }
        catch (PortalException pe)
        {
          // A failed privilege check counts as a denial: the entry is dropped and the listing goes
          // on instead of failing.
          continue;
        }

        // The entry's database id is turned into a URI and cast to IThingID; a URI of another kind
        // raises ClassCastException, which the RuntimeException branch below wraps.
        IThingID thingID = (IThingID) ProviderHelper.getURI(commentEntry.getDbId());
        TaskComment taskComment = new TaskComment(new CommentEntry(thingID), null, false);
        // The task id comes from the mechanics entry, so each comment carries the task it is
        // grouped under.
        taskComment.setTaskId(String.valueOf(taskId));

        // Returns the existing group for this task or builds a new one with task metadata; either
        // way taskComment has already been appended to it.
        TaskCommentsAll taskCommentsAll = getTaskCommentsAll(tempCommentsMap, taskId, userId, taskComment);

        // Putting an existing key again leaves its position in the LinkedHashMap unchanged, so
        // group order stays by first appearance.
        tempCommentsMap.put(taskId, taskCommentsAll);
      }
      // Groups are handed over as the map's values view in first-appearance order; with no visible
      // entries the collection is empty.
      taskComments.setTaskCommentsAll(tempCommentsMap.values());

      return taskComments;
    }
    catch (PortalException e)
    {
      e.printStackTrace();
      // The PortalException is first wrapped in a plain Throwable, so its cause sits one level
      // deeper than in the other branches.
      throw new SbpmException(new Throwable(e));
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
      throw new SbpmException(re);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
  }

  /**
   * Lookup-or-create step shared by both getTaskCommentsAll overloads. Task name, custom id, type
   * id and definition names are fetched only when a task id is first seen, so each distinct task
   * costs one set of lookups however many comments it has. Any failure while reading the
   * definition is rethrown as SbpmException and, because it escapes the caller's loop, ends the
   * whole listing.
   */
  private TaskCommentsAll getTaskCommentsAll( Map<Integer, TaskCommentsAll> tempCommentsMap, int taskId,
      String userId, TaskComment taskComment ) throws SbpmException, PortalException
  {
    TaskCommentsAll taskCommentsAll;
    if ( tempCommentsMap.containsKey(taskId) )
    {
      taskCommentsAll = tempCommentsMap.get(taskId);
    }
    else
    {
      taskCommentsAll = new TaskCommentsAll();
      taskCommentsAll.setTaskId(taskId);

      ITask taskInfo = ProviderHelper.getTaskInfo(String.valueOf(taskId), userId);
      // getTaskInfo may yield null; the name and custom id then stay unset, while the type id and
      // definition fields are still filled.
      if ( taskInfo != null )
      {
        taskCommentsAll.setTaskName(taskInfo.getName());
        taskCommentsAll.setCustomId(taskInfo.getCustomTaskID());

      }

      taskCommentsAll.setTaskTypeId(ProviderHelper.getTaskTypeIdForTask(
          String.valueOf(taskId), userId));
      try
      {
        // A null definition would throw at the next line; that lands in the catch below and is
        // wrapped like any other failure.
        ITaskDefinition taskDefinition = ProviderHelper.getTaskDefinitionFromTaskId(taskId,
            userId);
        taskCommentsAll.setTaskAppName(taskDefinition.getTaskApplicationName());
        taskCommentsAll.setTaskTypeName(taskDefinition.getTaskClientName());
      }
      catch (Exception e)
      {
        e.printStackTrace();
        throw new SbpmException(e);
      }
    }
    // Runs for new and existing groups alike, so within each task the comments keep the order of
    // the mechanics entries.
    taskCommentsAll.addTaskComment(taskComment);
    return taskCommentsAll;
  }

  /**
   * Same filtering and grouping as the overload above; only the query differs, taking a start and
   * end index, passed through unchanged, instead of a task count.
   */
  public TaskCommentsAllList getTaskCommentsAll(String userId, int startIndex,
      int endIndex, int numOfCommentsPerTask) throws SbpmException
  {
    TaskCommentsAllList taskComments = new TaskCommentsAllList();
    Map<Integer, TaskCommentsAll> tempCommentsMap = new LinkedHashMap<Integer, TaskCommentsAll>();
    try
    {
      IURI userUri = ProviderHelper.getCurrentUserURI(userId);

      List<TaskCommentEntry> taskCommentEntries = ProviderHelper.getCommentsMechanics()
          .getTaskCommentsAll(userUri, startIndex, endIndex, numOfCommentsPerTask);

      for ( TaskCommentEntry commentEntry : taskCommentEntries )
      {
        int taskId = commentEntry.getTaskId();
        try
        {
          boolean privilegeExists = TaskUtil.canUser(userId, String.valueOf(taskId),
              TaskPrivileges.VIEW_COMMENT.getVerb());
          if ( !privilegeExists ) continue;
        }
        catch (PortalException pe)
        {
          continue;
        }

        IThingID thingID = (IThingID) ProviderHelper.getURI(commentEntry.getDbId());
        TaskComment taskComment = new TaskComment(new CommentEntry(thingID), null, false);
        taskComment.setTaskId(String.valueOf(taskId));

        TaskCommentsAll taskCommentsAll = getTaskCommentsAll(tempCommentsMap, taskId, userId, taskComment);

        tempCommentsMap.put(taskId, taskCommentsAll);
      }
      taskComments.setTaskCommentsAll(tempCommentsMap.values());

      return taskComments;
    }
    catch (PortalException e)
    {
      e.printStackTrace();
      throw new SbpmException(new Throwable(e));
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
      throw new SbpmException(re);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
  }

  /**
   * Wraps the single id in a list so that paging, privilege filtering and the total count all come
   * from the list overload.
   */
  public TaskCommentList getTaskComments(String userId, int taskId, int pageNumber, int pageSize)
      throws SbpmException
  {
    List<Integer> taskIds = new ArrayList<Integer>();
    taskIds.add(taskId);
    return getTaskComments(userId, taskIds, pageNumber, pageSize);
  }

  public TaskCommentList getTaskCommentsByTaskId(String taskId) throws SbpmException
  {
    List<Integer> taskIds = new ArrayList<Integer>();
    // Integer.valueOf runs outside any try block, so a non-numeric taskId escapes as an unwrapped
    // NumberFormatException.
    taskIds.add(Integer.valueOf(taskId));
    return getTaskCommentsByTaskId(taskIds);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.zallador.sbpm.providers.ITaskCommentsProvider#getCommentsByTaskTypeId
   * (java.lang.String, java.lang.String, int, int)
   */
  @Override
  public TaskCommentsByTaskTypeList getCommentsByTaskTypeId(String userId, String taskTypeId,
      int numOfTasks, int numOfCommentsPerTask) throws SbpmException
  {

    // Same per-entry filter and first-seen grouping as getTaskCommentsAll, but done inline, and
    // each group takes its type id from the argument instead of a per-task lookup.
    TaskCommentsByTaskTypeList taskComments = new TaskCommentsByTaskTypeList();
    Map<Integer, TaskCommentsByTaskTypeId> tempCommentsMap = new LinkedHashMap<Integer, TaskCommentsByTaskTypeId>();

    try
    {
      IURI userUri = ProviderHelper.getCurrentUserURI(userId);

      List<TaskCommentEntry> taskCommentEntries = ProviderHelper.getCommentsMechanics()
          .getTaskCommentsByTaskTypeId(userUri, taskTypeId, numOfTasks, numOfCommentsPerTask);

      for ( TaskCommentEntry commentEntry : taskCommentEntries )
      {
        int taskId = commentEntry.getTaskId();
        try
        {
          boolean privilegeExists = TaskUtil.canUser(userId, String.valueOf(taskId),
              TaskPrivileges.VIEW_COMMENT.getVerb());
          if ( !privilegeExists ) continue;
        }
        catch (PortalException pe)
        {
          continue;
        }

        IThingID thingID = (IThingID) ProviderHelper.getURI(commentEntry.getDbId());
        // This overload passes userId as a fourth constructor argument; the start/end overload
        // below builds its comments without it.
        TaskComment taskComment = new TaskComment(new CommentEntry(thingID), null, false, userId);
        taskComment.setTaskId(String.valueOf(taskId));

        TaskCommentsByTaskTypeId taskCommentsByTaskTypeId;
        if ( tempCommentsMap.containsKey(taskId) )
        {
          taskCommentsByTaskTypeId = tempCommentsMap.get(taskId);
        }
        else
        {
          taskCommentsByTaskTypeId = new TaskCommentsByTaskTypeId();
          taskCommentsByTaskTypeId.setTaskId(taskId);
          // The type id is the argument, the same value the mechanics query received, so no
          // per-task type lookup is made.
          taskCommentsByTaskTypeId.setTaskTypeId(taskTypeId);

          ITask taskInfo = ProviderHelper.getTaskInfo(String.valueOf(taskId), userId);
          if ( taskInfo != null )
          {
            taskCommentsByTaskTypeId.setTaskName(taskInfo.getName());
            taskCommentsByTaskTypeId.setCustomId(taskInfo.getCustomTaskID());
          }

          try
          {
            ITaskDefinition taskDefinition = ProviderHelper.getTaskDefinitionFromTaskId(
                taskId, userId);
            taskCommentsByTaskTypeId.setTaskAppName(taskDefinition.getTaskApplicationName());
            taskCommentsByTaskTypeId.setTaskTypeName(taskDefinition.getTaskClientName());
          }
          catch (Exception e)
          {
            e.printStackTrace();
            // A definition failure ends the whole call, not just this task's group.
            throw new SbpmException(e);
          }

        }
        taskCommentsByTaskTypeId.addTaskComment(taskComment);

        // Re-putting an existing key keeps its original position, so groups stay in
        // first-appearance order.
        tempCommentsMap.put(taskId, taskCommentsByTaskTypeId);
      }
      taskComments.setTaskCommentsByTaskTypeId(tempCommentsMap.values());

      return taskComments;
    }
    catch (PortalException e)
    {
      e.printStackTrace();
      throw new SbpmException(new Throwable(e));
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
      throw new SbpmException(re);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
  }

  /**
   * Mirrors the overload above with a start and end index instead of a task count. Here a
   * PortalException is wrapped directly rather than through a Throwable, and with no separate
   * RuntimeException branch, runtime failures reach the generic catch.
   */
  public TaskCommentsByTaskTypeList getCommentsByTaskTypeId(String userId, String taskTypeId,
      int startIndex, int endIndex, int numOfCommentsPerTask) throws SbpmException
  {
    TaskCommentsByTaskTypeList taskComments = new TaskCommentsByTaskTypeList();
    Map<Integer, TaskCommentsByTaskTypeId> tempCommentsMap = new LinkedHashMap<Integer, TaskCommentsByTaskTypeId>();
    try
    {
      IURI userUri = ProviderHelper.getCurrentUserURI(userId);

      List<TaskCommentEntry> taskCommentEntries = ProviderHelper.getCommentsMechanics()
          .getTaskCommentsByTaskTypeId(userUri, taskTypeId, startIndex, endIndex,
              numOfCommentsPerTask);

      for ( TaskCommentEntry commentEntry : taskCommentEntries )
      {
        int taskId = commentEntry.getTaskId();
        try
        {
          boolean privilegeExists = TaskUtil.canUser(userId, String.valueOf(taskId),
              TaskPrivileges.VIEW_COMMENT.getVerb());
          if ( !privilegeExists ) continue;
        }
        catch (PortalException pe)
        {
          continue;
        }

        IThingID thingID = (IThingID) ProviderHelper.getURI(commentEntry.getDbId());
        TaskComment taskComment = new TaskComment(new CommentEntry(thingID), null, false);
        taskComment.setTaskId(String.valueOf(taskId));

        TaskCommentsByTaskTypeId taskCommentsByTaskTypeId;
        if ( tempCommentsMap.containsKey(taskId) )
        {
          taskCommentsByTaskTypeId = tempCommentsMap.get(taskId);
        }
        else
        {
          taskCommentsByTaskTypeId = new TaskCommentsByTaskTypeId();
          taskCommentsByTaskTypeId.setTaskId(taskId);
          taskCommentsByTaskTypeId.setTaskTypeId(taskTypeId);

          ITask taskInfo = ProviderHelper.getTaskInfo(String.valueOf(taskId), userId);
          if ( taskInfo != null )
          {
            taskCommentsByTaskTypeId.setTaskName(taskInfo.getName());
            taskCommentsByTaskTypeId.setCustomId(taskInfo.getCustomTaskID());
          }

          try
          {
            ITaskDefinition taskDefinition = ProviderHelper.getTaskDefinitionFromTaskId(
                taskId, userId);
            taskCommentsByTaskTypeId.setTaskAppName(taskDefinition.getTaskApplicationName());
            taskCommentsByTaskTypeId.setTaskTypeName(taskDefinition.getTaskClientName());
          }
          catch (Exception e)
          {
            e.printStackTrace();
            throw new SbpmException(e);
          }

        }
        taskCommentsByTaskTypeId.addTaskComment(taskComment);

        tempCommentsMap.put(taskId, taskCommentsByTaskTypeId);
      }
      taskComments.setTaskCommentsByTaskTypeId(tempCommentsMap.values());

      return taskComments;
    }
    catch (PortalException e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
  }

  /**
   * Posts taskComment's text to the task named by its task id. The create right is checked before
   * writing, and a denial raises a localized error that carries userId.
   */
  public void addCommentToTask(String userId, TaskComment taskComment)
      throws SbpmException, BCLocalizedException
  {
    try
    {
      // The provider is built for userId and scoped to one task through its container id; the
      // permission check and the write both use that scope.
      TaskCommentsListProvider provider = new TaskCommentsListProvider(userId);
      provider.setContainerID(taskComment.getTaskId());
      if ( !provider.canCreateComment() ) 
      	throw new BCLocalizedException("SBPAPII0031",ProviderHelper.getUserLocale(userId),new String[]{userId});
			
      provider.addComment(taskComment.getText(), false, null);
    }
    catch (BCLocalizedException e)
    {
      // Caught first and rethrown as is, so the localized denial is not rewrapped by the generic
      // Exception branch below.
      throw e;
    }		
    catch (PortalException e)
    {
    	// an FK_CONT_THING integrity violation is reported as a localized action error
      int errIndex = 0;
      int msgIndex = 0;
      msgIndex = e.getMessage().indexOf("FK_CONT_THING");
      errIndex = e.getMessage().indexOf("SQLIntegrityConstraintViolationException");
      
      // Both markers must appear after the first character: a message such as 'Wrapped:
      // SQLIntegrityConstraintViolationException ... FK_CONT_THING' gives errIndex 9 and a
      // positive msgIndex, so the localized action error is thrown. A marker that is missing or
      // sits at index 0 counts as no match.
      if (errIndex>0 && msgIndex>0)  
      {
        throw new BCLocalizedException("SBPAPIE0007_ACTION", ProviderHelper.getUserLocale(userId));
      }
      else
      {
	      // Any other PortalException is printed and wrapped in SbpmException through a Throwable.
	      e.printStackTrace();
	      throw new SbpmException(new Throwable(e));        
      }
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
      // Runtime failures reach the caller as a localized error naming the task id, not as an
      // SbpmException.
      throw new BCLocalizedException("SBPAPII0032", ProviderHelper.getUserLocale(userId),
      		new String[]{taskComment.getTaskId()});
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
  }

  /**
   * Deletes the comment whose id taskComment holds from its task, after the provider confirms
   * userId may delete that comment; otherwise a localized error naming userId is thrown.
   */
  public void deleteComment(String userId, TaskComment taskComment)
      throws SbpmException, BCLocalizedException
  {
    try
    {
      TaskCommentsListProvider provider = new TaskCommentsListProvider(userId);
      provider.setContainerID(taskComment.getTaskId());
      if ( provider.canDeleteComment(taskComment.getID()) )
      {
      	// The user's context sits in thread-local storage under this key only while the delete
      	// runs, so code on this thread that reads the key during the call sees userId's context.
      	ThreadUtil.putTLS("portal.contextFactory.currentContext", ProviderHelper.getCurrentContext(userId));
        try
        {
          provider.deleteComment(taskComment.getID());
        }
        finally
        {
          // Removed in finally so the context never outlives this call on the thread, even when
          // the delete throws.
          ThreadUtil.removeTLS("portal.contextFactory.currentContext");
        }
      }
      else
      {
      	throw new BCLocalizedException("SBPAPIE0015",ProviderHelper.getUserLocale(userId),new String[]{userId});
      }
    }
    catch (BCLocalizedException e)
    {
      throw e;
    }    
    catch (PortalException e)
    {
      e.printStackTrace();
      throw new SbpmException(new Throwable(e));
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
      throw new SbpmException(re);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
  }

  /**
   * Replaces an existing comment's text with taskComment's text, gated by the update right for
   * that comment id and using the same thread-local context handling as deleteComment.
   */
  public void updateComment(String userId, TaskComment taskComment)
      throws SbpmException, BCLocalizedException
  {
    try
    {
      TaskCommentsListProvider provider = new TaskCommentsListProvider(userId);
      provider.setContainerID(taskComment.getTaskId());
      if ( provider.canUpdateComment(taskComment.getID()) )
      {
        ThreadUtil.putTLS("portal.contextFactory.currentContext", ProviderHelper.getCurrentContext(userId));
        try
        {
          provider.updateComment(taskComment.getID(), taskComment.getText());
        }
        finally
        {
          ThreadUtil.removeTLS("portal.contextFactory.currentContext");
        }
      }
      else
      {
        throw new BCLocalizedException("SBPAPIE0014",ProviderHelper.getUserLocale(userId),new String[]{userId});
      }
    }
    catch (BCLocalizedException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      // With only this generic branch, PortalException and runtime failures are wrapped directly
      // into SbpmException.
      e.printStackTrace();
      throw new SbpmException(e);
    }
  }

  /**
   * A non-numeric taskId throws NumberFormatException before delegation, outside any wrapping.
   */
  public TaskAttachmentList getAllTaskAttachments(String taskId, int pageNumber, int pageSize)
      throws SbpmException
  {
    List<Integer> taskIdList = new ArrayList<Integer>();
    taskIdList.add(Integer.valueOf(taskId));
    return getAllTaskAttachments(taskIdList, pageNumber, pageSize);
  }

  /**
   * Returns the count as text from the list overload, which gives null only for an empty list, a
   * case that one parsed id never produces.
   */
  public String getAllTaskAttachmentsCount(String taskId) throws SbpmException
  {
    List<Integer> taskIds = new ArrayList<Integer>();
    taskIds.add(Integer.valueOf(taskId));
    return getAllTaskAttachmentsCount(taskIds);
  }

  /**
   * Deletes one attachment through the business policy that governs its content id, acting with
   * userID's context.
   */
  public void deleteTaskAttachments(String userID, String attachmentID) throws SbpmException
  {
    try
    {
      // An empty attachment id is refused before any portal call; the message text is read from a
      // ResourceBundle obtained as an OSGi service from the bundle context.
      if ( StringTools.isEmpty(attachmentID) )
      {
        ServiceReference reference = Activator.getContext().getServiceReference(
            ResourceBundle.class.getName());
        ResourceBundle bundle = (ResourceBundle) Activator.getContext().getService(reference);
        String error = bundle.getString("taskComments.attachmentsprovider.error");
        throw new SbpmException(error);
      }

      // Get current context
      IContext context = ProviderHelper.getCurrentContext(userID);

      // Get ID of the attachment
      IThingID contentId = (IThingID) ProviderHelper.getURI(attachmentID);

      // Get biz policy for the attachment
      IBizPolicyManager bizPolicyMgr = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
      // The policy is looked up by content id and cast to IBasicPolicy; a policy of another type
      // throws ClassCastException, which this method does not catch.
      IBasicPolicy basicPolicy = (IBasicPolicy) bizPolicyMgr.getBizPolicy(contentId);

      // Call delete on basic policy, passing in the context and attachment ID
      basicPolicy.delete(context, contentId);
    }
    catch (PortalException pe)
    {
      // Only PortalException is wrapped here; other failures pass through as thrown.
      pe.printStackTrace();
      throw new SbpmException(new Throwable(pe));
    }

  }

  /*
   * (non-Javadoc)
   * @see
   * com.zallador.sbpm.providers.ITaskCommentsProvider#getAllTaskAttachments
   * (java.util.List, int, int)
   */
  @Override
  public TaskAttachmentList getAllTaskAttachments(List<Integer> taskIds, int pageNumber,
      int pageSize) throws SbpmException
  {
    // Returns one page of attachments across all the given tasks, plus the total attachment count
    // for those tasks. No privilege check is made here.
    TaskAttachmentList attachmentList = new TaskAttachmentList();
    List<TaskAttachment> attachments = new ArrayList<TaskAttachment>();
    try
    {
      // Ids are joined into one comma-separated string for the mechanics query: [12, 7] builds
      // '12,7,' and the trailing comma is cut to give '12,7'.
      StringBuilder sb = new StringBuilder();
      for ( Integer taskId : taskIds )
      {
        sb.append(taskId).append(',');
      }
      String tids = "";
      // An empty id list returns the fresh list with neither attachments nor a count set.
      if ( sb.length() <= 0 ) return attachmentList;
      tids = sb.substring(0, sb.length() - 1);

      // Turns a 1-based page into a 1-based inclusive row range: pageNumber 3 with pageSize 10
      // gives rows 21 to 30. pageNumber 0 with pageSize 10 gives fromIndex -9, and pageSize 0 puts
      // toIndex below fromIndex; both return the empty list.
      int fromIndex = (pageNumber - 1) * pageSize + 1;
      int toIndex = fromIndex + pageSize - 1;
      if ( fromIndex < 0 || toIndex < fromIndex ) return attachmentList;

      List<TaskAttachmentEntry> taskAttachmentsEntries = ProviderHelper.getCommentsMechanics()
          .getAllTaskAttachments(tids, fromIndex, toIndex);
      for ( TaskAttachmentEntry attachmentEntry : taskAttachmentsEntries )
      {
        // Each entry's database id becomes a thing id whose content mechanics supply the view
        // holding the file properties and the download link.
        IThingID child = (IThingID) ProviderHelper.getURI(attachmentEntry.getDbId());
        IContentMechanics contentMechanics = ProviderHelper.getContentMechanics(child);
        IView thingView = contentMechanics.view(child);

        String attachmentId = child.toString();
        String fileName = (String) thingView.getProperty("name");
        Date lastModified = (Date) thingView.getProperty("lastModifiedDate");
        String contentType = (String) thingView.getProperty("mimeType");
        // Unboxes the stored Long; a missing contentLength throws NullPointerException, which the
        // RuntimeException branch wraps.
        long contentLength = (Long) thingView.getProperty("contentLength");

        String downloadLink = contentMechanics.getLink(child, "content");

        TaskAttachment attachment = new TaskAttachment();
        attachment.setId(attachmentId);
        attachment.setFileName(fileName);
        attachment.setContentType(contentType);
        attachment.setContentLength(contentLength);
        attachment.setDownloadLink(downloadLink);
        // Date.toString gives the JVM's default date text in the local time zone.
        attachment.setLastModifiedDate(lastModified.toString());

        attachments.add(attachment);
      }
    }
    catch (PortalException e)
    {
      e.printStackTrace();
      throw new SbpmException(new Throwable(e));
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
      throw new SbpmException(re);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }

    attachmentList.setTaskAttachments(attachments);
    // The count is a separate query over all the given tasks, not just this page, so 45
    // attachments with pageSize 10 still report 45. The empty-list case returned earlier, so the
    // count method does not return null here.
    attachmentList.setAttachmentCount(Integer.parseInt(getAllTaskAttachmentsCount(taskIds)));
    return attachmentList;
  }

  /**
   * Joins the ids as getAllTaskAttachments does and returns the mechanics count as text; an empty
   * list returns null.
   */
  public String getAllTaskAttachmentsCount(List<Integer> taskIds) throws SbpmException
  {
    String attachmentsCount = null;
    try
    {
      StringBuilder sb = new StringBuilder();
      for ( Integer taskId : taskIds )
      {
        sb.append(taskId).append(',');
      }
      String tids = "";
      if ( sb.length() <= 0 ) return attachmentsCount;
      tids = sb.substring(0, sb.length() - 1);

      attachmentsCount = String.valueOf(ProviderHelper.getCommentsMechanics()
          .getAllTaskAttachmentsCount(tids));
    }
    catch (PortalException e)
    {
      e.printStackTrace();
      throw new SbpmException(new Throwable(e));
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
      throw new SbpmException(re);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
    return attachmentsCount;
  }

  /* (non-Javadoc)
   * @see com.zallador.sbpm.providers.ITaskCommentsProvider#getTaskComments(java.lang.String, java.util.List, int, int)
   */
  @Override
  public TaskCommentList getTaskComments(String userId, List<Integer> taskIds, int pageNumber,
      int pageSize) throws SbpmException
  {
    // Pages comments across several tasks, keeping only tasks on which userId holds the
    // view-comment right.
    TaskCommentList taskComments = new TaskCommentList();
    List<Integer> privilegedTaskIds = new ArrayList<Integer>();
    try
    {
      // Filtering happens once per task id before the query, so denied tasks are missing both from
      // the page and from the total.
      for ( Integer taskId : taskIds )
      {
        try
        {
          boolean privilegeExists = TaskUtil.canUser(userId, String.valueOf(taskId),
              TaskPrivileges.VIEW_COMMENT.getVerb());
          if ( privilegeExists )
          {
            privilegedTaskIds.add(taskId);
          }
        }
        catch (PortalException pe)
        {
          // A failing privilege check drops that id after printing a line to standard output.
          System.out.println("<----- Eating User permission for Task");
        }
      }
      // With no visible task, the empty list returns before any range check or query.
      if ( privilegedTaskIds.isEmpty() ) return taskComments;

      StringBuilder sb = new StringBuilder();
      for ( Integer taskId : privilegedTaskIds )
      {
        sb.append(taskId).append(',');
      }
      String tids = "";
      if ( sb.length() <= 0 ) return taskComments;
      tids = sb.substring(0, sb.length() - 1);
      int fromIndex = (pageNumber - 1) * pageSize + 1;
      int toIndex = fromIndex + pageSize - 1;
      // Same page-to-row conversion as the attachments method (page 2, size 20 gives rows 21 to
      // 40), but an invalid range returns null here instead of an empty list, so callers must
      // handle null.
      if ( fromIndex < 0 || toIndex < fromIndex ) return null;

      List<TaskCommentEntry> taskCommentEntries = ProviderHelper.getCommentsMechanics()
          .getTaskComments(tids, fromIndex, toIndex);

      List<TaskComment> result = new ArrayList<TaskComment>();
      for ( TaskCommentEntry commentEntry : taskCommentEntries )
      {
        IThingID thingID = (IThingID) ProviderHelper.getURI(commentEntry.getDbId());
        TaskComment taskComment = new TaskComment(new CommentEntry(thingID), null, false, userId);
        taskComment.setTaskId(String.valueOf(commentEntry.getTaskId()));
        // With exactly one privileged task, every comment is labelled with that id; with several,
        // each keeps its entry's own task id.
        if ( privilegedTaskIds != null && privilegedTaskIds.size() == 1 )
          taskComment.setTaskId(privilegedTaskIds.get(0).toString());
        result.add(taskComment);
      }
      taskComments.setTaskComments(result);
      // The total counts all comments of the privileged tasks, not just the page, so callers can
      // work out the number of pages.
      taskComments.setTotalComments(Integer
          .parseInt(getTaskCommentsCount(privilegedTaskIds)));
      return taskComments;
    }
    catch (PortalException e)
    {
      e.printStackTrace();
      throw new SbpmException(new Throwable(e));
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
      throw new SbpmException(re);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
  }

  /**
   * Lists every comment of the given tasks in one call, with no paging and no privilege check,
   * through a provider built without a user.
   */
  public TaskCommentList getTaskCommentsByTaskId(List<Integer> taskIds) throws SbpmException
  {
    TaskCommentList taskComments = new TaskCommentList();
    StringBuilder sb = new StringBuilder();
    for ( Integer taskId : taskIds )
    {
      sb.append(taskId).append(',');
    }
    String tids = "";
    // An empty list returns the fresh result before any provider is created.
    if ( sb.length() > 0 ) tids = sb.substring(0, sb.length() - 1);
    else
      return taskComments;

    try
    {
      TaskCommentsListProvider provider = new TaskCommentsListProvider();
      // The joined id string, for example '12,7', becomes the provider's container id.
      provider.setContainerID(tids);
      ICommentEntry comments[] = provider.getCommentsList();

      List<TaskComment> result = new ArrayList<TaskComment>();
      if ( comments != null )
      {
        TaskComment taskComment;
        for ( int i = 0; i < comments.length; i++ )
        {
          taskComment = new TaskComment(comments[i], null, false);
          result.add(taskComment);
        }
      }
      taskComments.setTaskComments(result);
      // The total is counted over the full given list, since no ids were filtered out.
      taskComments.setTotalComments(Integer
          .parseInt(getTaskCommentsCount(taskIds)));
      return taskComments;
    }
    catch (PortalException e)
    {
      e.printStackTrace();
      throw new SbpmException(new Throwable(e));
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
      throw new SbpmException(re);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
  }

  /**
   * A non-numeric taskId throws NumberFormatException here, outside any wrapping.
   */
  public String getTaskCommentsCount(String taskId) throws SbpmException
  {
    List<Integer> taskIds = new ArrayList<Integer>();
    taskIds.add(Integer.valueOf(taskId));
    return getTaskCommentsCount(taskIds);
  }

  /**
   * Joins the ids as elsewhere and returns the mechanics comment count as text; an empty list
   * returns null. Callers in this class pass only non-empty lists, so their Integer.parseInt
   * always receives the mechanics count.
   */
  public String getTaskCommentsCount(List<Integer> taskIds) throws SbpmException
  {
    String commentsCount = null;
    try
    {
      StringBuilder sb = new StringBuilder();
      for ( Integer taskId : taskIds )
      {
        sb.append(taskId).append(',');
      }
      String tids = "";
      if ( sb.length() <= 0 ) return commentsCount;
      tids = sb.substring(0, sb.length() - 1);

      commentsCount = String.valueOf(ProviderHelper.getCommentsMechanics()
          .getTaskCommentsCount(tids));
    }
    catch (PortalException e)
    {
      e.printStackTrace();
      throw new SbpmException(new Throwable(e));
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
      throw new SbpmException(re);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
    return commentsCount;
  }

  /* (non-Javadoc)
   * @see com.zallador.sbpm.providers.ITaskCommentsProvider#getCommentsByTaskId(java.lang.String, int)
   */
  @Override
  public CommentsContainer getCommentsByTaskId(String taskId, int numOfComments)
      throws SbpmException
  {
    // Builds an activity-stream container with up to numOfComments of the task's comments, read
    // without a user and without a privilege check.
    CommentsContainer oCommentsContainer = new CommentsContainer();
    try
    {
      TaskCommentsListProvider provider = new TaskCommentsListProvider();
      //maps directly to Task Id
      provider.setContainerID(taskId);
      ICommentEntry comments[] = provider.getCommentsList();
      if ( comments != null )
      {
        Comment oComment;
        for ( int i = 0; i < comments.length; i++ )
        {
          oComment = new Comment(comments[i], false);
          oCommentsContainer.addComment(oComment);
          // Stops right after index numOfComments - 1, so numOfComments 3 adds indices 0, 1 and 2.
          // With 0 or a negative value the index never matches, so every comment is added.
          if( i == numOfComments - 1)
          {
            break;
          }
        }
      }
      return oCommentsContainer;
    }
    catch (PortalException e)
    {
      e.printStackTrace();
      throw new SbpmException(new Throwable(e));
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
      throw new SbpmException(re);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
  }

  /**
   * Same flow as the TaskComment overload, but the task id comes from the container id and the
   * text from its additional property 'text'; the denial error here carries no userId argument.
   */
  @Override
  public void addCommentToTask( String userId, CommentsContainer container )
      throws SbpmException, BCLocalizedException
  {
    try
    {
      TaskCommentsListProvider provider = new TaskCommentsListProvider(userId);
      //maps directly to Task Id
      provider.setContainerID(container.getId());
      if ( !provider.canCreateComment() ) 
        throw new BCLocalizedException("SBPAPII0031",ProviderHelper.getUserLocale(userId));
      
      // The 'text' property is cast to String; a non-string value raises ClassCastException, which
      // the RuntimeException branch reports as a localized error.
      provider.addComment((String) container.getAdditionalProperties().get("text"), false, null);
    }
    catch (BCLocalizedException e)
    {
      throw e;
    }    
    catch (PortalException e)
    {
      // an FK_CONT_THING integrity violation is reported as a localized action error
      int errIndex = 0;
      int msgIndex = 0;
      msgIndex = e.getMessage().indexOf("FK_CONT_THING");
      errIndex = e.getMessage().indexOf("SQLIntegrityConstraintViolationException");
      
      if (errIndex>0 && msgIndex>0)  
      {
        throw new BCLocalizedException("SBPAPIE0007_ACTION", ProviderHelper.getUserLocale(userId));
      }
      else
      {
        e.printStackTrace();
        throw new SbpmException(new Throwable(e));        
      }
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
      // The localized runtime error names the container id, which here is the task id.
      throw new BCLocalizedException("SBPAPII0032", ProviderHelper.getUserLocale(userId),
          new String[]{container.getId()});
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
  }

  /**
   * Deletes the comment whose id is stored under 'commentid' in the container's additional
   * properties, from the task named by the container id, after the delete-right check.
   */
  @Override
  public void deleteComment( String userId, CommentsContainer container )
      throws SbpmException, BCLocalizedException
  {
    try
    {
      TaskCommentsListProvider provider = new TaskCommentsListProvider(userId);
      //maps directly to Task Id
      provider.setContainerID(container.getId());
      if ( provider.canDeleteComment((String) container.getAdditionalProperties().get("commentid") )) 
      {
        // Same thread-local context handling as the TaskComment deleteComment: set before the call
        // and removed in finally.
        ThreadUtil.putTLS("portal.contextFactory.currentContext", ProviderHelper.getCurrentContext(userId));
        try
        {
          provider.deleteComment((String) container.getAdditionalProperties().get("commentid"));
        }
        finally
        {
          ThreadUtil.removeTLS("portal.contextFactory.currentContext");
        }
      }
      else
      {
        throw new BCLocalizedException("SBPAPIE0015",ProviderHelper.getUserLocale(userId),new String[]{userId});
      }
    }
    catch (BCLocalizedException e)
    {
        throw e;
    }    
    catch (PortalException e)
    {
      e.printStackTrace();
      throw new SbpmException(new Throwable(e));
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
      throw new SbpmException(re);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new SbpmException(e);
    }
    
  }
}
