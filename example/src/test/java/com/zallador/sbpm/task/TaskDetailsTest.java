/*
 * Checks TaskDetailsProvider. Reading a task shows its fields and display names. An update changes
 * only the fields it sets, raises the version and parses the date strings into the engine's stored
 * dates, which the tests read back from TaskEngine directly. An unknown id gives the same
 * not-found message for both reading and updating. The attachment listing of a parent task
 * collects the attachments of its collaboration subtasks in order.
 */
package com.zallador.sbpm.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.model.TaskQueueDao;
import com.zallador.sbpm.model.activitystream.TaskAttachment;
import com.zallador.sbpm.providers.impl.ProviderHelper;
import com.zallador.sbpm.providers.impl.TaskDetailsProvider;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.portal.service.task.impl.TaskEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 4: task details, update and the attachments of a task's collaboration subtasks. */
class TaskDetailsTest
{
    private static final TaskDetailsProvider DETAILS = new TaskDetailsProvider();

    @BeforeAll
    static void data() throws Exception
    {
        TaskFixture.start("det_ann", "det_bob");
        TaskFixture.taskType("DETAIL_T1", null);
    }

    @Test
    void detailsShowTheTaskAndAnUpdateChangesIt() throws Exception
    {
        // Fields are passed to the fixture as name/value pairs.
        String id = String.valueOf(TaskFixture.task("det_bob", "DETAIL_T1", "name", "Review", "description", "first",
            "assignedToList", Arrays.asList("det_ann"), "priority", 2, "customTaskID", "DET-1"));
        Task before = DETAILS.getTaskDetails("det_ann", id);
        assertEquals("Review", before.getName());
        assertEquals("first", before.getDescription());
        assertEquals(2, before.getPriority());
        assertEquals("det_bob", before.getCreatedBy());
        // The display form is the user's first and last name as TaskFixture created them.
        assertEquals("det_bob Test", before.getCreatedByDisplay());
        assertEquals("DETAIL_T1", before.getTaskTypeId());
        assertEquals(Arrays.asList("det_ann Test"), before.getAssignedToDisplayList());

        Task update = new Task();
        update.setName("Review again");
        update.setDescription("second");
        update.setPriority(1);
        update.setCustomTaskID("DET-2");
        // The same month/day/two-digit-year, 12-hour format as elsewhere; the result is checked
        // against the engine's stored date in the local calendar.
        update.setExpireDate("03/04/21 10:20:30 AM");
        DETAILS.updateTask("det_ann", id, update);

        Task after = DETAILS.getTaskDetails("det_ann", id);
        assertEquals("Review again", after.getName());
        assertEquals("second", after.getDescription());
        assertEquals(1, after.getPriority());
        assertEquals("DET-2", after.getCustomTaskID());
        // One update raises the version from 1 to 2 and records the updater.
        assertEquals(2, after.getVersionNumber());
        assertEquals("det_ann", after.getLastModifiedBy());
        Calendar expire = Calendar.getInstance();
        // The task is read from the engine rather than the provider so that the stored Date itself
        // is checked.
        expire.setTime(TaskEngine.getInstance().getTask(ProviderHelper.getURI(id)).getExpireDate());
        assertEquals(2021, expire.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, expire.get(Calendar.MONTH));
        assertEquals(10, expire.get(Calendar.HOUR_OF_DAY));

        Task afternoon = new Task();
        afternoon.setTaskScheduleDate("03/05/21 02:20:30 PM");
        DETAILS.updateTask("det_ann", id, afternoon);
        Calendar scheduled = Calendar.getInstance();
        scheduled.setTime(TaskEngine.getInstance().getTask(ProviderHelper.getURI(id)).getTaskScheduleDate());
        // "02:20:30 PM" must become hour 14, which shows that the AM/PM marker is honoured.
        assertEquals(14, scheduled.get(Calendar.HOUR_OF_DAY));
    }

    @Test
    void unsetFieldsStayAndAnEmptyDateClearsIt() throws Exception
    {
        String id = String.valueOf(TaskFixture.task("det_bob", "DETAIL_T1", "name", "Keep", "description", "kept",
            "priority", 3, "expireDate", System.currentTimeMillis()));
        Task update = new Task();
        // An empty string clears the date, while fields left null in the update keep their values,
        // as the checks below show.
        update.setExpireDate("");
        DETAILS.updateTask("det_bob", id, update);

        Task after = DETAILS.getTaskDetails("det_bob", id);
        assertEquals("Keep", after.getName());
        assertEquals("kept", after.getDescription());
        assertEquals(3, after.getPriority());
        assertNull(after.getExpireDate());
    }

    @Test
    void anUnknownTaskIsNotFound()
    {
        // Reading and updating an unknown id give the same message.
        SbpmException details = assertThrows(SbpmException.class, () -> DETAILS.getTaskDetails("det_ann", "no.such.task"));
        assertEquals("The task could not be found.", details.getMessage());
        SbpmException update = assertThrows(SbpmException.class, () -> DETAILS.updateTask("det_ann", "no.such.task", new Task()));
        assertEquals("The task could not be found.", update.getMessage());
    }

    @Test
    void attachmentsAreThoseOfTheCollaborationSubtasks() throws Exception
    {
        int parent = TaskFixture.task("det_bob", "DETAIL_T1", "name", "Parent", "assignedToList", Arrays.asList("det_ann"));
        int first = subtask(parent);
        int second = subtask(parent);
        // Attachments go onto the subtasks through the engine, which returns the id of each one.
        String a = TaskEngine.getInstance().addAttachment(first, "a.txt", "text/plain", "a".getBytes());
        String b = TaskEngine.getInstance().addAttachment(second, "b.txt", "text/plain", "b".getBytes());
        String c = TaskEngine.getInstance().addAttachment(second, "c.txt", "text/plain", "c".getBytes());
        // This attachment is on the parent itself and is expected not to be listed, since the
        // result is exactly a, b and c.
        TaskEngine.getInstance().addAttachment(parent, "parent.txt", "text/plain", "p".getBytes());

        TaskAttachment[] attachments = DETAILS.getTaskAttachments("det_ann", String.valueOf(parent), "true");
        assertNotNull(attachments);
        List<String> ids = new ArrayList<String>();
        for (TaskAttachment attachment : attachments)
        {
            ids.add(attachment.getId());
        }
        // The order is the first subtask's attachment, then the second subtask's attachments in
        // the order they were added.
        assertEquals(Arrays.asList(a, b, c), ids);
        // The content length is 1 because each attachment is one byte.
        assertEquals(Arrays.asList("b.txt", "text/plain", 1L),
            Arrays.asList(attachments[1].getFileName(), attachments[1].getContentType(), attachments[1].getContentLength()));
    }

    private static int subtask(int parent) throws Exception
    {
        TaskQueueDao input = new TaskQueueDao();
        input.setTaskTypeId("DETAIL_T1");
        input.setName("Sub of " + parent);
        input.setAssignTo(new String[] { "det_ann" });
        input.setQueueTaskImmediate(true);
        // Creates a collaboration subtask under the parent, queued at once, and parses the
        // returned id string.
        return Integer.parseInt(TaskUtil.createCollaborationTask("det_ann", input, parent));
    }
}
