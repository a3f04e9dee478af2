/*
 * Turns a JSON array of task templates into TaskTemplateEntry objects, queues single tasks through
 * the portal task service, and fans a list of templates out to a thread pool. createTaskAndReport
 * returns at once. A background thread submits one GroupTaskExecutor per entry to a completion
 * service over a shared fixed pool. It then hands that service, the expected count, the pool and
 * the executionId to a GroupTaskResult running on its own thread.
 */
package com.zallador.sbpm.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.groupTask.GroupTaskExecutorResult;
import com.zallador.sbpm.model.groupTask.TaskTemplateEntry;
import com.zallador.sbpm.providers.impl.ProviderHelper;
import com.webmethods.caf.faces.data.task.ITaskInfo;
import com.webmethods.caf.faces.data.task.ITaskServiceProvider;
import com.webmethods.caf.faces.data.task.impl.TaskData;
import com.webmethods.caf.faces.data.task.impl.TaskInfo;
import com.webmethods.caf.faces.data.task.impl.TaskServiceProviderFactory;
import com.webmethods.portal.bizPolicy.IContextProvider;
import com.webmethods.portal.service.task.ITaskData;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.util.Debug;

import java.util.List;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GroupTaskUtil {

  /**
   * Jackson maps the whole JSON array in one call, and any exception raised while parsing is
   * rethrown wrapped in SbpmException.
   */
  public static TaskTemplateEntry[] convertTaskInfoJSONToDAO(String groupTaskInfoJSON)
      throws SbpmException {
    try {
      ObjectMapper mapper = new ObjectMapper();

      return mapper.readValue(groupTaskInfoJSON, TaskTemplateEntry[].class);
    } catch (Exception e) {
      throw new SbpmException(e);
    }
  }

  /**
   * The portal context is set for userID first, so the provider fetched next acts as that user.
   * The return value is whatever the provider's queueNewTask gives back for the new task.
   */
  public static String queueNewTask(TaskTemplateEntry parentTaskEntry, String userID)
      throws Exception {
    // Set the user context and get the task service provider
    ((IContextProvider) PortalSystem.getContextProvider())
        .setCurrentContext(ProviderHelper.getCurrentContext(userID));
    ITaskServiceProvider taskServiceProvider = TaskServiceProviderFactory.getTaskServiceProvider();
    ITaskInfo ptaskInfo = new TaskInfo();
    TaskData data = new TaskData();

    // Fill up the task info bean

    ptaskInfo.setName(parentTaskEntry.getName());
    ptaskInfo.setDescription(parentTaskEntry.getDescription());
    ptaskInfo.setAssignedToList(parentTaskEntry.getAssignTo());
    ptaskInfo.setExpireDate(parentTaskEntry.getExpireDate());
    int pTaskPriority = parentTaskEntry.getPriority();

    // Numeric priority maps to a label, for example 2 becomes "High". A value outside 1 to 4, such
    // as 0 or 5, matches no case, so setPriority is never called and TaskInfo keeps its own
    // default.
    switch (pTaskPriority) {
      case 4:
        ptaskInfo.setPriority("Low");
        break;
      case 3:
        ptaskInfo.setPriority("Medium");
        break;
      case 2:
        ptaskInfo.setPriority("High");
        break;
      case 1:
        ptaskInfo.setPriority("Critical");
        break;

    }

    // Immediate templates start as "active", all others as "new".
    if (parentTaskEntry.isQueueTaskImmediate()) {
      ptaskInfo.setStatus("active");
    } else {
      ptaskInfo.setStatus("new");
    }

    // Create the task

    return taskServiceProvider.queueNewTask(parentTaskEntry.getTaskTypeId(), ptaskInfo,
        (ITaskData) data);

  }

  /**
   * Parses exactly as convertTaskInfoJSONToDAO does, with the same SbpmException wrapping.
   */
  public static TaskTemplateEntry[] getTemplateItems(String taskInfo) throws SbpmException {
    try {
      ObjectMapper mapper = new ObjectMapper();

      return mapper.readValue(taskInfo, TaskTemplateEntry[].class);
    } catch (Exception e) {
      throw new SbpmException(e);
    }
  }

  public static void createTaskAndReport(List<TaskTemplateEntry> taskList, final String parentId,
      final String user, final String executionId, Boolean isSequential) {

    // Pool size is capped at 5 and never below 1, because a fixed pool rejects zero threads. For
    // example, 12 entries give 5 threads, 3 entries give 3, and an empty list gives 1.
    int numThreads = taskList.size() > 5 ? 5 : Math.max(1, taskList.size());
    // A null isSequential is treated as false; true forces one worker, so tasks are created one
    // after another.
    if (isSequential != null && isSequential) {
      numThreads = 1;
    }
    final ExecutorService executor = Executors.newFixedThreadPool(numThreads);

    Debug.debug("Started creating " + taskList.size() + " tasks for task Id - " + parentId);

    // Submission runs on its own thread, so the caller does not wait for any task to be created.
    Thread startExecution = new Thread(new Runnable() {

      @Override
      public void run() {
        CompletionService<GroupTaskExecutorResult> compService =
            new ExecutorCompletionService<>(executor);
        // taskList is read here on the submitting thread after createTaskAndReport has returned.
        for (TaskTemplateEntry eachTask : taskList) {
          GroupTaskExecutor eachExecutetask = new GroupTaskExecutor(eachTask, parentId, user);
          compService.submit(eachExecutetask);
          try {
            // A 100 ms pause follows each submission, so 20 entries take about two seconds to
            // submit. An interrupt is only printed, and the loop carries on.
            Thread.sleep(100);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
        }

        // Built only after every entry has been submitted, so the count it receives equals the
        // number of futures in compService.
        GroupTaskResult result =
            new GroupTaskResult(compService, taskList.size(), executor, executionId);
        Thread t = new Thread(result);
        t.start();
      }
    });
    startExecution.start();

  }

}
