package com.zallador.sbpm.comments;

import com.zallador.sbpm.model.SessionHelper;
import com.zallador.sbpm.model.TaskComment;
import com.zallador.sbpm.model.TaskCommentsBase;
import com.zallador.sbpm.model.UserPreferenceInput;
import com.zallador.sbpm.model.activitystream.CommentsCategory;
import com.zallador.sbpm.model.activitystream.CommentsContainer;
import com.zallador.sbpm.providers.impl.ProviderHelper;
import com.zallador.sbpm.providers.impl.UserPreferencesProvider;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.task.impl.TaskEngine;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;


/** Data setup shared by the comments and activity-stream tests: task types, tasks, preferences, the REST session. */
final class CommentsFixture
{
    private CommentsFixture()
    {
    }

    /**
     * The client name (id + " client") is what streams report as the type name; the plain name and
     * app form ECP's external item.
     */
    static void taskType(String id, String app)
    {
        TaskEngine.getInstance().addTaskType(id, id + " name", app, id + " client", new HashMap<String, Object>());
    }

    /** A task of the type created by the creator, assigned to the assignee, optionally in a process; its id. */
    static String task(String typeId, String creator, IThingID assignee, String processModelID)
    {
        // The single assignee is the user allowed to work on, comment on and see the task besides
        // its creator.
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("assignedToList", Collections.singletonList(assignee));
        if (processModelID != null)
        {
            fields.put("processModelID", processModelID);
        }
        // The database id is returned as a string; tests parse it back with Integer.parseInt where
        // an int is needed.
        return String.valueOf(TaskEngine.getInstance()
            .createTask(ContextFactory.acquireContext(creator), ThingService.getInstance().resolve(typeId), fields)
            .getDbID());
    }

    /** A preference of the 'sbpmPreferences' portlet, stored as the bundle stores a single value. */
    static void preference(String user, String name, String value) throws Exception
    {
        ProviderHelper.updateUserPreference(user, name, value, ProviderHelper.sbpPreferenceAlias);
    }

    /**
     * A preference set the way the console sets it (UserPreferencesProvider, values as String[]). The bundle keeps a
     * single value only for a preference the portlet declares with a default, as MWS portlets do; the stand-in's
     * portlet thing holds its defaults, so the default is declared there first.
     */
    static void consolePreference(String user, String name, String value, String portletDefault) throws Exception
    {
        // putIfAbsent keeps the first default declared for a name, so later calls with a different
        // default do not change it.
        ThingService.getInstance().getThing(ProviderHelper.lookupAlias(ProviderHelper.sbpPreferenceAlias))
            .getProperties().putIfAbsent(name, portletDefault);
        UserPreferenceInput input = new UserPreferenceInput();
        input.setPreferenceName(name);
        // The console sends each preference value as a one-element array.
        input.setPreferenceValue(new String[] { value });
        new UserPreferencesProvider().updatePreference(user, input);
    }

    static TaskComment comment(String taskId, String text)
    {
        TaskComment comment = new TaskComment();
        comment.setTaskId(taskId);
        comment.setText(text);
        return comment;
    }

    /** A task container as the console sends it: id, category, and "text" or "commentid" in its properties. */
    static CommentsContainer container(String taskId, String property, Object value)
    {
        CommentsContainer container = new CommentsContainer();
        container.setId(taskId);
        container.setCommentsCategory(CommentsCategory.task);
        // "text" carries the new comment's text for adds; "commentid" names the comment for
        // deletes.
        container.getAdditionalProperties().put(property, value);
        return container;
    }

    static List<String> texts(Collection<TaskComment> comments)
    {
        return comments.stream().map(TaskComment::getText).collect(Collectors.toList());
    }

    static List<String> commentTexts(CommentsContainer container)
    {
        return container.getComments().stream().map(c -> c.getText()).collect(Collectors.toList());
    }

    static List<String> ids(Collection<CommentsContainer> containers)
    {
        return containers.stream().map(CommentsContainer::getId).collect(Collectors.toList());
    }

    static List<String> taskIds(Collection<? extends TaskCommentsBase> groups)
    {
        return groups.stream().map(g -> String.valueOf(g.getTaskId())).collect(Collectors.toList());
    }

    static List<String> list(String... values)
    {
        return Arrays.asList(values);
    }

    static void endSession()
    {
        // Clearing the session after each test keeps one test's user from carrying into the next.
        SessionHelper.setUserSession(null);
    }
}
