/*
 * Builds the lists of task types a user can see. Processes come from an IS REST endpoint as JSON
 * and are joined with the task types from the configured TE. Standalone task definitions are
 * loaded from the portal into taskTypeCache and returned as one entry named STANDALONE. Every
 * public query first rebuilds that cache through loadAllTaskTypes and then reads it, so the load
 * must come before any standalone slicing. The paged and filtered variants put the user's pinned
 * processes and pinned standalone types ahead of unpinned ones, turning page numbers into the
 * 1-based IS startIndex/endIndex range.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.constants.TaskTypeOption;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.ProcessTask;
import com.zallador.sbpm.model.ProcessTaskModel;
import com.zallador.sbpm.model.ProcessTasks;
import com.zallador.sbpm.model.TaskType;
import com.zallador.sbpm.model.TaskType.CollaborationTasks;
import com.zallador.sbpm.providers.IProcessTaskTypesProvider;
import com.zallador.sbpm.util.AccessPrivilege;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.task.ITaskDefinition;
import com.webmethods.portal.service.task.impl.TaskDefinitionView;
import com.webmethods.portal.service.view.IListView;
import com.webmethods.portal.system.IURI;
import com.webmethods.rtl.util.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Calls on one instance share taskTypeCache; each query clears and refills it, so nothing carries
 * over from a previous call.
 */
public class ProcessTaskTypesProvider implements IProcessTaskTypesProvider {
	/**
	 *  Caches all the task types for quicker regeneration of the List of task types
	 */
	private Map<String, TaskType> taskTypeCache = new HashMap<String, TaskType>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.zallador.sbpm.providers.IProcessTaskTypesProvider#getProcessTaskTypes
	 * (java.lang .String)
	 */
	@Override
	public ProcessTasks getProcessTaskTypes(String userID) throws SbpmException {
		// ALL requests both process and standalone entries.
		return getProcessTaskTypes(TaskTypeOption.ALL.getValue(), userID);
	}

	/**
	 * Gets the process task types, the standalone task types or both, depending on the type option
	 */
		@Override
	public ProcessTasks getProcessTaskTypes(int type, String userID) throws SbpmException {

		ProcessTasks processTasks = new ProcessTasks();
		try {
			Collection<ProcessTask> list = new ArrayList<ProcessTask>();

			// Loading all Task Types
			loadAllTaskTypes(null, userID);

			// Process entries are added only when the user has business-process access; a null IS
			// reply leaves them out without an error.
			if (type == TaskTypeOption.PROCESS.getValue()) {

				if (TaskUtil.hasAccess(userID, AccessPrivilege.BUSINESS_PROCESSES_ACCESS.getAlias())) {
					/*
					 * Get Processes
					 */
					String dataFromIS = ProviderHelper.getDataFromIS("/rest/rs/monitor/process/modelsWithTask", userID);
					if (dataFromIS != null) {
						list.addAll(getAllProcessTaskTypes(userID, dataFromIS));
					}
				}
			}

			else if (type == TaskTypeOption.TASK.getValue()) {

				/*
				 * get task particles
				 */
				list.add(getAllStandAloneTaskTypes());
			}

			else {
				// This branch serves ALL and any other value that matches neither PROCESS nor
				// TASK.
				if (TaskUtil.hasAccess(userID, AccessPrivilege.BUSINESS_PROCESSES_ACCESS.getAlias())) {
					/*
					 * Get Processes
					 */
					String dataFromIS = ProviderHelper.getDataFromIS("/rest/rs/monitor/process/modelsWithTask", userID);
					if (dataFromIS != null) {
						list.addAll(getAllProcessTaskTypes(userID, dataFromIS));
					}
				}

				/*
				 * get task particles
				 */
				list.add(getAllStandAloneTaskTypes());

			}
			processTasks.setTaskTypes(list);

		}

		catch (Exception e) {
			// Any failure, including from the cache reload, reaches the caller as an
			// SbpmException.
			e.printStackTrace();
			throw new SbpmException(e);
		}

		return processTasks;
	}

	@Override
	public ProcessTasks getProcessTaskTypesPaged(String userID, int startIndex, int endIndex, int pageNumber, int pageSize)
			throws SbpmException {
		return getProcessTaskTypesPaged(TaskTypeOption.ALL.getValue(), userID, startIndex, endIndex, pageNumber, pageSize);
	}

	@Override
	public ProcessTasks getProcessTaskTypesPaged(int type, String userID, int startIndex, int endIndex, int pageNumber, int pageSize)
			throws SbpmException {
		// The paged and filtered entry points differ only in the keyword: null here means no
		// filtering and enables pinning.
		return _getProcessTaskTypes(type, userID, startIndex, endIndex, pageNumber, pageSize, null);
	}

	@Override
	public ProcessTasks getProcessTaskTypesFiltered(String userID, int startIndex, int endIndex, int pageNumber, int pageSize, String keyword)
			throws SbpmException {
		return getProcessTaskTypesFiltered(TaskTypeOption.ALL.getValue(), userID, startIndex, endIndex, pageNumber, pageSize, keyword);
	}

	@Override
	public ProcessTasks getProcessTaskTypesFiltered(int type, String userID, int startIndex, int endIndex, int pageNumber, int pageSize, String keyword)
			throws SbpmException {
		return _getProcessTaskTypes(type, userID, startIndex, endIndex, pageNumber, pageSize, keyword);
	}

	/**
	 * Gets one page of process task types and standalone task types, pinned items first
	 */
	@edu.umd.cs.findbugs.annotations.SuppressWarnings("CC_CYCLOMATIC_COMPLEXITY")
	private ProcessTasks _getProcessTaskTypes(int type, String userID, int startIndex, int endIndex, int pageNumber,
			int pageSize, String keyword) throws SbpmException {

		// IS availability is checked once per call; when it is down, every process fetch below is
		// skipped, dataFromIS stays null and the page is filled only from standalone types.
		boolean isISServerUp = ProviderHelper.isISUp(userID);
		
		if (!isISServerUp) {
			Debug.warn("IS server is down");
		}

		try {
			ProcessTasks processTasks = new ProcessTasks();
			Collection<ProcessTask> list = new ArrayList<ProcessTask>();

			loadAllTaskTypes(keyword, userID);
			// Total count is the cache size after keyword filtering, taken before
			// filterTaskTypeCache removes pinned standalone keys further down.
			processTasks.setTaskTypeTotalCount(this.taskTypeCache.size());
			
			UserPreferencesProvider upp = new UserPreferencesProvider();
			// Pinned keys come in three lists: process keys, processKey/taskTypeID pairs and
			// standalone task type IDs.
			Map<String, List<String>> pinnedItems = upp.getPinnedItems(userID);
			List<String> processPins = pinnedItems.get("pinnedProcessList");
			List<String> processTaskPins = pinnedItems.get("pinnedProcessTaskTypeList");
			List<String> taskPins = pinnedItems.get("pinnedTaskTypeList");

			// Page capacity, decremented as items are placed: startIndex 0 and endIndex 9 give 10;
			// zero means the page is full.
			int remaining_items = (endIndex - startIndex) + 1;
			boolean partialPinnedList = false;
			
			
			//get processes
			if (TaskTypeOption.ALL.getValue() == type || TaskTypeOption.PROCESS.getValue() == type) {
				
				if (TaskUtil.hasAccess(userID, AccessPrivilege.BUSINESS_PROCESSES_ACCESS.getAlias())) {
					
					/* set the paging sliced version of pinned list */
					if (keyword == null && processPins != null && !processPins.isEmpty()) {
						List<String> subList = new ArrayList<String>();
						// With 12 pins, startIndex 0 and endIndex 9, pins 0 to 9 fill the whole
						// page.
						if (processPins.size() >= endIndex + 1) { // all the pinned items exists in one page
							subList = processPins.subList(startIndex, endIndex + 1);
						} else {
							// With 12 pins, startIndex 10 and endIndex 19, this takes pins 10 and
							// 11. When startIndex is past the pins, the slice stays empty but the
							// flag is still set.
							if (startIndex < processPins.size()) { // start exists but end lies outside the pinned list
								subList = processPins.subList(startIndex, processPins.size());
							}
							partialPinnedList = true;
						}

						if (!subList.isEmpty()) {
							// The whole pin list is sent with include true, and the slice only
							// sets the range. IS indices are 1-based and inclusive, so startIndex
							// 10 with 2 pins asks for 11 to 12.
							StringBuilder postData = new StringBuilder(" {");
							postData.append("\"processKeys\" : ");
							postData.append(ProviderHelper.listify(processPins));
							postData.append(",\"include\" : true,");
							postData.append("\"startIndex\" : ").append(startIndex + 1).append(",\"endIndex\" : ").append(startIndex + subList.size());
							postData.append("} ");
							String dataFromIS = null;
							if (isISServerUp) {
								dataFromIS = ProviderHelper.getDataFromIS("/rest/rs/monitor/process/modelsWithTask", userID,
									postData.toString().trim());
							}
							if (dataFromIS != null) {

								list.addAll(
										getAllProcessTaskTypes(userID, dataFromIS, processPins, processTaskPins));
								// The reply is parsed again only to count the models it holds.
								remaining_items -= getProcessMapForTask(dataFromIS).size();
							}
						}
					}

					// Room left on the page is filled with unpinned processes.
					if (remaining_items != 0) { 
						// Get Processes
						int eI = 0;
						int sI = 0;

						if (processPins != null) {
							

							// The offset into the unpinned processes accounts for pages taken by
							// pins. With 12 pins, pageSize 10 and pageNumber 3: previousPage is 2,
							// sI = (3-1-1)*10 - 2 = 8 and eI = 18. IS items 9 to 18 are requested
							// because page 2 already showed 8 unpinned ones. With no pin list,
							// both stay 0.
							int previousPage = 0;
							if (partialPinnedList) {
								previousPage = processPins.size() % pageSize;
							}
							
							
							sI = (pageNumber - (processPins.size() / pageSize) - 1) * pageSize;
							sI = sI - previousPage;
							eI = sI + pageSize;
						}
						
						StringBuilder postData = new StringBuilder(" {");
						// Pinned processes are excluded only without a keyword; a keyword search
						// lists them among the rest.
						if (keyword == null && processPins != null && !processPins.isEmpty()) {
							postData.append("\"processKeys\" : ");
							postData.append(ProviderHelper.listify(processPins));
							postData.append(",\"include\" : false,");
						}
						if (keyword != null) {
							// The keyword is JSON-escaped so quotes or backslashes in it cannot
							// break the request body.
							postData.append("\"keyword\" : \"").append(JsonStringEncoder.getInstance().quoteAsString(keyword)).append("\",");
						}
						postData.append("\"startIndex\" : ").append(sI + 1).append(",\"endIndex\" : ").append(eI);
						postData.append("} ");
						String dataFromIS = null;
						if (isISServerUp) {
							dataFromIS = ProviderHelper.getDataFromIS("/rest/rs/monitor/process/modelsWithTask", userID,
								postData.toString().trim());
						}
						if (dataFromIS != null) {
	
							list.addAll(getAllProcessTaskTypes(userID, dataFromIS, processPins, processTaskPins));
							remaining_items -= getProcessMapForTask(dataFromIS).size();
						}
					}
				}
			}

			if (TaskTypeOption.ALL.getValue() == type || TaskTypeOption.TASK.getValue() == type) {

				ProcessTask allStandAloneTaskTypes = null;
				// Pinned standalone types are placed only without a keyword and only while the
				// page has room.
				if (keyword == null && taskPins != null && !taskPins.isEmpty() && remaining_items != 0) { 
					List<String> taskTypeSubList = new ArrayList<String>(); 
	
					// No process entries on this page means the page lies past all processes, so
					// the start within taskPins is derived from the process count. With 25
					// processes, pageSize 10 and pageNumber 5: itemPrevPage starts at 5 and
					// pagesCovered at 3. The loop makes them 15 and 4, so pins from index 15 are
					// shown.
					if (list.isEmpty()) { //implies that process section was empty
						int processesCount = getProcessesCount(userID, type, isISServerUp, null);
						int itemPrevPage = (processesCount % pageSize) > 0 ? pageSize - (processesCount % pageSize): 0;
	
						int pagesCovered = (processesCount + itemPrevPage) / pageSize;
	
						while (pagesCovered < pageNumber - 1) {
							itemPrevPage += pageSize;
							pagesCovered ++;
						}
						
						if (itemPrevPage < taskPins.size()) {		
							List<String> taskTypeSubListTemp = taskPins.subList(itemPrevPage, taskPins.size());
							if (taskTypeSubListTemp.size() > remaining_items) { // all the pinned items exists in one page
								taskTypeSubList = taskTypeSubListTemp.subList(0, remaining_items);
	
							} else {
								taskTypeSubList = taskTypeSubListTemp;
							}	
						}
					} else {
						// Processes are already on this page, so pins follow them from the first
						// pin, capped by the room left.
						if (taskPins.size() < remaining_items) {
							taskTypeSubList = taskPins;
						} else {
							taskTypeSubList = taskPins.subList(0, remaining_items);
						}
					}
					
					if (!taskTypeSubList.isEmpty()) {
						allStandAloneTaskTypes = getAllStandAloneTaskTypes(taskTypeSubList);
						list.add(allStandAloneTaskTypes);
						// The count drops by the number of pinned types actually found in the
						// cache, which can be fewer than the pin IDs.
						remaining_items -= allStandAloneTaskTypes.getTaskCount();
					}
				}
				
				if (remaining_items != 0) { 
					// Pinned keys are removed from the cache so the unpinned slice below cannot
					// repeat them. This changes the cache for the rest of this call.
					if (keyword == null && !taskPins.isEmpty()) {
						filterTaskTypeCache(taskPins);
					}
					// The page still has all its room, so it lies past every process and pin, and
					// the start in the unpinned cache is derived. With 25 processes, 3 pins,
					// pageSize 10 and pageNumber 5: itemsCount is 28 and pagesCovered is 2.
					// unpinnedCovered is 2, so pagesCovered becomes 3 and the start is 2. The loop
					// moves the start to 12, so positions 12 to 21 are taken.
					if (keyword == null && remaining_items == (endIndex - startIndex) + 1) {
								
						int itemsCount = getProcessesCount(userID, type, isISServerUp, null) + taskPins.size();
						int pagesCovered = (itemsCount / pageSize);
						int unpinnedCovered = pageSize - (itemsCount % pageSize);
						if (unpinnedCovered > 0 && unpinnedCovered < remaining_items) {
							pagesCovered ++;
						}

						// When itemsCount is a multiple of pageSize, unpinnedCovered equals the
						// full page and unpinned types start at position 0.
						int startIndexCurrent = unpinnedCovered == remaining_items ? 0 : unpinnedCovered;
						while (pagesCovered < pageNumber - 1) {
							startIndexCurrent += pageSize;
							pagesCovered ++;
						}
						allStandAloneTaskTypes = getAllStandAloneTaskTypes(startIndexCurrent, startIndexCurrent + remaining_items, allStandAloneTaskTypes);
					} else {
						// The page is partly filled, so the first remaining_items unpinned types
						// are appended after any pinned ones in the same entry.
						allStandAloneTaskTypes = getAllStandAloneTaskTypes(0, remaining_items, allStandAloneTaskTypes);
					}
					
					// The slicing method returns the entry it was given, which may already be in
					// the list. Removing and re-adding keeps a single copy and puts it last.
					if (list.contains(allStandAloneTaskTypes)) {
						list.remove(allStandAloneTaskTypes);
					}
					list.add(allStandAloneTaskTypes);
				} 
			}
			processTasks.setTaskTypes(list);

			String postData = null;
			if (keyword != null) {
				StringBuilder postDataBuilder = new StringBuilder(" {");
				postDataBuilder.append("\"keyword\" : \"").append(JsonStringEncoder.getInstance().quoteAsString(keyword)).append("\"}");

				postData = postDataBuilder.toString().trim();
			}

			// The total is always counted as PROCESS, so it ignores the type option; a keyword
			// narrows it through the same JSON body shape used above.
			processTasks.setProcessTypeTotalCount(getProcessesCount(userID, TaskTypeOption.PROCESS.getValue(), isISServerUp, postData));
			return processTasks;
		} catch (RuntimeException e) {
			// Unchecked and checked failures are both printed and wrapped the same way.
			e.printStackTrace();
			throw new SbpmException(e);
		  } catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}  
	}

	/**
	 * Returns 0 for the TASK option, without business-process access, when IS is down or when the
	 * reply is null. Otherwise it returns the number of models IS returns for the given body.
	 */
	private int getProcessesCount(String userID, int type, boolean isISServerUp, String postData) throws SbpmException, PortalException {

		if (type == TaskTypeOption.TASK.getValue()
				|| !TaskUtil.hasAccess(userID, AccessPrivilege.BUSINESS_PROCESSES_ACCESS.getAlias())) {
			return 0;
		}

		String dataFromIS = null;
		if (isISServerUp) {
			dataFromIS = ProviderHelper.getDataFromIS("/rest/rs/monitor/process/modelsWithTask", userID, postData);
		}
		if (dataFromIS != null) {

			return getProcessMapForTask(dataFromIS).size();
		}
		return 0;
	}

	/**
	 * Removes every cache entry whose key appears in the list, through the iterator so the map is
	 * not modified during iteration.
	 */
	private void filterTaskTypeCache(List<String> keysForRemoval) {
		Iterator<Entry<String, TaskType>> iter = this.taskTypeCache.entrySet().iterator();
		while (iter.hasNext()) {
			if (keysForRemoval.contains(iter.next().getKey())) {
				iter.remove();
			}
		}
	}

	/**
	 * Returns the collection of process task types given the data from the IS
	 * RS.
	 */
	private Collection<ProcessTask> getAllProcessTaskTypes(String userID, String dataFromIS) throws SbpmException {
		// Empty pin lists mean no process or task step is marked pinned.
		List<String> tempList = Collections.<String>emptyList();
		return getAllProcessTaskTypes(userID, dataFromIS, tempList, tempList);
	}

	/**
	 * Returns the map of process task types given the data from the IS RS.
	 */

	private Map<String, ProcessTask> getAllProcessTaskTypesMap(String userID, String dataFromIS, List<String> pinnedProcesses, List<String> pinnedTaskSteps) throws SbpmException {
		Map<String, ProcessTask> processTasks = new HashMap<String,ProcessTask>();
		List<ProcessTaskModel> processModels = getProcessMapForTask(dataFromIS);
		// TE task types keyed by task type ID; process models refer to them by those IDs.
		Map<String, TaskType> taskTypesFromTE = ProviderHelper.getTaskTypesFromConfiguredTE(userID);
		ObjectMapper mapper = new ObjectMapper();
		for (ProcessTaskModel model : processModels) {

			ProcessTask task = new ProcessTask();
			task.setProcessKey(model.getProcessKey());
			task.setProcessName(model.getProcessName());
			task.setModelVersion(model.getModelVersion());
			task.setStandaloneTasks(false);
			task.setDescription(model.getDescription());
			task.setPinned(pinnedProcesses.contains(model.getProcessKey())); //pinning Processes
			
			// The reference flag is set only when the model lists reference processes; otherwise
			// the entry keeps its default.
			if(model.getReferenceProcesses()!=null)
			task.setHasReferenceProcess(true);
			
			
			List<TaskType> taskTypeList = new ArrayList<TaskType>();

			List<String> taskTypeIDs = model.getTaskTypeID();

			// With no TE types at all, a process is kept only if it lists no task type IDs;
			// otherwise the whole process is dropped. IDs not found in TE are skipped.
			if (taskTypesFromTE.size() > 0) {
				for (String taskTypeID : taskTypeIDs) {
					TaskType taskType = taskTypesFromTE.get(taskTypeID);
					
					if (taskType != null) {
						
						taskType = mapper.convertValue(taskType, TaskType.class); // own copy: a task type may be in several processes, pinned in only some
						taskType.setProcessTask(true);
						// A process step is pinned when processKey/taskTypeID appears in the pin
						// list, so the same type can be pinned in one process and not another.
						taskType.setPinned(!pinnedTaskSteps.isEmpty() && pinnedTaskSteps.contains(model.getProcessKey() + "/" + taskTypeID) ? true : false); //pinning Processes Task Types
						taskTypeList.add(taskType);
					}
				}

				task.setTasks(taskTypeList);
				// Entries are keyed by process key, so a later model with the same key replaces an
				// earlier one.
				processTasks.put(task.getProcessKey(), task);
				
			} else if (taskTypeIDs.size() == 0) {
				
				task.setTasks(taskTypeList);
				processTasks.put(task.getProcessKey(), task);
			}
		}

		return processTasks;

	}

	private Collection<ProcessTask> getAllProcessTaskTypes(String userID, String dataFromIS, List<String> pinnedProcesses, List<String> pinnedTaskSteps) throws SbpmException {
		// Values come back in HashMap order, not in the order IS returned them.
		return getAllProcessTaskTypesMap(userID, dataFromIS, pinnedProcesses, pinnedTaskSteps).values();
	}

	/**
	 * Returns the map of process task types given the data from the IS RS.
	 */
	private Map<String, List<String>> getProcessMap(String dataFromIS) throws SbpmException {
		try {

			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

			// ACCEPT_SINGLE_VALUE_AS_ARRAY lets a lone string value be read as a one-element list.
			return mapper.readValue(dataFromIS,
					new TypeReference<HashMap<String, List<String>>>() {
					});
		} catch (JsonParseException e) {
			throw new SbpmException(e);
		} catch (JsonMappingException jme) {
			throw new SbpmException(jme);
		} catch (java.io.IOException io) {
			throw new SbpmException(io);
		}
	}

	/**
	 * Returns the list of process task models given the data from the IS RS.
	 */
	private List<ProcessTaskModel> getProcessMapForTask(String dataFromIS) throws SbpmException {
		try {

			// Keeps the text after the first colon and drops the last character, unwrapping a
			// single-key object. {"k":[a,b]} becomes [a,b], and the key name is ignored.
			dataFromIS = dataFromIS.substring(dataFromIS.indexOf(':') + 1, dataFromIS.length() - 1);

			ObjectMapper mapper = new ObjectMapper();
			// A single model object, not in an array, is read as a one-element list.
			mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);

			return mapper.readValue(dataFromIS,
					new TypeReference<List<ProcessTaskModel>>() {
					});
		} catch (JsonParseException e) {
			throw new SbpmException(e);
		} catch (JsonMappingException jme) {
			throw new SbpmException(jme);
		} catch (java.io.IOException io) {
			throw new SbpmException(io);
		}
	}

	/**
	 * Fetches all the stand alone task types. By default this collection will
	 * have a process name stand allone and will have the collection of task
	 * types. This will be used subsequently by other subsections of the
	 * sections
	 */
	private ProcessTask getAllStandAloneTaskTypes() throws SbpmException {
		/*
		 * Get List of all Task Types
		 */
		List<TaskType> taskTypeList = new ArrayList<TaskType>();
		// Takes every cached type in HashMap iteration order.
		Iterator<Entry<String, TaskType>> iterator = taskTypeCache.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, TaskType> entry = iterator.next();
			taskTypeList.add(entry.getValue());
		}

		ProcessTask t = new ProcessTask();
		t.setStandaloneTasks(true);
		t.setProcessName("STANDALONE");
		t.setTasks(taskTypeList);

		return t;
	}
	
	/**
	 * Adds the cache entries at 0-based positions from startIndex up to but not including
	 * endIndex, counted in HashMap iteration order. For example, 12 and 22 give ten types. They
	 * are appended to the given entry's list, or to a new STANDALONE entry when null.
	 */
	private ProcessTask getAllStandAloneTaskTypes(int startIndex, int endIndex, ProcessTask allStandAloneTaskTypes) throws SbpmException {
		/*
		 * Get List of all Task Types
		 */
		int position = 0;
		
		if (allStandAloneTaskTypes == null) {
			allStandAloneTaskTypes = new ProcessTask();
			allStandAloneTaskTypes.setStandaloneTasks(true);
			allStandAloneTaskTypes.setProcessName("STANDALONE");
			allStandAloneTaskTypes.setTasks(new ArrayList<TaskType>());
		}
		
		List<TaskType> taskTypeList = allStandAloneTaskTypes.getTasks();
		Iterator<Entry<String, TaskType>> iterator = taskTypeCache.entrySet().iterator();
		while (iterator.hasNext()) {
			
			Entry<String, TaskType> entry = iterator.next();
			if (position >= startIndex && position < endIndex) {
				taskTypeList.add(entry.getValue());
			}
			
			position ++;
		}

		return allStandAloneTaskTypes;
	}

	private ProcessTask getAllStandAloneTaskTypes(List<String> pinnedTasks) throws SbpmException {
		/*
		 * Get List of all Task Types
		 */
		List<TaskType> taskTypeList = new ArrayList<TaskType>();
		Iterator<Entry<String, TaskType>> iterator = taskTypeCache.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, TaskType> entry = iterator.next();
			// Matches on the cached type's ID, which loadAllTaskTypes also uses as the key. The
			// pinned flag is set on the cached object itself.
			if (pinnedTasks.contains(entry.getValue().getTaskTypeID())) { //pinning Task Types in Standalone View
				entry.getValue().setPinned(true);
				taskTypeList.add(entry.getValue());
			}
		}

		ProcessTask t = new ProcessTask();
		t.setStandaloneTasks(true);
		t.setProcessName("STANDALONE");
		t.setTasks(taskTypeList);

		return t;
	}

	/**
	 * 1. Clears the taskTypeCache
	 * 2. Loads all the task types
	 */
	private void loadAllTaskTypes(String keyword, String user) throws SbpmException {

		// Cleared first so types from an earlier call or another keyword do not remain.
		taskTypeCache.clear();
		
		try {
			IListView allTaskDefs = ProviderHelper.getAllTaskdefinitions(user);

			if (allTaskDefs != null) {

				Iterator<?> iterator = allTaskDefs.iterator();
				while (iterator.hasNext()) {
					TaskDefinitionView taskDefView = (TaskDefinitionView) iterator.next();

					if (keyword != null) {
						// The keyword match is a case-sensitive substring test on the task client
						// name.
						if (!taskDefView.getTaskClientName().contains(keyword)) {
							continue;
						}
					}
					
					String taskTypeID = taskDefView.getTaskTypeID();
					TaskType taskTypeDTO = loadTaskType(taskDefView);
					// A later definition with the same task type ID replaces the earlier one.
					taskTypeCache.put(taskTypeID, taskTypeDTO);
				}
			}
		} catch (PortalException e) {
			e.printStackTrace();
			throw new SbpmException(new Throwable(e));
		} catch (RuntimeException re) {
			re.printStackTrace();
			throw new SbpmException(re);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SbpmException(e);
		}
	}

	/**
	 * @param taskDefView
	 *            Towards conversion of the {@link TaskDefinitionView} to
	 *            {@link TaskType} DTO
	 * @return TaskType
	 * @throws PortalException 
	 */
	private TaskType loadTaskType(ITaskDefinition taskDefView) throws PortalException {
		TaskType taskTypeDTO = new TaskType();
		taskTypeDTO.setTaskTypeName(ProviderHelper.getTaskTypeDisplayName(taskDefView));

		String taskTypeID = taskDefView.getTaskTypeID();
		taskTypeDTO.setTaskTypeID(taskTypeID);
		taskTypeDTO.setEnabled(taskDefView.isEnabled());
		taskTypeDTO.setCollaborationEnabled(taskDefView.isCollaborationEnabled());

		String taskAppName = taskDefView.getTaskApplicationName();
		taskTypeDTO.setTaskAppName(taskAppName);
		String taskClientName = taskDefView.getTaskClientName();

		// App A and client B give /portlet/A___Bview.
		String taskViewPortletName = "/portlet/" + taskAppName + "___" + taskClientName + "view";
		taskTypeDTO.setTaskViewPortletName(taskViewPortletName);
		
		// A start portlet counts as defined only when at least one queue task portlet URI exists.
		if (taskDefView.getQueueTaskPortletURIs() == null || taskDefView.getQueueTaskPortletURIs().length == 0 ) {
			taskTypeDTO.setTaskStartPortletDefined(false);
		} else {
			taskTypeDTO.setTaskStartPortletDefined(true);
		}
		
		//Allowed Collaboration Types.
		IURI[] collaborationTasks = taskDefView.getCollaborationTasks();
		// One entry per collaboration task URI, each resolved to its definition to read its ID and
		// client name.
		CollaborationTasks[] allowedCollaborationTasks = new CollaborationTasks[collaborationTasks.length];
			for(int k=0;k<collaborationTasks.length;k++)
			{

				ITaskDefinition collaborationTaskDefinition = ProviderHelper.getTaskDefinition(collaborationTasks[k]);
				allowedCollaborationTasks[k] = new CollaborationTasks();
				allowedCollaborationTasks[k].setTaskTypeID(collaborationTaskDefinition.getTaskTypeID());
				allowedCollaborationTasks[k].setTaskTypeName(collaborationTaskDefinition.getTaskClientName());
			}
		taskTypeDTO.setAllowedCollaborationTasks(allowedCollaborationTasks);
		return taskTypeDTO;
	}

	/* (non-Javadoc)
	 * @see com.zallador.sbpm.providers.IProcessTaskTypesProvider#getAllAdminProcessTypes()
	 */
	@Override
	public Map<String, ProcessTask> getAllAdminProcessTypes() throws SbpmException {

		String userId = null;
		
		try {
			// Admin process types are fetched with the admin user's ID rather than a caller's.
			userId = ProviderHelper.getAdminUserID();
		} catch (PortalException e) {
			throw new SbpmException(e);
		}
		
		if (ProviderHelper.isISUp(userId)) {
			StringBuilder postData = new StringBuilder(" {");
			// Asks IS for items 1 through 1000 in a single request, with no pins and no keyword.
			postData.append("\"startIndex\" : ").append(" 1").append(",\"endIndex\" : ").append("1000").append("} ");
			String dataFromIS = ProviderHelper.getDataFromIS("/rest/rs/monitor/process/modelsWithTask", userId, postData.toString().trim());
			
			if (dataFromIS != null) {
				List<String> tempList = Collections.<String>emptyList();
				
				return getAllProcessTaskTypesMap(userId, dataFromIS, tempList, tempList);

			}
		}
		// Returned when IS is down or gave no reply; this map cannot be modified.
		return Collections.<String,ProcessTask>emptyMap();
	}
}
