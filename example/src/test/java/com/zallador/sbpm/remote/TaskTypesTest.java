/*
 * Registers task types directly in TaskEngine during setUp and checks how TaskTypeProvider reports
 * them: their definitions and allowed collaboration tasks, their indexed business-data fields, and
 * the view-data right that guards those fields. TT6ORDER carries display and hpstra index tables
 * and allows TT6REVIEW as a collaboration task. TT6REVIEW has no options, and TT6NODATA names a
 * task data class that cannot be loaded. Two tests add state of their own (a TT6SECRET type with
 * an access entry, and a created task). describe flattens fields to name|display name|type strings
 * and asserts that each one is indexed.
 */
package com.zallador.sbpm.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zallador.sbpm.BundleHost;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.model.TaskBusinessDataField;
import com.zallador.sbpm.model.TaskType;
import com.zallador.sbpm.providers.impl.ProviderHelper;
import com.zallador.sbpm.providers.impl.TaskTypeProvider;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.service.meta2.dbo.DisplayField;
import com.webmethods.portal.service.meta2.dbo.DisplayIndexTable;
import com.webmethods.portal.service.meta2.dbo.HpstraIndexTable;
import com.webmethods.portal.service.task.impl.TaskDefinitionView;
import com.webmethods.portal.service.task.impl.TaskEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 12: task types, their indexed business-data fields and the collaboration tasks they allow. */
class TaskTypesTest
{
    private static final String USER = "tt6user";
    /**
     * Kept so that a test can create a task from this type's URI.
     */
    private static TaskDefinitionView orders;

    @BeforeAll
    static void setUp() throws Exception
    {
        BundleHost.start();
        Remote.user(USER);
        Map<String, Object> options = new HashMap<String, Object>();
        // "description" becomes the reported task type name ("Order approval"), while TT6REVIEW,
        // which has no description, reports "ReviewTask".
        options.put("description", "Order approval");
        options.put("taskDescription", "Approve an order");
        options.put("collaborationEnabled", true);
        // TT6REVIEW is registered only after TT6ORDER names it, so the collaboration task's
        // details are looked up when the provider is asked, not at registration.
        options.put("collaborationTasks", Arrays.asList("TT6REVIEW"));
        // A queue task portlet URI is what makes isTaskStartPortletDefined true.
        options.put("queueTaskPortletURIs", new String[] { "/portlet/tt6app___startorder" });
        options.put("displayIndexTable", new DisplayIndexTable(Arrays.asList(
            new DisplayField("amount", "Amount", "java.lang.Double"), new DisplayField("customer", "Customer", "java.lang.String"))));
        // The hpstra fields are used only when this flag is on and the user's isHpstraEnabled
        // preference is also "true".
        options.put("hpstraEnabled", true);
        options.put("hpstraIndexTable", new HpstraIndexTable(Arrays.asList("region")));
        orders = TaskEngine.getInstance().addTaskType("TT6ORDER", "OrderTask", "tt6app", "OrderClient", options);
        TaskEngine.getInstance().addTaskType("TT6REVIEW", "ReviewTask", "tt6app", "ReviewClient", null);
        Map<String, Object> noData = new HashMap<String, Object>();
        // No class by this name exists, so the display table below must yield no fields.
        noData.put("taskDataImplClass", "com.example.tt6.MissingData");
        noData.put("displayIndexTable", new DisplayIndexTable(Arrays.asList(new DisplayField("x", "X", "java.lang.String"))));
        TaskEngine.getInstance().addTaskType("TT6NODATA", "NoDataTask", "tt6app", "NoDataClient", noData);
    }

    @Test
    void allTaskTypesAreListedWithTheirDefinitions() throws Exception
    {
        TaskTypeProvider provider = new TaskTypeProvider();
        Map<String, TaskType> byId = new HashMap<String, TaskType>();
        for (TaskType type : provider.getAllTaskTypes().getTaskTypes())
        {
            byId.put(type.getTaskTypeID(), type);
        }
        // Both provider calls see every task type in the engine, including any that other tests
        // added, so only their sizes are compared.
        assertEquals(byId.size(), provider.getTaskTypeList().size());

        TaskType order = byId.get("TT6ORDER");
        assertEquals("Order approval", order.getTaskTypeName());
        assertEquals("tt6app", order.getTaskAppName());
        // Built from the app and client names: "/portlet/" + "tt6app" + "___" + "OrderClient" +
        // "view".
        assertEquals("/portlet/tt6app___OrderClientview", order.getTaskViewPortletName());
        assertEquals("Approve an order", order.getDescription());
        assertTrue(order.isTaskStartPortletDefined());
        assertTrue(order.isCollaborationEnabled());
        assertEquals(1, order.getAllowedCollaborationTasks().length);
        assertEquals("TT6REVIEW", order.getAllowedCollaborationTasks()[0].getTaskTypeID());
        // An allowed collaboration task carries the client name as its task type name, not the
        // reported name.
        assertEquals("ReviewClient", order.getAllowedCollaborationTasks()[0].getTaskTypeName());

        TaskType review = byId.get("TT6REVIEW");
        assertEquals("ReviewTask", review.getTaskTypeName());
        assertFalse(review.isTaskStartPortletDefined());
        // With no collaboration tasks the array is empty, not null.
        assertEquals(0, review.getAllowedCollaborationTasks().length);
    }

    @Test
    void indexedFieldsComeFromTheDisplayTableUnlessHpstraIsOnForTheTaskTypeAndTheConsole() throws Exception
    {
        TaskTypeProvider provider = new TaskTypeProvider();
        // USER has no isHpstraEnabled preference, so both methods return the display-table fields
        // in their order.
        assertEquals(Arrays.asList("amount|Amount|java.lang.Double", "customer|Customer|java.lang.String"),
            describe(provider.getIndexedFieldnames(USER, "TT6ORDER")));
        assertEquals(Arrays.asList("amount|Amount|java.lang.Double", "customer|Customer|java.lang.String"),
            describe(provider.getIndexedFieldnamesFromIS(USER, "TT6ORDER")));

        String hpstraUser = Remote.user("tt6hpstra");
        Remote.pref(hpstraUser, "isHpstraEnabled", "true");
        // An hpstra field has no display name or type of its own: "region" is reported as its own
        // display name with type null.
        assertEquals(Collections.singletonList("region|region|null"), describe(provider.getIndexedFieldnames(hpstraUser, "TT6ORDER")));
    }

    @Test
    void noFieldsWhenTheTaskDataClassCannotBeLoaded() throws Exception
    {
        // An unloadable task data class yields an empty list rather than an exception.
        assertTrue(new TaskTypeProvider().getIndexedFieldnames(USER, "TT6NODATA").isEmpty());
    }

    @Test
    void onlyUsersWithViewDataRightOnTheTaskTypeSeeItsFields() throws Exception
    {
        Map<String, Object> options = new HashMap<String, Object>();
        options.put("displayIndexTable", new DisplayIndexTable(Arrays.asList(new DisplayField("salary", "Salary", "java.lang.Long"))));
        TaskDefinitionView secret = TaskEngine.getInstance().addTaskType("TT6SECRET", "SecretTask", "tt6app", "SecretClient", options);
        String outsider = Remote.user("tt6outsider");
        // Only USER gets an access entry on TT6SECRET; the outsider has none and is refused with
        // the message below.
        ProviderHelper.setAccessPermission(ContextFactory.acquireAdminContext(), secret.getURI(), USER, false, 1, 0, 0, 0, 0);

        assertEquals(Collections.singletonList("salary|Salary|java.lang.Long"), describe(new TaskTypeProvider().getIndexedFieldnames(USER, "TT6SECRET")));
        BCLocalizedException e = assertThrows(BCLocalizedException.class,
            () -> new TaskTypeProvider().getIndexedFieldnames(outsider, "TT6SECRET"));
        assertEquals("You are not allowed to view the business data of this task type.", e.getMessage());
    }

    @Test
    void allowedCollaborationTasksOfATaskComeFromItsTaskType() throws Exception
    {
        // The task is created as USER from TT6ORDER, and its database id in string form is the
        // task id the provider takes.
        String taskId = String.valueOf(TaskEngine.getInstance()
            .createTask(ContextFactory.acquireContext(USER), orders.getURI(), Collections.singletonMap("name", "Order 6")).getDbID());
        // The answer carries the task type's collaboration flag and allowed tasks.
        TaskType allowed = new TaskTypeProvider().getAllowedCollaborationTasks(USER, taskId);
        assertTrue(allowed.isCollaborationEnabled());
        assertEquals("TT6REVIEW", allowed.getAllowedCollaborationTasks()[0].getTaskTypeID());
        assertEquals("ReviewClient", allowed.getAllowedCollaborationTasks()[0].getTaskTypeName());

        BCLocalizedException e = assertThrows(BCLocalizedException.class,
            () -> new TaskTypeProvider().getAllowedCollaborationTasks(USER, null));
        assertEquals("A task id is required.", e.getMessage());
    }

    private static List<String> describe(List<TaskBusinessDataField> fields)
    {
        List<String> out = new ArrayList<String>();
        for (TaskBusinessDataField field : fields)
        {
            // Every field returned by either method must be marked indexed.
            assertTrue(field.isIndexed());
            out.add(field.getFieldName() + "|" + field.getDisplayFieldName() + "|" + field.getType());
        }
        return out;
    }
}
