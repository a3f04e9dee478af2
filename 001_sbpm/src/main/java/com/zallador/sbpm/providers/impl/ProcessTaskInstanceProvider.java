/*
 * Answers process-instance queries in two ways: as typed task lists from the portal task search,
 * and as JSON text built from REST calls to IS under /rest/rs/monitor/process.
 * getProcessTaskInstance does a paged task search by process instance ID, can re-query each task
 * with business data, and turns the records into Task objects through TaskUtil. The attachment and
 * comment methods reuse it with one unbounded page and pass the task IDs to a shared comments
 * provider. Most string methods first check that IS is up, then build URLs from URL-encoded
 * parameters, and join the raw responses into a JSON object by string concatenation.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.ProcessInstancesInput;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.model.TaskAttachmentList;
import com.zallador.sbpm.model.TaskCommentList;
import com.zallador.sbpm.model.TaskList;
import com.zallador.sbpm.providers.IProcessTaskInstanceProvider;
import com.zallador.sbpm.providers.ITaskCommentsProvider;
import com.zallador.sbpm.util.AccessPrivilege;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.service.task.ITaskSearchRecord;
import com.webmethods.portal.service.task.TaskSearchQueryTerm;
import com.webmethods.portal.service.task.TaskSearchQueryV2;
import com.webmethods.rtl.util.Debug;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ProcessTaskInstanceProvider implements IProcessTaskInstanceProvider {

	// Provider to get task comments
	private static ITaskCommentsProvider taskCommentsProvider = new TaskCommentsProvider();

	/**
	 * pageNumber is 1-based. Returns null when the page range is invalid, and a TaskList with no
	 * tasks and no total set when the search finds nothing.
	 */
	public TaskList getProcessTaskInstance(String userId,
			String processInstanceID, int pageNumber, int pageSize,boolean  includeBusinessData)
			throws SbpmException {
		TaskList taskList=new TaskList();

		try {
		
			
			IContext context = ProviderHelper.getCurrentContext(userId);
			TaskSearchQueryTerm processInstanceIDTerm = new TaskSearchQueryTerm(
					"processInstanceID", "=", processInstanceID);

		
			TaskSearchQueryV2 searchQuery = new TaskSearchQueryV2();
			
			List<ITaskSearchRecord> tasks = null;

			// For example, pageNumber 3 and pageSize 20 give fromIndex 40 and toIndex 60. Page 1
			// with size Integer.MAX_VALUE gives 0 and Integer.MAX_VALUE.
			int fromIndex = (pageNumber - 1) * pageSize;
			int toIndex = fromIndex + pageSize;
			// This catches pageNumber below 1, where fromIndex goes negative. It also catches int
			// overflow: page 2 with size Integer.MAX_VALUE gives fromIndex Integer.MAX_VALUE, and
			// toIndex wraps negative.
			if (fromIndex < 0 || toIndex < fromIndex)
			{
				return null;
			}
			// Max results is unbounded, so only the from and to indexes limit the page.
			searchQuery.setMaxResults(Integer.MAX_VALUE);
			searchQuery.setFromIndex(fromIndex);
			searchQuery.setToIndex(toIndex);
			searchQuery.setTerms(new TaskSearchQueryTerm[]
			{ processInstanceIDTerm });
			// The last argument is false here, while the per-task re-query below passes true.
			tasks = ProviderHelper.getTaskBizPolicy().searchAllTasksPaged(
					context, searchQuery, false);

			// Costs one extra search per task on the page. Each task is found again by its task
			// type ID and database ID, and the combined results replace the page list.
			if (includeBusinessData) {

				List<ITaskSearchRecord> totalTaskInstanceList = new ArrayList<ITaskSearchRecord>();

				if (tasks != null) {
					for (ITaskSearchRecord taskInstance : tasks) {

						List<ITaskSearchRecord> taskInstanceWithBD = null;


						TaskSearchQueryV2 query = new TaskSearchQueryV2();
				         query.setSortOrder("desc");
				         query.setSortBy("taskID");
				         query.setToIndex(toIndex);
				         ThingID taskThing = (ThingID) taskInstance.getTask().getURI();


						// The task type ID is not on the search record; it is read from the task
						// definition looked up by the task's definition URI.
						TaskSearchQueryTerm taskTypeIDTerm = new TaskSearchQueryTerm(
								"taskTypeID", "=", TaskHelper
										.getTaskDefinitionService()
										.getTaskDefinition(
												taskInstance.getTask()
														.getTaskDefinitionURI())
										.getTaskTypeID());


						TaskSearchQueryTerm taskInstanceIDTerm = new TaskSearchQueryTerm(
				                  "taskID", "=", taskThing.getDbID());
						 query.setTerms(new TaskSearchQueryTerm[] {
                                 taskTypeIDTerm, taskInstanceIDTerm });
						 taskInstanceWithBD =ProviderHelper.getTaskBizPolicy().searchAllTasksPaged(context, query, true);
						totalTaskInstanceList.addAll(taskInstanceWithBD);
					}
				}
				tasks = totalTaskInstanceList;
			}
			// This query uses the same process-instance term but no index window, so the count
			// covers every task of the instance, not just the current page.
			TaskSearchQueryV2 totalRecordsQuery = new TaskSearchQueryV2();
			totalRecordsQuery.setMaxResults(Integer.MAX_VALUE);
			totalRecordsQuery
					.setTerms(new TaskSearchQueryTerm[]
					{ processInstanceIDTerm });
			int totalTasksCount = ProviderHelper.getTaskBizPolicy()
					.searchAllTasksTotalCount(context, totalRecordsQuery, false);

			// The count is already fetched, but it is stored only when tasks exist, so an empty
			// result leaves the total unset.
			if(tasks==null||tasks.isEmpty()){
				return taskList;
			}

			taskList.setTotalRecords(totalTasksCount);

			 taskList.setTasks(copyTasks(tasks,context));

		} catch (PortalException e) {
			e.printStackTrace();
			throw  new SbpmException(new Throwable(e));
		} 
		catch (RuntimeException re)
		{
			re.printStackTrace();
			throw new SbpmException(re);
		}
		catch (Exception e) {
			e.printStackTrace();
			throw  new SbpmException(e);
		}
		return taskList;
	}

	/**
	 * Fetches all tasks of the instance as one page, without business data.
	 */
	@Override
	public TaskList getProcessTaskInstance(String userId,
			String processInstanceID) throws SbpmException {
		return getProcessTaskInstance(userId, processInstanceID, 1,
				Integer.MAX_VALUE, false);
	}

	private List<Task> copyTasks(List<ITaskSearchRecord> tasks,IContext context) throws Exception {


		return TaskUtil.copyTasks(tasks,context);

	}

	/**
	 * String.valueOf turns null into the text "null" before encoding. UTF-8 is always supported by
	 * the JVM, so the checked exception is only rethrown as an unchecked one.
	 */
	private static String encodeParam(Object value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns a JSON object with processBadges, detailsPortletAlias and processInstanceCount
	 * fields, built by concatenating IS responses.
	 */
	@Override
	public String getProcessInstancesPaged(String userID, ProcessInstancesInput pi)
			throws SbpmException, BCLocalizedException 
			{
		// If IS is down, fails with a localized message in the user's locale before any request is
		// built.
		if (!ProviderHelper.isISUp(userID)) {
			throw new BCLocalizedException("SBPAPII0020", ProviderHelper.getUserLocale(userID));
		}
		String status = pi.getStatus();
		String url = new StringBuilder(40).append("/rest/rs/monitor/process/instance").append("?processKey=").append(encodeParam(pi.getProcessKey()))
				.append("&pageNumber=").append(encodeParam(pi.getPageNumber())).append("&pageSize=").append(encodeParam(pi.getPageSize())).toString();

		// Child instances are requested only when the input says the process has a reference
		// process.
		if (pi.isHasReferenceProcess()) {
			url = url.concat("&showChildren=true");
		}

		// A null, empty or whitespace-only status is left out of the URL.
		if (status != null && !status.trim().isEmpty()) {
			url = url.concat("&status=" + encodeParam(status));
		}

		String processBadges = "";
		try {

			// Without the privilege no list request is made, and processBadges stays empty. The
			// count request below is made either way.
			if(TaskUtil.hasAccess(userID,AccessPrivilege.PROCESSES_INSTANCES_ACCESS.getAlias()))  //Check if user has privilege.
			{
				processBadges = ProviderHelper.getDataFromIS(url,userID);  //Get process instance list
			}
			
		} catch (PortalException e1) {
		
			Debug.debug("Failed to get Data from IS : " + e1.getMessage()
					+ "\n ");
			throw new SbpmException(e1);
		}
		// The count URL takes only processKey and status; paging and showChildren don't apply to
		// it.
		url = new StringBuilder(25).append("/rest/rs/monitor/process/instanceCount").append("?processKey=").append(encodeParam(pi.getProcessKey())).toString();

		if (status != null && !status.trim().isEmpty()) {
			url = url.concat("&status=" + encodeParam(pi.getStatus()));
		}

		String processInstanceCount = ProviderHelper.getDataFromIS(url,userID);   //Get the process instance count.

		StringBuilder output = new StringBuilder(40).append('{');

		if (processBadges != null && !processBadges.isEmpty())  //Empty can mean the privilege is not given.
		{
			// The IS response is inserted as is, so the output is valid JSON only if IS returned
			// JSON text.
			output.append("\"processBadges\":").append(processBadges).append(',');
		} else {
			// The same empty-instances shape stands in whether the list was empty or was never
			// requested.
			output.append("\"processBadges\":").append("{\"instances\":[]}")
					.append(',');
		}
		// The database ID of the details portlet is looked up by its alias and appended without
		// quotes.
		String detailsPortletAlias = ProviderHelper.getDBIDByAlias("webm.apps.mon.biz.process.instance.bpmdetail.info");//Get db id of the process instance details portlet.
		output.append("\"detailsPortletAlias\":").append(detailsPortletAlias)
				.append(',');
		output.append("\"processInstanceCount\":").append(processInstanceCount)
		.append('}');

		return output.toString();
	}

	@Override
	public String getReferenceProcessInstances(String userID, ProcessInstancesInput pi)
			throws SbpmException, BCLocalizedException {
		if (!ProviderHelper.isISUp(userID)) {
			throw new BCLocalizedException("SBPAPII0020",
					ProviderHelper.getUserLocale(userID));
		}

		// Always fetches the first page of 100 child instances of the given parent instance.
		String url = new StringBuilder(40).append("/rest/rs/monitor/process/instance").append("?showChildren=")
		.append("true").append("&parentInstanceId=").append(encodeParam(pi.getInstanceId()))
		.append("&pageNumber=").append("1").append("&pageSize=")
		.append("100").toString();

		String processInstanceList = ProviderHelper.getDataFromIS(url,userID);

		StringBuilder output = new StringBuilder(40).append('{');


		String detailsPortletAlias = ProviderHelper.getDBIDByAlias("webm.apps.mon.biz.process.instance.bpmdetail.info");    
		output.append("\"detailsPortletAlias\":").append(detailsPortletAlias)
		.append(',');

		output.append("\"referenceProcessInstanceList\":").append(processInstanceList).append('}');

		return output.toString();		
	}

	@Override
	public String getProcessBadges(String userID, String processKey)
			throws SbpmException {

		// Returns the raw IS response for the process model of the given key.
		String url = "/rest/rs/monitor/process/model?processKey="
				+ encodeParam(processKey);

		return ProviderHelper.getDataFromIS(url,userID);
	}

	@Override
	public String getProcessInstancesSearchPaged(String userID,
			ProcessInstancesInput pi) throws SbpmException,
			BCLocalizedException {
		if (!ProviderHelper.isISUp(userID)) {
			throw new BCLocalizedException("SBPAPII0020",
					ProviderHelper.getUserLocale(userID));
		}

		// The whole input object is serialized by Jackson, wrapped under instanceSearchQuery, and
		// passed as post data.
		ObjectMapper mapper = new ObjectMapper();

		try {
			String postData = new StringBuilder().append("{\"instanceSearchQuery\":").append(mapper.writeValueAsString(pi)).append("}").toString();

			// This default becomes the processBadges value when the user lacks the privilege.
			String dataFromIS = "{\"instances\":[]}";

			if(TaskUtil.hasAccess(userID,AccessPrivilege.PROCESSES_INSTANCES_ACCESS.getAlias())){
				dataFromIS = ProviderHelper
						.getDataFromIS(
								"/rest/rs/monitor/process/instanceSearch",
								userID, postData);

			}


			// The count URL is the path followed directly by pi's toString output, so
			// ProcessInstancesInput.toString decides what query string is sent.
			String url = new StringBuilder(25).append("/rest/rs/monitor/process/instanceCount").append(pi).toString();

			String processInstanceCount = ProviderHelper
					.getDataFromIS(url, userID);

			StringBuilder output = new StringBuilder(40);

			output.append("{");
			output.append("\"processBadges\":").append(dataFromIS)
			.append(',');
			String detailsPortletAlias = ProviderHelper.getDBIDByAlias("webm.apps.mon.biz.process.instance.bpmdetail.info");
			output.append("\"detailsPortletAlias\":")
					.append(detailsPortletAlias).append(',');
			output.append("\"processInstanceCount\":")
					.append(processInstanceCount).append('}');

			return output.toString();

		} catch (JsonGenerationException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new SbpmException(ex);
		}

	}

	@Override
	public String getProcessDetails(String userID, String instanceId)
			throws SbpmException, BCLocalizedException {

		if (!ProviderHelper.isISUp(userID))  //check whether IS is up.
		{
			throw new BCLocalizedException("SBPAPII0020",
					ProviderHelper.getUserLocale(userID));
		}
		try{
			// Fixed to the first page of 100 entries.
			String url = new StringBuilder(40).append("/rest/rs/monitor/process/instanceDetails")
			.append("?instanceId=").append(encodeParam(instanceId)).append("&pageNumber=")
			.append("1").append("&pageSize=")
			.append("100").toString();

			return ProviderHelper.getDataFromIS(url,userID);

		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}

	@Override
	public String getProcessDetailsWithCase(String userID, String instanceId,
			String pageNumber, String pageSize) throws SbpmException,
			BCLocalizedException {

		if (!ProviderHelper.isISUp(userID))  //check whether IS is up.
		{
			throw new BCLocalizedException("SBPAPII0020",
					ProviderHelper.getUserLocale(userID));
		}
		try{

			// Case instances are paged by casePageNumber and casePageSize, while the main instance
			// page is fixed to page 1 of size 1.
			String url = new StringBuilder(40).append("/rest/rs/monitor/process/instanceDetails").append("?instanceId=").append(encodeParam(instanceId))
			.append("&casePageNumber="+encodeParam(pageNumber)).append("&casePageSize="+encodeParam(pageSize))   
			.append("&showCaseInstances=true")
			.append("&pageNumber=1").append("&pageSize=1").toString();
			return ProviderHelper.getDataFromIS(url,userID);

		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}

	}

	@Override
	public TaskAttachmentList getProcessAttachments(String userId,String processInstanceID,
			int pageNumber, int pageSize) throws SbpmException {
		// Loads every task of the instance in one page; pageNumber and pageSize apply only to the
		// attachment query.
		TaskList taskList=getProcessTaskInstance
		(userId, processInstanceID,
				1, Integer.MAX_VALUE, false);


		TaskAttachmentList processTaskAttachmentList = new TaskAttachmentList();
		List<Task> tasks = taskList.getTasks();
		// When no tasks were found, the task list was never set, and an empty attachment list is
		// returned.
		if(tasks == null) {
			return processTaskAttachmentList;
		}
		List<Integer> taskIds = new ArrayList<Integer>();
		for(Task task : tasks) {
			// Each task's ID is boxed as an Integer for the comments provider.
			taskIds.add(Integer.valueOf(task.getId()));
		}

		return taskCommentsProvider.getAllTaskAttachments(taskIds,pageNumber, pageSize);
	}

	/**
	 * Works like getProcessAttachments, but also passes userId to the comments lookup.
	 */
	public TaskCommentList getProcessComments(String userId,String processInstanceID,
			int pageNumber, int pageSize) throws SbpmException {
		TaskList taskList=getProcessTaskInstance
		(userId, processInstanceID,
				1, Integer.MAX_VALUE, false);

		TaskCommentList processTaskCommentsList = new TaskCommentList();
		List<Task> tasks = taskList.getTasks();
		if(tasks == null) {
			// Returns an empty comment list when the instance has no tasks.
			return processTaskCommentsList;
		}
		List<Integer> taskIds = new ArrayList<Integer>();
		for(Task task : tasks) {
			taskIds.add(Integer.valueOf(task.getId()));
		}

		return taskCommentsProvider.getTaskComments(userId,taskIds,
				pageNumber, pageSize);
	}

	@Override
	public String setProcessPriority(String userID,String processInstanceID,
			String priority) throws SbpmException, BCLocalizedException 
			{

		if (!ProviderHelper.isISUp(userID))  //check whether IS is up or not.
		{
			throw new BCLocalizedException("SBPAPII0020",
					ProviderHelper.getUserLocale(userID));
		}

		String result = "";

		try {
			ObjectMapper mapper = new ObjectMapper();
			// Both values go through String.valueOf and then Jackson, so they are sent as JSON
			// strings with quotes and backslashes escaped, and null becomes the text "null".
			String postData = new StringBuilder().append("{\"userTaskPriorityData\":{\"ProcessInstanceID\":").append(mapper.writeValueAsString(String.valueOf(processInstanceID)))
			.append(",\"Priority\":").append(mapper.writeValueAsString(String.valueOf(priority)))
			.append("}}").toString();
			String dataFromIS = "";

			// Without the privilege no request is sent, and the method returns an empty string.
			if(TaskUtil.hasAccess(userID,AccessPrivilege.PROCESSES_INSTANCES_ACCESS.getAlias())) //Check user privilege whether it has rights to change priority.
			{dataFromIS = ProviderHelper.getDataFromIS(
					"/rest/rs/monitor/process/changeUserTaskPriority", userID,postData);
			}

			result = dataFromIS;
		} catch (Exception e) {

			e.printStackTrace();
			throw new SbpmException(e);
		}

		return result;
	}

}
