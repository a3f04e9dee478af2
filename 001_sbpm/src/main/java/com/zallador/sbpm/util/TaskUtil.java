/*
 * Turns portal task records into Task objects, checks a user's rights on items, maps between user
 * names, DB ids and directory URIs, and creates child tasks under a parent task. copyTasks feeds
 * each search record through getTaskDetails. That method pulls principal display names, formatted
 * dates, definition data and an elapsed-time string through ProviderHelper and TaskHelper. Both
 * createCollaborationTask overloads build a property map and pass it to the task business policy
 * in the given user's context.
 */
package com.zallador.sbpm.util;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.IConstants;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.model.TaskQueueDao;
import com.zallador.sbpm.model.TaskType;
import com.zallador.sbpm.providers.impl.ProviderHelper;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.dir.IDirService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.service.task.ITaskDefinition;
import com.webmethods.portal.service.task.ITaskSearchRecord;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TaskUtil {

  /**
   * Copy the list of TaskSearchReocrd to the list of Task
   * 
   * @param tasks The list of the TaskSearchRecord to be copied
   * @param context context
   * @return Return the list of Task with the copied value.
   * @throws Exception Exception will be thrown when copying the task information
   */
  public static List<Task> copyTasks(List<ITaskSearchRecord> tasks, IContext context)
      throws Exception {
    List<Task> returnValue = new ArrayList<Task>(tasks.size());

    // Output order matches the input order, one Task per record.
    for (ITaskSearchRecord record : tasks) {
      ITask taskRecord = record.getTask();
      Task task = getTaskDetails(taskRecord, context);
      // Business data comes from the search record, not from the ITask, and is attached after the
      // other fields are copied.
      task.setTaskData(record.getBusinessData());
      returnValue.add(task);
    }

    return returnValue;
  }

  /**
   * Get the details of the task in the format of Task
   */
  public static Task getTaskDetails(ITask task, IContext context)
      throws PortalException, Exception {

    // Most fields are copied as they are. Principals are stored both as names and as display
    // names, and dates are formatted for the given context. The task definition is fetched for the
    // type id, the TaskType and the gadget URIs.
    Task taskDetails = new Task();

    taskDetails.setAcceptedByList(
        ProviderHelper.convertThingToStringList(task.getAcceptedByList()));
    taskDetails.setAssignedToList(
        ProviderHelper.convertThingToStringList(task.getAssignedToList()));
    taskDetails.setAssignedToDisplayList(
        ProviderHelper.thingToDisplayNameList(task.getAssignedToList()));
    taskDetails.setCollaborationProcessID(task.getCollaborationProcessID());
    taskDetails.setCollaborationStepID(task.getCollaborationStepID());
    // Contributors are held as DB ids, so both lists go through the converters below, which skip
    // ids that do not resolve.
    taskDetails.setContributedByList(convertDBIdToName(task.getContributedByList()));
    taskDetails.setContributedByDisplayList(convertDBIdToDisplayName(task.getContributedByList()));
    taskDetails.setCreatedBy(TaskHelper.principalName(task.getCreatedBy()));

    taskDetails.setCreatedByDisplay(ProviderHelper.getUserDisplayName(task.getCreatedBy()));
    taskDetails.setCreatedDate(ProviderHelper.convertToDateFormat(task.getCreatedDate(), context));
    taskDetails.setCustomTaskID(task.getCustomTaskID());
    taskDetails.setDelegatedFromList(
        ProviderHelper.convertThingToStringList(task.getDelegatedFromList()));
    taskDetails.setDelegatedToList(
        ProviderHelper.convertThingToStringList(task.getDelegatedToList()));

    // The delegation list alternates delegator and delegate: entries at even indices go to the
    // "from" list and odd ones to the "to" list.
    List<String> delegationList = ProviderHelper.getDelegationList(task);

    // Even entries are delegators, odd entries are delegates
    List<String> delegatedFromDisplayList = new ArrayList<String>();
    List<String> delegatedToDisplayList = new ArrayList<String>();
    // For example, [a, b, c, d] gives from [a, c] and to [b, d], and [a, b, c] gives from [a, c]
    // and to [b]. With fewer than two entries neither display list is set.
    if (!delegationList.isEmpty() && delegationList.size() >= 2) {
      Integer i = 0;
      while (i < delegationList.size()) {
        if (i % 2 == 0) {
          delegatedFromDisplayList.add(delegationList.get(i));
        } else {
          delegatedToDisplayList.add(delegationList.get(i));
        }
        i++;
      }
      taskDetails.setDelegatedFromDisplayList(delegatedFromDisplayList);
      taskDetails.setDelegatedToDisplayList(delegatedToDisplayList);
    }

    taskDetails.setDescription(task.getDescription());
    taskDetails.setExpireDate(ProviderHelper.convertToDateFormat(task.getExpireDate(), context));
    taskDetails.setLastAcceptedBy(TaskHelper.principalName(task.getLastAcceptedBy()));
    taskDetails.setLastAcceptedByDisplay(ProviderHelper.getUserDisplayName(task.getLastAcceptedBy()));
    taskDetails
        .setLastAcceptedDate(ProviderHelper.convertToDateFormat(task.getLastAcceptedDate(), context));
    taskDetails.setLastModifiedBy(TaskHelper.principalName(task.getLastModifiedBy()));
    taskDetails
        .setLastModifiedByDisplay(ProviderHelper.getUserDisplayName(task.getLastModifiedBy()));
    taskDetails
        .setLastModifiedDate(ProviderHelper.convertToDateFormat(task.getLastModifiedDate(), context));
    taskDetails.setName(task.getName());
    taskDetails.setPriority(task.getPriority());
    taskDetails.setVersionNumber(task.getVersionNumber());

    // The URI is cast to ThingID to read its numeric DB id. A URI of another class would throw
    // ClassCastException here.
    ThingID taskThing = (ThingID) task.getURI();
    taskDetails.setId(taskThing.getDbID());

    taskDetails.setTaskDefinitionURI(task.getTaskDefinitionURI().toString());
    taskDetails.setStepIteration(task.getStepIteration());
    taskDetails.setStepIteration(task.getStepIteration());
    taskDetails.setStepID(task.getStepID());
    taskDetails.setStatus(TaskHelper.getStringStatus(task.getStatus()));
    taskDetails.setProcessModelVersion(task.getProcessModelVersion());
    taskDetails.setProcessModelID(task.getProcessModelID());
    taskDetails.setProcessIteration(task.getProcessIteration());
    taskDetails.setProcessInstanceID(task.getProcessInstanceID());

    taskDetails.setM_parentTaskID(task.getParentTaskID());
    // The type id is read from the task definition, not from the task itself.
    taskDetails.setTaskTypeId(
        TaskHelper.getTaskDefinitionService().getTaskDefinition(task.getTaskDefinitionURI())
            .getTaskTypeID());
    taskDetails.setTaskType(TaskUtil.getTaskType(task.getTaskDefinitionURI()));
    // Resolves the DB id behind this portlet alias, so the Task carries a link target for process
    // details.
    taskDetails.setProcessDetailsPortletAlias(ProviderHelper
        .getDBIDByAlias("webm.apps.mon.biz.process.instance.bpmdetail.info"));

    taskDetails.setChildTaskCount(task.getChildTaskCount());
    taskDetails.setChildTasks(task.hasChildTasks());

    taskDetails.setIsMandatory(task.getIsMandatory());

    taskDetails
        .setTaskScheduleDate(ProviderHelper.convertToDateFormat(task.getTaskScheduleDate(), context));

    String taskDetailGadgetURIs =
        TaskHelper.getTaskDefinitionService().getTaskDefinition(task.getTaskDefinitionURI())
            .getTaskDetailGadgetURIs();
    // Without gadget URIs on the definition, the Task keeps its own default value.
    if (taskDetailGadgetURIs != null) {
      taskDetails.setTaskDetailGadgetURI(taskDetailGadgetURIs);
    }
    // The elapsed time since creation is computed at the moment of conversion, so it changes with
    // each call.
    taskDetails.setDuration(getDuration(task.getCreatedDate()));

    return taskDetails;
  }

  /**
   * Splits the elapsed milliseconds greedily into days, hours, minutes and seconds, subtracting
   * each unit's share before the next. For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute
   * and 1 second. A creation date in the future gives negative values, and a null date throws
   * NullPointerException.
   */
  private static String getDuration(Date createdDate) throws PortalException {

    // Both calendars use UTC, though the millisecond difference does not depend on the zone.
    final Calendar createdDateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    createdDateTime.setTimeInMillis(createdDate.getTime());

    final List<TimeUnit> units = new ArrayList<TimeUnit>();
    units.add(TimeUnit.DAYS);
    units.add(TimeUnit.HOURS);
    units.add(TimeUnit.MINUTES);
    units.add(TimeUnit.SECONDS);

    final Calendar currentDateTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // LinkedHashMap keeps the unit order, so the string reads "{DAYS:1, HOURS:1, MINUTES:1,
    // SECONDS:1}" after "=" is replaced.
    final Map<TimeUnit, Long> result = new LinkedHashMap<TimeUnit, Long>();
    long differenceMilliSecond =
        currentDateTime.getTimeInMillis() - createdDateTime.getTimeInMillis();

    long diff;
    long diffInMilliesForUnit;
    for (TimeUnit unit : units) {
      diff = unit.convert(differenceMilliSecond, TimeUnit.MILLISECONDS);
      diffInMilliesForUnit = unit.toMillis(diff);
      differenceMilliSecond = differenceMilliSecond - diffInMilliesForUnit;
      result.put(unit, diff);
    }

    return result.toString().replace("=", ":");
  }

  private static TaskType getTaskType(IURI taskDefinitionURI) throws PortalException {
    // Builds a TaskType holding the display name, type id and application name of the task's
    // definition.
    ITaskDefinition taskDefinition = ProviderHelper.getTaskDefinition(taskDefinitionURI);
    TaskType taskTypeDTO = new TaskType();
    taskTypeDTO.setTaskTypeName(ProviderHelper.getTaskTypeDisplayName(taskDefinition));
    String taskTypeID = taskDefinition.getTaskTypeID();
    taskTypeDTO.setTaskTypeID(taskTypeID);
    String taskAppName = taskDefinition.getTaskApplicationName();
    taskTypeDTO.setTaskAppName(taskAppName);
    return taskTypeDTO;
  }

  /**
   * Verifies if user has privileges on a certain item.
   */
  public static boolean canUser(String userId, String itemId, String verb) throws PortalException {
    // Builds the user's context, resolves the item id to a URI and asks the task policy. Verb
    // strings such as TaskPrivileges.getVerb() values are passed as they are.
    IContext context = ProviderHelper.getCurrentContext(userId);
    IURI itemuri = ProviderHelper.getURI(itemId);
    ITaskBizPolicy taskPolicy = ProviderHelper.getTaskBizPolicy();
    return taskPolicy.canUser(context, itemuri, verb, null);
  }

  /**
   * Converts an array of local users to array of directroy system URIs.
   * 
   * @param list of local (PE) users
   * @return Array of directory system URIs.
   */
  public static String[] convertNameToDirectoryPrincipal(String[] list) throws PortalException {
    // Each local user name is looked up as a user in the system directory. The output has the same
    // length and order as the input.
    IDirService systemDir = ProviderHelper.getDirectorySystemService();

    String[] assignToDirURI = new String[list.length];

    for (int i = 0; i < list.length; i++) {
      IURI uri = systemDir.getDirQueryProvider().lookupByID(IConstants.TYPE_USER, list[i]).getDirectoryURI();
      assignToDirURI[i] = uri.toString();
    }
    return assignToDirURI;
  }

  public static boolean hasAccess(String userId, String itemId) throws PortalException {
    // The rights mask is read for the context's user and attributes.
    IContext context = ProviderHelper.getCurrentContext(userId);
    IThingID thingID = (IThingID) ProviderHelper.getURI(itemId);
    // Check only the lowest access right bit
    int rights = ProviderHelper.getAccessMechanics(thingID).getAccess(thingID, context.getUserID(),
        context.getAttributes(0));
    // Only bit 0 counts. For example, rights 6 (binary 110) gives false and 7 gives true.
    return ((rights & 0x1) == 1);
  }

  /**
   * Gets the list of user names corresponding to the given list of DB ids
   */
  public static List<String> convertDBIdToName(List<Integer> userDBIdList) throws Exception {
    // Ids with no URI, or whose principal lookup returns null, are skipped. The result can
    // therefore be shorter than the input, and indices need not line up.
    List<String> userNameList = new ArrayList<String>();
    for (Integer userDBId : userDBIdList) {
      IURI principalURI = ProviderHelper.getURI(userDBId.intValue());
      if (principalURI != null) {
        IDirPrincipal dirPrincipal =
            (IDirPrincipal) PortalSystem.getDirectoryProvider().lookup(principalURI);
        if (dirPrincipal != null) {
          userNameList.add(dirPrincipal.getName());
        }
      }
    }
    return userNameList;
  }

  /**
   * Gets the list of user display names corresponding to the given list of DB ids
   */
  public static List<String> convertDBIdToDisplayName(List<Integer> userDBIdList)
      throws Exception {
    // Only ids that resolve to a URI are passed on, and their display names come from one bulk
    // call.
    List<IURI> userURIs = new ArrayList<IURI>();
    for (Integer userDBId : userDBIdList) {
      IURI principalURI = ProviderHelper.getURI(userDBId.intValue());
      if (principalURI != null) {
        userURIs.add(principalURI);
      }
    }
    return ProviderHelper.thingToDisplayNameList(userURIs);
  }



  /**
   * This method is used by group task
   * 
   * @param input
   * @return Return the task ID of the task
   * @throws SbpmException
   */
  public static String createCollaborationTask(String userId, TaskQueueDao input)
      throws SbpmException {

    // Builds a property map and creates a task in the user's context. Name, description, expiry
    // and schedule date are set only when non-null, while priority is always set. Assignees are
    // rewritten in place in the array from getAssignTo as principal URIs. Status 0 is set only
    // when the task is not queued immediately; otherwise the policy's default status applies. The
    // parent id comes from input. Every failure is rethrown as SbpmException.
    IURI taskDefURI = null;
    IContext context = null;
    ITaskBizPolicy m_taskBizPolicy = null;
    IURI taskURI;
    // Try to initialize it
    try {
      taskDefURI = ProviderHelper.getTaskDefinitionURI(input.getTaskTypeId());
      context = ProviderHelper.getCurrentContext(userId);
      m_taskBizPolicy = ProviderHelper.getTaskBizPolicy();
      Map<String, Object> properties = new HashMap<String, Object>();

      String name = input.getName();
      String desc = input.getDescription();
      int priority = input.getPriority();

      Date expireDate = input.getExpireDate();
      String[] assignTo = input.getAssignTo();
      Date taskScheduleDate = input.getTaskScheduleDate();
      boolean queueTaskImmediate = input.isQueueTaskImmediate();
      boolean isMandatory = input.isIsMandatory();

      if (name != null) {
        properties.put("name", name);
      }
      if (desc != null) {
        properties.put("description", desc);
      }
      properties.put("priority", priority);
      if (expireDate != null) {
        properties.put("expireDate", expireDate);
      }
      if (assignTo != null && assignTo.length != 0) {
        for (int i = 0; i < assignTo.length; i++) {
          String assignToPrincipal = assignTo[i];
          // The assignee array is changed in place, so input now holds the resolved principal
          // strings.
          assignTo[i] = TaskHelper.lookupPrincipal(assignToPrincipal).toString();
        }
        properties.put("assignedToList", assignTo);
      }
      if (taskScheduleDate != null) {
        properties.put("taskScheduleDate", taskScheduleDate);
      }

      // if queueTaskImmediate is FALSE then status will be NEW=0
      if (!queueTaskImmediate) {
        properties.put("status", 0);
      }

      if (isMandatory) {
        properties.put("isMandatory", 1);
      }

      properties.put("parentTaskID", input.getParentTaskId());

      properties.put("isGrpTaskEnabled", Boolean.TRUE);

      taskURI = m_taskBizPolicy.createTask(context, taskDefURI, properties);

    } catch (PortalException e) {
      e.printStackTrace();
      // A PortalException is wrapped in a plain Throwable before going into SbpmException, unlike
      // the other two branches.
      throw new SbpmException(new Throwable(e));
    } catch (RuntimeException re) {
      re.printStackTrace();
      throw new SbpmException(re);
    } catch (Exception e) {
      e.printStackTrace();
      throw new SbpmException(e);
    }

    // The created task's URI is cast to IThingID, and its DB id is returned as a string.
    return ((IThingID) taskURI).getDbID().toString();
  }


  /**
   * Creates a child task of the given parent task; returns "failed" on any error.
   */
  public static String createCollaborationTask(String userId, TaskQueueDao input, int parentTaskID) {

    // Works like the overload above, but the task type id is trimmed and parentTaskID comes from
    // the argument. No exception escapes: errors are printed and the string "failed" is returned,
    // so callers must compare against it. A null task type id throws NullPointerException, which
    // is caught and yields "failed" too.
    IURI taskDefURI = null;
    IContext context = null;
    ITaskBizPolicy m_taskBizPolicy = null;

    // Try to initialize it
    try {
      taskDefURI = ProviderHelper.getTaskDefinitionURI(input.getTaskTypeId().trim());
      context = ProviderHelper.getCurrentContext(userId);
      m_taskBizPolicy = ProviderHelper.getTaskBizPolicy();
      Map<String, Object> properties = new HashMap<String, Object>();

      String name = input.getName();
      String desc = input.getDescription();
      int priority = input.getPriority();

      Date expireDate = input.getExpireDate();
      String[] assignTo = input.getAssignTo();
      Date taskScheduleDate = input.getTaskScheduleDate();
      boolean queueTaskImmediate = input.isQueueTaskImmediate();
      boolean isMandatory = input.isIsMandatory();

      if (name != null) {
        properties.put("name", name);
      }
      if (desc != null) {
        properties.put("description", desc);
      }
      properties.put("priority", priority);
      if (expireDate != null) {
        properties.put("expireDate", expireDate);
      }
      if (assignTo != null && assignTo.length != 0) {
        for (int i = 0; i < assignTo.length; i++) {
          String assignToPrincipal = assignTo[i];
          assignTo[i] = TaskHelper.lookupPrincipal(assignToPrincipal).toString();
        }
        properties.put("assignedToList", assignTo);
      }
      if (taskScheduleDate != null) {
        properties.put("taskScheduleDate", taskScheduleDate);
      }

      // if queueTaskImmediate is FALSE then status will be NEW=0
      if (!queueTaskImmediate) {
        properties.put("status", 0);
      }

      if (isMandatory) {
        properties.put("isMandatory", 1);
      }

      properties.put("parentTaskID", parentTaskID);

      properties.put("isGrpTaskEnabled", Boolean.TRUE);

      IURI taskURI = m_taskBizPolicy.createTask(context, taskDefURI, properties);

      // On success the DB id of the new task is returned from inside the try block.
      return ((IThingID) taskURI).getDbID().toString();

    } catch (PortalException e) {
      e.printStackTrace();
    } catch (RuntimeException re) {
      re.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Reached only after one of the catch blocks above has run.
    return "failed";

  }



}
