/*
 * Exercises ProcessTaskInstanceProvider, whose instance calls return JSON strings parsed here with
 * Jackson, and whose task calls return model lists. Process instances live on an IntegrationServer
 * started once; their tasks are created in the local TaskEngine and tied to an instance through
 * the processInstanceID field. The fifth value given to addProcessInstance sets the order: I63,
 * I62 and I61 have 3000, 2000 and 1000, so newest-first lists run I63, I62, I61. I64 belongs to
 * PI6REF with I61 as its parent, so it shows only as a child or reference of I61. taskIds records
 * the created task ids in creation order, and the comment and attachment test relies on those
 * positions.
 */
package com.zallador.sbpm.remote;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.BundleHost;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.model.ProcessInstancesInput;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.model.TaskAttachmentList;
import com.zallador.sbpm.model.TaskComment;
import com.zallador.sbpm.model.TaskCommentList;
import com.zallador.sbpm.model.TaskList;
import com.zallador.sbpm.model.activitystream.TaskAttachment;
import com.zallador.sbpm.providers.impl.ProcessTaskInstanceProvider;
import com.zallador.sbpm.providers.impl.ProviderHelper;
import com.webmethods.caf.faces.data.task.TaskCommentsListProvider;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.service.task.impl.TaskDefinitionView;
import com.webmethods.portal.service.task.impl.TaskEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import standin.is.IntegrationServer;

/** Job 16: process instances from the Integration Server's process monitor, and their tasks in the task engine. */
class ProcessInstancesTest
{
    private static final String USER = "pi6user";
    /**
     * One Jackson mapper for reading every JSON string the provider returns.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private static IntegrationServer is;
    /**
     * Set as ISUrl for a user whose instance calls must all fail as unreachable.
     */
    private static String downUrl;
    /**
     * Filled once in setUp: positions 0 to 2 are I61's tasks and position 3 is I62's.
     */
    private static List<String> taskIds = new ArrayList<String>();

    @BeforeAll
    static void setUp() throws Exception
    {
        BundleHost.start();
        downUrl = Remote.deadUrl();
        is = IntegrationServer.start();
        // PI6 names PI6T as its task type and PI6REF as its reference process.
        is.addProcessModel("PI6", "Pi6 Claims", "3", "claims", Arrays.asList("PI6T"), Arrays.asList("PI6REF"));
        is.addProcessModel("PI6REF", "Pi6 Checks", "1", "checks", null, null);
        is.addProcessInstance("I61", "PI6", null, "Started", "c-101", 1000, 0);
        is.addProcessInstance("I62", "PI6", null, "Completed", "c-102", 2000, 2500);
        is.addProcessInstance("I63", "PI6", null, "Started", "c-203", 3000, 0);
        // I64 is a PI6REF instance with I61 as parent, so it is not counted among PI6's instances.
        is.addProcessInstance("I64", "PI6REF", "I61", "Started", "c-301", 1500, 0);
        for (String caseId : new String[] { "CASE-1", "CASE-2", "CASE-3" })
        {
            // Three case instances on I61, paged by the detail test.
            is.addCaseInstance("I61", caseId);
        }
        Remote.user(USER);
        // Only the process URL is set for this user; the tasks come from the local engine.
        Remote.pref(USER, "ISUrl", is.url());

        // Registers PI6T in the local engine, the same id PI6 lists as its task type.
        TaskDefinitionView type = TaskEngine.getInstance().addTaskType("PI6T", "ClaimTask", "pi6app", "ClaimClient", null);
        // I61 appears three times and I62 once, which fixes the taskIds positions the later tests
        // use.
        for (String instance : new String[] { "I61", "I61", "I61", "I62" })
        {
            Map<String, Object> fields = new HashMap<String, Object>();
            fields.put("name", "Claim step of " + instance);
            fields.put("processInstanceID", instance);
            // Stores the database id as a string, the form sortedIds produces for comparison.
            taskIds.add(String.valueOf(TaskEngine.getInstance().createTask(ContextFactory.acquireContext(USER), type.getURI(), fields).getDbID()));
        }
    }

    @AfterAll
    static void tearDown()
    {
        is.stop();
    }

    @Test
    void instancesOfAProcessArePagedNewestFirstWithTheirCount() throws Exception
    {
        // Page one of size two gives the two newest, I63 and I62; the count of three covers all
        // PI6 instances, not just the page.
        JsonNode page = JSON.readTree(new ProcessTaskInstanceProvider().getProcessInstancesPaged(USER, input("PI6", 1, 2)));
        assertEquals(Arrays.asList("I63", "I62"), instanceIds(page.get("processBadges")));
        assertEquals(3, page.get("processInstanceCount").get("count").asInt());
        // The details alias in the page is the database id resolved from the named alias.
        assertEquals(ProviderHelper.getDBIDByAlias("webm.apps.mon.biz.process.instance.bpmdetail.info"), page.get("detailsPortletAlias").asText());
        // Page two of size two holds only the remaining, oldest instance, I61.
        assertEquals(Collections.singletonList("I61"),
            instanceIds(JSON.readTree(new ProcessTaskInstanceProvider().getProcessInstancesPaged(USER, input("PI6", 2, 2))).get("processBadges")));
    }

    @Test
    void statusAndReferenceProcessesShapeTheList() throws Exception
    {
        ProcessInstancesInput started = input("PI6", 1, 10);
        started.setStatus("Started");
        // Started keeps I61 and I63, and asking for reference processes attaches each instance's
        // children.
        started.setHasReferenceProcess(true);
        JsonNode page = JSON.readTree(new ProcessTaskInstanceProvider().getProcessInstancesPaged(USER, started));
        assertEquals(Arrays.asList("I63", "I61"), instanceIds(page.get("processBadges")));
        assertEquals(2, page.get("processInstanceCount").get("count").asInt());
        // The second instance, I61, carries its child I64 in childInstances.
        assertEquals(Collections.singletonList("I64"), instanceIds(page.get("processBadges").get("instances").get(1).get("childInstances")));
    }

    @Test
    void searchFindsByCustomIdAndCountsTheSameInstances() throws Exception
    {
        ProcessInstancesInput search = input("PI6", 1, 10);
        // "c-10" matches the custom ids c-101 and c-102 but not c-203, giving I62 then I61, with
        // the count matching.
        search.setCustomId("c-10");
        JsonNode found = JSON.readTree(new ProcessTaskInstanceProvider().getProcessInstancesSearchPaged(USER, search));
        assertEquals(Arrays.asList("I62", "I61"), instanceIds(found.get("processBadges")));
        assertEquals(2, found.get("processInstanceCount").get("count").asInt());

        // Adding Completed narrows the same search to I62, and the count drops to one.
        search.setStatus("Completed");
        found = JSON.readTree(new ProcessTaskInstanceProvider().getProcessInstancesSearchPaged(USER, search));
        assertEquals(Collections.singletonList("I62"), instanceIds(found.get("processBadges")));
        assertEquals(1, found.get("processInstanceCount").get("count").asInt());
    }

    @Test
    void detailsBadgesAndReferenceInstances() throws Exception
    {
        ProcessTaskInstanceProvider provider = new ProcessTaskInstanceProvider();
        JsonNode details = JSON.readTree(provider.getProcessDetails(USER, "I61"));
        assertEquals("Pi6 Claims", details.get("processName").asText());
        assertEquals(Collections.singletonList("I64"), instanceIds(details.get("childInstances")));
        // Plain details carry no caseInstances field at all.
        assertNull(details.get("caseInstances"));

        // Page 2 of size 2 over the three cases on I61 holds only CASE-3, while the count still
        // reports all three.
        JsonNode withCases = JSON.readTree(provider.getProcessDetailsWithCase(USER, "I61", "2", "2"));
        assertEquals("[\"CASE-3\"]", withCases.get("caseInstances").toString());
        assertEquals(3, withCases.get("caseInstanceCount").asInt());

        JsonNode badges = JSON.readTree(provider.getProcessBadges(USER, "PI6"));
        // Three PI6 instances, two of them Started (I61 and I63).
        assertEquals(3, badges.get("instanceCount").asInt());
        assertEquals(2, badges.get("statusCounts").get("Started").asInt());

        // Only the instance id is set; references of I61 are just I64.
        ProcessInstancesInput parent = new ProcessInstancesInput();
        parent.setInstanceId("I61");
        JsonNode references = JSON.readTree(provider.getReferenceProcessInstances(USER, parent));
        assertEquals(Collections.singletonList("I64"), instanceIds(references.get("referenceProcessInstanceList")));
        assertTrue(references.get("detailsPortletAlias").isNumber());
    }

    @Test
    void priorityIsChangedOnTheIntegrationServer() throws Exception
    {
        ProcessTaskInstanceProvider provider = new ProcessTaskInstanceProvider();
        JsonNode result = JSON.readTree(provider.setProcessPriority(USER, "I62", "High"));
        // The provider answers with a JSON object whose result field is success, and the new
        // priority is then read back from the details.
        assertEquals("success", result.get("result").asText());
        assertEquals("High", JSON.readTree(provider.getProcessDetails(USER, "I62")).get("priority").asText());
    }

    @Test
    void withoutTheInstancesPrivilegeTheListIsEmptyAndPriorityIsLeftAlone() throws Throwable
    {
        String guest = Remote.user("pi6guest");
        Remote.pref(guest, "ISUrl", is.url());
        // Runs the block while the guest is denied the instance list privilege.
        Remote.denied(guest, "webm.apps.mon.biz.process.instance.list", () ->
        {
            JsonNode page = JSON.readTree(new ProcessTaskInstanceProvider().getProcessInstancesPaged(guest, input("PI6", 1, 10)));
            assertEquals(0, page.get("processBadges").get("instances").size());
            // The instances are withheld but the count still reports all three, so the count is
            // not gated by the privilege.
            assertEquals(3, page.get("processInstanceCount").get("count").asInt());
            JsonNode found = JSON.readTree(new ProcessTaskInstanceProvider().getProcessInstancesSearchPaged(guest, input("PI6", 1, 10)));
            assertEquals(0, found.get("processBadges").get("instances").size());
            // Without the privilege, setting the priority returns an empty string instead of a
            // result object.
            assertEquals("", new ProcessTaskInstanceProvider().setProcessPriority(guest, "I63", "Low"));
        });
        // Read as USER after the block: I63 still has no priority, so the guest's call changed
        // nothing.
        assertNull(JSON.readTree(new ProcessTaskInstanceProvider().getProcessDetails(USER, "I63")).get("priority"));
    }

    @Test
    void integrationServerDownIsReportedByEveryInstanceCall() throws Exception
    {
        // This user's ISUrl points at the dead URL, so every server call fails.
        String offline = Remote.user("pi6offline");
        Remote.pref(offline, "ISUrl", downUrl);
        ProcessTaskInstanceProvider provider = new ProcessTaskInstanceProvider();
        ProcessInstancesInput any = input("PI6", 1, 10);
        // Each of the six calls must throw BCLocalizedException with the same message.
        for (Executable call : Arrays.<Executable>asList(() -> provider.getProcessInstancesPaged(offline, any),
            () -> provider.getProcessInstancesSearchPaged(offline, any), () -> provider.getReferenceProcessInstances(offline, any),
            () -> provider.getProcessDetails(offline, "I61"), () -> provider.getProcessDetailsWithCase(offline, "I61", "1", "5"),
            () -> provider.setProcessPriority(offline, "I61", "High")))
        {
            assertEquals("The Integration Server is not reachable.", assertThrows(BCLocalizedException.class, call).getMessage());
        }
    }

    @Test
    void tasksOfAProcessInstanceArePaged() throws Exception
    {
        ProcessTaskInstanceProvider provider = new ProcessTaskInstanceProvider();
        // I61 has three tasks, the first three created in setUp.
        TaskList all = provider.getProcessTaskInstance(USER, "I61");
        assertEquals(3, all.getTotalRecords());
        assertEquals(taskIds.subList(0, 3), sortedIds(all.getTasks()));
        // Page 2 of size 2 holds the third task while the total stays three.
        TaskList second = provider.getProcessTaskInstance(USER, "I61", 2, 2, false);
        assertEquals(1, second.getTasks().size());
        assertEquals(3, second.getTotalRecords());
        // The final flag does not change which tasks make up the page.
        TaskList secondWithData = provider.getProcessTaskInstance(USER, "I61", 2, 2, true);
        assertEquals(sortedIds(second.getTasks()), sortedIds(secondWithData.getTasks()));
        // An instance with no tasks gives an empty list, not null.
        assertEquals(Collections.emptyList(), provider.getProcessTaskInstance(USER, "I6NONE").getTasks());
        // Page number 0 returns null instead of a list.
        assertNull(provider.getProcessTaskInstance(USER, "I61", 0, 10, false));
    }

    @Test
    void attachmentsAndCommentsOfTheInstanceTasks() throws Exception
    {
        File file = File.createTempFile("pi6-claim", ".txt");
        // The temporary file is removed when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), "claim form".getBytes(StandardCharsets.UTF_8));
        TaskCommentsListProvider comments = new TaskCommentsListProvider(USER);
        // setContainerID switches the target task before each addComment, so the three comments
        // land on three different tasks.
        comments.setContainerID(taskIds.get(0));
        comments.addComment("Checked the claim", false, null);
        comments.setContainerID(taskIds.get(1));
        // Only this comment carries a file, so it is the single attachment expected for I61.
        comments.addComment("Form attached", false, file);
        comments.setContainerID(taskIds.get(3));
        // taskIds position 3 belongs to I62, so this comment must be excluded from I61's results.
        comments.addComment("Other instance", false, null);

        ProcessTaskInstanceProvider provider = new ProcessTaskInstanceProvider();
        TaskAttachmentList attachments = provider.getProcessAttachments(USER, "I61", 1, 10);
        List<String> files = new ArrayList<String>();
        for (TaskAttachment attachment : attachments.getTaskAttachments())
        {
            files.add(attachment.getFileName());
        }
        assertEquals(Collections.singletonList(file.getName()), files);

        TaskCommentList list = provider.getProcessComments(USER, "I61", 1, 10);
        // Two comments belong to I61's tasks; the one on the I62 task is left out.
        assertEquals(2, list.getTotalComments());
        List<String> texts = new ArrayList<String>();
        for (TaskComment comment : list.getTaskComments())
        {
            texts.add(comment.getText());
        }
        // Sorted because comment order is not asserted.
        Collections.sort(texts);
        assertEquals(Arrays.asList("Checked the claim", "Form attached"), texts);
    }

    /**
     * Builds an input with only the process key and paging set; callers add status, custom id or
     * reference flags as needed.
     */
    private static ProcessInstancesInput input(String processKey, int pageNumber, int pageSize)
    {
        ProcessInstancesInput input = new ProcessInstancesInput();
        input.setProcessKey(processKey);
        input.setPageNumber(pageNumber);
        input.setPageSize(pageSize);
        return input;
    }

    /**
     * Accepts either an object holding an instances array or a bare array, returning the
     * instanceId values in document order.
     */
    private static List<String> instanceIds(JsonNode list)
    {
        List<String> out = new ArrayList<String>();
        for (JsonNode instance : list.has("instances") ? list.get("instances") : list)
        {
            out.add(instance.get("instanceId").asText());
        }
        return out;
    }

    /**
     * Sorts the ids as strings so lists can be compared regardless of order.
     */
    private static List<String> sortedIds(List<Task> tasks)
    {
        List<String> out = new ArrayList<String>();
        for (Task task : tasks)
        {
            out.add(String.valueOf(task.getId()));
        }
        Collections.sort(out);
        return out;
    }
}
