package com.zallador.sbpm.task;

import com.zallador.sbpm.BundleHost;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.model.TaskList;
import com.zallador.sbpm.model.TaskSearchQueryHolder;
import com.zallador.sbpm.providers.impl.ProviderHelper;
import com.zallador.sbpm.providers.impl.TaskListProvider;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.task.impl.TaskEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Data for the task job tests: users, task types and tasks in the host's task engine. */
final class TaskFixture
{
    /**
     * Holds only static helpers and is never instantiated.
     */
    private TaskFixture()
    {
    }

    /** Starts the bundle and adds the users (first name = the name, last name "Test") when missing. */
    static void start(String... users) throws Exception
    {
        BundleHost.start();
        DirectoryStore directory = DirectoryStore.getInstance();
        for (String user : users)
        {
            // Skips users already in the directory, so calling start again with the same name does
            // not add that user twice.
            if (directory.findUser(user) == null)
            {
                directory.addUser(directory.systemDirectory(), user, user, "Test", user + "@example.com");
            }
        }
    }

    /** Adds a task type (display name = id + " type"), its inbox named id + " inbox". */
    static void taskType(String id, Map<String, Object> options)
    {
        // Tests assert the display name built here, e.g. "INBOX_T1 type". The options may be null.
        TaskEngine.getInstance().addTaskType(id, id + " type", "app", id + " inbox", options);
    }

    /** Creates a task through the task business policy the bundle uses; key/value pairs are task fields. */
    static int task(String creator, String taskTypeID, Object... fields) throws Exception
    {
        Map<String, Object> properties = new HashMap<String, Object>();
        // fields must alternate name and value. An odd count makes fields[i + 1] throw
        // ArrayIndexOutOfBoundsException, and a name that is not a String throws
        // ClassCastException.
        for (int i = 0; i < fields.length; i += 2)
        {
            properties.put((String) fields[i], fields[i + 1]);
        }
        // The context is the creator's, so the creator need not be one of the assignees.
        IThingID task = (IThingID) ProviderHelper.getTaskBizPolicy().createTask(ContextFactory.acquireContext(creator),
            ProviderHelper.getTaskDefinitionURI(taskTypeID), properties);
        // This is the id that Task.getId reports in lists, so tests can compare the two.
        return task.getDbID();
    }

    /** The user's inbox (active tasks, or all with showNonActive), sorted by task id ascending, one page of 100. */
    static TaskList inbox(String user, boolean showNonActive) throws Exception
    {
        TaskSearchQueryHolder holder = new TaskSearchQueryHolder();
        holder.setSearchInbox(true);
        holder.setPageNum(1);
        // Only one page is fetched, so a user with more than 100 matching tasks gets only the
        // first 100.
        holder.setPageSize(100);
        holder.setPageCountReq(true);
        holder.setSortField("taskID");
        holder.setSortAscending(true);
        holder.setShowNonActiveTasks(showNonActive);
        return new TaskListProvider().listTasksPaged(user, holder);
    }

    /** The ids of the tasks of a list, in order. */
    static List<Integer> ids(TaskList list)
    {
        List<Integer> ids = new ArrayList<Integer>();
        // A list with no tasks may carry null instead of an empty list; both give an empty result.
        if (list.getTasks() != null)
        {
            for (Task task : list.getTasks())
            {
                ids.add(task.getId());
            }
        }
        return ids;
    }

    /** The task with this id in a list, or null. */
    static Task find(TaskList list, int id)
    {
        // Null tasks are treated as no tasks. The first task with the id wins.
        for (Task task : list.getTasks() == null ? new ArrayList<Task>() : list.getTasks())
        {
            if (task.getId() == id)
            {
                return task;
            }
        }
        return null;
    }
}
