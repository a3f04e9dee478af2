package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.constants.TaskTypeOption;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Candybar;
import com.zallador.sbpm.model.Candybars;
import com.zallador.sbpm.model.CaseType;
import com.zallador.sbpm.model.Permission;
import com.zallador.sbpm.model.ProcessTask;
import com.zallador.sbpm.model.TaskType;
import com.zallador.sbpm.model.TaskTypes;
import com.zallador.sbpm.providers.ICandybarTypesProvider;
import com.zallador.sbpm.util.AccessPrivilege;
import com.zallador.sbpm.util.TaskPrivileges;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.portal.PortalException;
import com.webmethods.rtl.util.Debug;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * This Provider implements the Candybar Types interface. In
 * addition, it contains the implementation required to communicate with Task
 * Engine and to provide the relative Business Data resources.<br>
 * This is a Data Provider class used to handle the Candybar Types data.
 *
 */


public class CandybarTypesProvider implements ICandybarTypesProvider {

    private Map<String, ProcessTask> allProcessTypes = new HashMap<String, ProcessTask>();
    private Map<String, TaskType> allTaskTypes = new HashMap<String, TaskType>();
    private volatile boolean loadedCandybars = false;
    private volatile boolean refreshingData = false;
    private AtomicInteger servingThreadCount = new AtomicInteger(0);

    public void loadAllCandybars(String userID) throws SbpmException {
        // Loads hold the class-wide lock, so only one reload runs at a time across all instances.
        // Readers are woken through this instance's monitor instead.
        synchronized (CandybarTypesProvider.class) {
            // wait for all serving threads to finish their job
            while (servingThreadCount.get() != 0);
            try {
                // clear data and reload
                clearData();
                long t1 = System.currentTimeMillis();
                loadAllProcessTypes();
                String teSource = (String) ProviderHelper.getUserPreference("TESource", userID, "sbpmPreferences");
                // Any TESource other than "MWS" loads task types from IS.
                if (teSource.equals("MWS")) {
                    loadAllTaskTypes(userID);
                } else {
                    loadAllTaskTypesFromIS(userID);
                }
                long t2 = System.currentTimeMillis();
                Debug.info("time taken to load candybars:" + (t2 - t1));
                // Set only after both loads return. If a load throws, the flag keeps its old
                // value, and a false value makes the next request reload again.
                loadedCandybars = true;
            } finally {
                // Cleared before the monitor is taken, and inside finally so readers are released
                // even when loading fails. A reader that still sees true under the monitor is
                // already waiting when notifyAll runs, so no wakeup is lost.
                refreshingData = false;
                synchronized (this) {
                    notifyAll();
                }
            }
        }
    }

    private void clearData() {
        allProcessTypes.clear();
        allTaskTypes.clear();
    }


    /**
     * This method is used to get the Candybar Types
     *
     * @param userID      This parameter is an ID of the user requesting for candybar
     * @param refreshData This parameter is a boolean value for reloading the data
     * @return It will return a Collection of Candybar Types
     * @throws SbpmException
     */
    public Candybars getCandybarTypes(String userID, boolean refreshData) throws SbpmException {
        return this.getCandybarTypes(userID, getAllTaskTypeOptionTypes(), refreshData);
    }


    /**
     * This method is used to get the Candybar Types
     *
     * @param userID   This parameter is an ID of the user requesting for candybar
     * @param types    This parameter is an array of task type option values
     *                 (process, task, case) to be loaded
     * @param refreshData This parameter is a boolean value for reloading the data
     * @return Collection of Candybar Types
     * @throws SbpmException
     */

    public Candybars getCandybarTypes(String userID, Integer[] types, boolean refreshData) throws SbpmException {
        return this.getCandybarTypes(userID, types, refreshData, false);
    }

    /**
     * This method is used to get the Candybar Types
     *
     * @param userID   This parameter is an ID of the user requesting for candybar
     * @param types    This parameter is an array of task type option values
     *                 (process, task, case) to be loaded
     * @param pin   this parameter is a boolean flag which restricts the result to the pinned items
     * @param refreshData This parameter is a boolean value for reloading the data
     * @return It will return a Collection of Candybar Types
     * @throws SbpmException
     */
    public Candybars getCandybarTypes(String userID, Integer[] types, boolean refreshData, boolean pin) throws SbpmException {
        return this.getCandybarTypesPaged(userID, types, 0, 100, 1, 10, refreshData, pin, false);
    }


    public Candybars getCandybarTypesPaged(String userID, int startIndex, int endIndex, int pageNumber, int pageSize, boolean refreshData) throws SbpmException {
        return this.getCandybarTypesPaged(userID, getAllTaskTypeOptionTypes(), startIndex, endIndex, pageNumber, pageSize, refreshData);
    }

    public Candybars getCandybarTypesPaged(String userID, Integer[] types, int startIndex, int endIndex, int pageNumber, int pageSize, boolean refreshData) throws SbpmException {
        return this.getCandybarTypesPaged(userID, types, startIndex, endIndex, pageNumber, pageSize, refreshData, false, false);
    }

    public Candybars getCandybarTypesPaged(String userID, Integer[] types, int startIndex, int endIndex, int pageNumber, int pageSize, boolean refreshData, boolean pin, boolean hidden) throws SbpmException {
        return this._getCandybarTypes(userID, types, startIndex, endIndex, pageNumber, pageSize, null, refreshData, pin, hidden);
    }

    public Candybars getCandybarTypesFiltered(String userID, int startIndex, int endIndex, int pageNumber, int pageSize, String filterValue, boolean refreshData) throws SbpmException {
        return this.getCandybarTypesFiltered(userID, getAllTaskTypeOptionTypes(), startIndex, endIndex, pageNumber, pageSize, filterValue, refreshData);
    }

    public Candybars getCandybarTypesFiltered(String userID, Integer[] types, int startIndex, int endIndex, int pageNumber, int pageSize, String filterValue, boolean refreshData) throws SbpmException {
        return this.getCandybarTypesFiltered(userID, types, startIndex, endIndex, pageNumber, pageSize, filterValue, refreshData, false, false);
    }


    public Candybars getCandybarTypesFiltered(String userID, Integer[] types, int startIndex, int endIndex, int pageNumber, int pageSize, String filterValue, boolean refreshData, boolean pin, boolean hidden) throws SbpmException {
        return this._getCandybarTypes(userID, types, startIndex, endIndex, pageNumber, pageSize, filterValue, refreshData, pin, hidden);
    }

    public Candybars getCandybarTypes(String userID, Integer[] types, boolean refreshData, boolean pin, boolean hidden) throws SbpmException {
        return this._getCandybarTypes(userID, types, 0, 100, 1, 10, null, refreshData, pin, hidden);
    }

    /**
     * This method is used to get the Candybar Types
     *
     * @param userID        This parameter is an ID of the user requesting for candybar
     * @param types         This parameter types for the corresponding candybars
     *                      (process, task, case).
     * @param startIndex    This parameter is used to set the initial limit.
     * @param endIndex      This parameter is used to set the final limit.
     * @param pageNumber    This parameter is used to set the page number to be fetched.
     * @param filterValue   This parameter is used to fetch the filtered values of data.
     * @param pageSize      This parameter is used to set the data size to be fetched.
     * @param refreshData   This parameter is used for the data to be reloaded to get the updated values.
     * @param pin           This parameter is a boolean value, true to return only pinned values.
     * @param hidden        This parameter is a boolean value, true to exclude the user's hidden types.
     * @return              It will return a Collection of processtype candybars, task type candybars, case type candybars.
     * @throws SbpmException
     */
    private Candybars _getCandybarTypes(String userID, Integer[] types, int startIndex, int endIndex, int pageNumber, int pageSize, String filterValue, boolean refreshData, boolean pin, boolean hidden) throws SbpmException {
        /**
         * <p> if the data are not loaded, or a refresh is requested while no refresh is running,
         * the data is reloaded; requests arriving during a refresh block until fresh data is available </p>
         */
        if ((refreshData && !refreshingData) || !loadedCandybars) {
            // wait for all serving threads to finish before reloading
            while (servingThreadCount.get() != 0);
            synchronized (CandybarTypesProvider.class) {
                // Tells arriving requests that a reload is running; loadAllCandybars clears it in
                // its finally block. The nested lock on the class is reentrant, so the call below
                // does not block itself.
                refreshingData = true;
                loadedCandybars = false;
                loadAllCandybars(userID);
            }
        }
        if (refreshingData) {
            synchronized (this) {
                try {
                    // MUST verify this again, the refresh may have finished meanwhile
                    if (refreshingData)
                        wait();
                } catch (InterruptedException e) {
                    // An interrupted wait falls through and the request serves whatever data is
                    // currently loaded.
                    e.printStackTrace();
                }
            }
        }
        Candybars candybars = new Candybars();
        try {
            synchronized (CandybarTypesProvider.class) {
                // Incremented under the class lock so a request cannot start counting while a
                // loader holds that lock and spins on the count. New requests block here until the
                // reload ends.
                servingThreadCount.incrementAndGet();
            }
            candybars.setHasMoreItems(Boolean.FALSE);
            List<Candybar<ProcessTask>> processTypeList = new ArrayList<Candybar<ProcessTask>>();
            List<Candybar<TaskType>> taskTypeList = new ArrayList<Candybar<TaskType>>();
            List<Candybar<CaseType>> caseTypeList = new ArrayList<Candybar<CaseType>>();

            // One item past endIndex is requested so the caller can learn whether more exist.
            // Example: startIndex 20, endIndex 30 asks for 31. If 31 are found, hasMoreItems is
            // true, 30 are kept and the first 20 are skipped below, leaving 10.
            Integer itemsToAdd = endIndex + 1;
            // The budget is shared and spent in the order of types, so earlier types can use it
            // up. The breaks skip every later type once it reaches zero. Unknown type values are
            // ignored.
            for (Integer type : types) {
                if (TaskTypeOption.PROCESS.getValue() == type.intValue()) {
                    processTypeList = getProcessTypeCandybars(userID, filterValue, itemsToAdd, pin, hidden);
                    itemsToAdd = itemsToAdd - processTypeList.size();
                    if (itemsToAdd < 1) {
                        candybars.setHasMoreItems(Boolean.TRUE);
                        // drop the last item, its presence only signals that more items exist
                        processTypeList.remove(processTypeList.size() - 1);
                        break;
                    }
                } else if (TaskTypeOption.TASK.getValue() == type.intValue()) {
                    taskTypeList = getTaskTypeCandybars(userID, filterValue, itemsToAdd, pin, hidden);
                    itemsToAdd = itemsToAdd - taskTypeList.size();
                    if (itemsToAdd < 1) {
                        candybars.setHasMoreItems(Boolean.TRUE);
                        // drop the last item, its presence only signals that more items exist
                        taskTypeList.remove(taskTypeList.size() - 1);
                        break;
                    }
                } else {
                    // Case types are only listed when case management is enabled.
                    if (TaskTypeOption.CASE.getValue() == type.intValue() && ProviderHelper.isCaseManagementEnabled()) {
                        try {
                            caseTypeList = getCaseTypeCandybars(userID, filterValue, itemsToAdd, pin, hidden);
                            itemsToAdd = itemsToAdd - caseTypeList.size();
                            if (itemsToAdd < 1) {
                                candybars.setHasMoreItems(Boolean.TRUE);
                                // drop the last item, its presence only signals that more items exist
                                caseTypeList.remove(caseTypeList.size() - 1);
                                break;
                            }
                        } catch (SbpmException sbe) {
                            // A case type failure is logged and the case list stays empty, so
                            // process and task types are still returned.
                            Debug.warn(sbe.getMessage());
                        }
                    }
                }
            }

            // startIndex is skipped across process, task and case lists taken as one sequence, in
            // that order. Example: 3 process and 5 task types with startIndex 4 return task types
            // from index 1 and all case types. The process list is not set.
            if (processTypeList.size() > 0 && startIndex < processTypeList.size()) {
                candybars.setProcessTypeCandybars(processTypeList.subList(startIndex, processTypeList.size()));
                candybars.setTaskTypeCandybars(taskTypeList);
                candybars.setCaseTypeCandybars(caseTypeList);
            } else if ((startIndex - processTypeList.size()) < taskTypeList.size()) {
                candybars.setTaskTypeCandybars(taskTypeList.subList(startIndex - processTypeList.size(), taskTypeList.size()));
                candybars.setCaseTypeCandybars(caseTypeList);
            } else
                candybars.setCaseTypeCandybars(caseTypeList.subList(Math.min(startIndex - processTypeList.size() - taskTypeList.size(), caseTypeList.size()), caseTypeList.size()));

            return candybars;
        } catch (SbpmException sbe) {
            sbe.printStackTrace();
            throw sbe;
        } finally {
            // Decremented in finally so a failed request never leaves the count above zero, which
            // would make reloads spin forever.
            servingThreadCount.decrementAndGet();
        }
    }

    /**
     * Used to get task types local
     *
     * @param userID
     * @param pageNumber
     * @param pageSize
     * @return
     * @throws SbpmException
     */
    public Candybars getTaskTypesLocal(String userID, int pageNumber, int pageSize) throws SbpmException {
        // Counts as a serving thread, but never triggers or waits for a reload; it reads whatever
        // task types are loaded at the time.
        synchronized (CandybarTypesProvider.class) {
            servingThreadCount.incrementAndGet();
        }
        try {
            // pageNumber is 1-based. Example: page 2 of size 10 gives startIndex 10 and endIndex
            // 20, so up to 21 are fetched and at most 20 are returned.
            int startIndex = (pageNumber - 1) * pageSize;
            // one item past the page: its presence only signals that more items exist
            int endIndex = startIndex + pageSize;

            Candybars candybars = new Candybars();
            candybars.setHasMoreItems(Boolean.FALSE);
            List<Candybar<TaskType>> taskTypeList = new ArrayList<Candybar<TaskType>>();

            Integer itemsToAdd = endIndex + 1;
            taskTypeList = getTaskTypeCandybars(userID, null, itemsToAdd, false, false);
            itemsToAdd = itemsToAdd - taskTypeList.size();
            if (itemsToAdd < 1) {
                candybars.setHasMoreItems(Boolean.TRUE);
                taskTypeList.remove(taskTypeList.size() - 1);
            }

            // The list starts at the first task type; startIndex only sets the size of the budget.
            candybars.setTaskTypeCandybars(taskTypeList);
            return candybars;
        } finally {
            servingThreadCount.decrementAndGet();
        }

    }

    /**
     * Filter the task list based on access privilege
     *
     * @param processTask
     * @param userID
     * @return
     * @throws SbpmException
     */
    private ProcessTask filterTasksInProcess(ProcessTask processTask, String userID) throws SbpmException {

        // A process without tasks is returned as the same instance.
        if (processTask.getTasks() == null || processTask.getTaskCount() < 1)
            return processTask;
        // The copy keeps the cached process unchanged; only the fields set here are carried over,
        // with the task list narrowed to task types the user can access.
        ProcessTask tempProcessTask = new ProcessTask();
        tempProcessTask.setDescription(processTask.getDescription());
        tempProcessTask.setExecutionEnabled(processTask.isExecutionEnabled());
        tempProcessTask.setModelVersion(processTask.getModelVersion());
        tempProcessTask.setPinned(processTask.isPinned());
        tempProcessTask.setProcessKey(processTask.getProcessKey());
        tempProcessTask.setProcessName(processTask.getProcessName());
        tempProcessTask.setStandaloneTasks(processTask.isStandaloneTasks());

        Iterator<TaskType> taskIterator = processTask.getTasks().iterator();
        List<TaskType> tempProcessTaskList = new ArrayList<TaskType>();
        while (taskIterator.hasNext()) {
            TaskType taskType = taskIterator.next();
            if (hasAccessToTaskType(userID, taskType.getTaskTypeID())) {
                tempProcessTaskList.add(taskType);
            }
        }
        tempProcessTask.setTasks(tempProcessTaskList);

        return tempProcessTask;
    }

    /**
     * Loading the list of Case Type Candybars from Sbpm Case Management
     *
     * @param userID         Name of the user requesting the case types.
     * @param filterValue    Name of the pre defined value given for comparison purposes.
     * @param maxSizeAllowed Size which is used for limiting the number of data.
     * @param pin            If 'true' only the pinned data of the user is added.
     * @param hidden         If 'true' the user's hidden case types are excluded.
     * @return
     * @throws SbpmException
     */
    private List<Candybar<CaseType>> getCaseTypeCandybars(String userID, String filterValue, int maxSizeAllowed, boolean pin, boolean hidden) throws SbpmException {
        // Case types come from CaseTypeProvider on every call, not from the cached maps.
        Map<String, CaseType> userCaseTypes = getUserCaseTypes(userID);
        List<Candybar<CaseType>> caseTypeCandybars = new ArrayList<Candybar<CaseType>>();

        UserPreferencesProvider upp = new UserPreferencesProvider();
        Map<String, List<String>> hiddenItems = upp.getHiddenTypes(userID);
        Map<String, List<String>> pinnedItems = upp.getPinnedItems(userID);

        List<String> caseHiddenTypes = new ArrayList<String>();
        // Hidden case types are only excluded when hidden is true; a missing key leaves the list
        // empty.
        if (hidden && hiddenItems != null)
            caseHiddenTypes = hiddenItems.getOrDefault("hiddenCaseTypes", caseHiddenTypes);
        List<String> casePins = pinnedItems.get("pinnedCaseTypeList");

        if (filterValue == null)
            addCaseTypes(caseTypeCandybars, casePins, caseHiddenTypes, maxSizeAllowed, userCaseTypes, pin);
        else
            addCaseTypes(filterValue, caseTypeCandybars, casePins, caseHiddenTypes, maxSizeAllowed, userCaseTypes, pin);

        return caseTypeCandybars;
    }

    /**
     * Loading the list of Process Type Candybars
     *
     * @param userID            Name of the user requesting the process types.
     * @param filterValue       Name of the pre defined value given for comparison purposes.
     * @param maxSizeAllowed  Size which is used for limiting the number of data.
     * @param pinnedItemsOnly   If 'true' only the pinned data of the user is added.
     * @param hidden            If 'true' the user's hidden process types are excluded.
     * @return processTypeCandybars    List of processTypeCandybars corresponding to the data.
     * @throws SbpmException
     */
    private List<Candybar<ProcessTask>> getProcessTypeCandybars(String userID, String filterValue, int maxSizeAllowed, boolean pinnedItemsOnly, boolean hidden) throws SbpmException {
        List<Candybar<ProcessTask>> processTypeCandybars = new ArrayList<Candybar<ProcessTask>>();
        try {
            // Without the business processes privilege the result is an empty list.
            if (TaskUtil.hasAccess(userID, AccessPrivilege.BUSINESS_PROCESSES_ACCESS.getAlias())) {
                UserPreferencesProvider upp = new UserPreferencesProvider();
                Map<String, List<String>> pinnedItems = upp.getPinnedItems(userID);
                Map<String, List<String>> hiddenItems = upp.getHiddenTypes(userID);

                List<String> processPins = pinnedItems.get("pinnedProcessList");
                List<String> processHiddenTypes = new ArrayList<String>();
                if (hidden && hiddenItems != null)
                    processHiddenTypes = hiddenItems.getOrDefault("hiddenProcessTypes", processHiddenTypes);

                // An empty list of allowed processes places no restriction by name.
                List<String> processNamesAllowed = ProviderHelper.getUserAllowedProcesses(userID);
                if (!processNamesAllowed.isEmpty()) {
                    if (filterValue == null) {
                        // a process that matches several allowed names is listed once, and the limit holds for all names together
                        List<String> listedOrHidden = new ArrayList<String>(processHiddenTypes);
                        for (String procName : processNamesAllowed) {
                            // Each allowed name acts as a case-insensitive substring filter on
                            // process keys. Example: "Order" matches both "OrderEntry" and
                            // "orderReturn". The budget passed is what is left after earlier
                            // names.
                            addProcessTasks(procName, processTypeCandybars, processPins, listedOrHidden, maxSizeAllowed - processTypeCandybars.size(), userID, pinnedItemsOnly);
                            for (Candybar<ProcessTask> listed : processTypeCandybars)
                                listedOrHidden.add(listed.getItem().getProcessKey());
                        }
                    } else {
                        // The filter must equal one of the allowed names exactly, and is then
                        // still applied as a substring match.
                        if (processNamesAllowed.contains(filterValue)) {
                            addProcessTasks(filterValue, processTypeCandybars, processPins, processHiddenTypes, maxSizeAllowed, userID, pinnedItemsOnly);
                        }
                    }
                } else {
                    if (filterValue == null)
                        addProcessTasks(processTypeCandybars, processPins, processHiddenTypes, maxSizeAllowed, userID, pinnedItemsOnly);
                    else
                        addProcessTasks(filterValue, processTypeCandybars, processPins, processHiddenTypes, maxSizeAllowed, userID, pinnedItemsOnly);
                }
            }
            return processTypeCandybars;
        } catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(e);
        } catch (SbpmException e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
    }

    /**
     * @param filterValue       Name of the pre defined value given for comparison purposes.
     * @param processTypeCandybars    List of processTypeCandybars corresponding to the data.
     * @param processPins       Pinned data for the corresponding user
     * @param processHiddenTypes List of the process types to be excluded.
     * @param maxSizeAllowed  Size which is used for limiting the number of data.
     * @param userID            Name of the user requesting the process types.
     * @param pinnedItemsOnly   If 'true' only the pinned data of the user is added.
     * @throws SbpmException
     */
    private void addProcessTasks(String filterValue, Collection<Candybar<ProcessTask>> processTypeCandybars, List<String> processPins, List<String> processHiddenTypes, int maxSizeAllowed, String userID, boolean pinnedItemsOnly) throws SbpmException {
        ProcessTask processTask;
        //Filtering of tasks carried out here.
        for (String processPin : processPins) {
            processTask = allProcessTypes.get(processPin);
            // A zero budget adds nothing. Pins missing from the loaded process types are skipped.
            if (processTask != null && containsIgnoreCase(processTask.getProcessKey(), filterValue) && maxSizeAllowed != 0 && !processHiddenTypes.contains(processTask.getProcessKey())) {
                addProcessTypeToList(processTypeCandybars, processTask, true, userID);
                maxSizeAllowed--;
            }
        }
        // A budget that starts negative never reaches zero in the loop above, so every matching
        // pin is added and the unpinned pass is skipped.
        if (maxSizeAllowed < 0)
            return;
        if (!pinnedItemsOnly) {
            // All pins are excluded from the second pass, including those left out above as hidden
            // or not matching.
            Set<String> tempPinnedSet = new HashSet<String>(processPins);
            Iterator<String> iterator = allProcessTypes.keySet().iterator();
            while (iterator.hasNext() && maxSizeAllowed != 0) {
                String processKey = iterator.next();
                if (!tempPinnedSet.contains(processKey) && containsIgnoreCase(processKey, filterValue) && !processHiddenTypes.contains(processKey)) {
                    addProcessTypeToList(processTypeCandybars, allProcessTypes.get(processKey), false, userID);
                    maxSizeAllowed--;
                }
            }
        }
    }

    /**
     * @param processTypeCandybars    List of processTypeCandybars corresponding to the data.
     * @param processPins       Pinned data for the corresponding user
     * @param processHiddenTypes List of the process types to be excluded.
     * @param maxSizeAllowed  Size which is used for limiting the number of data.
     * @param userID            Name of the user requesting the process types.
     * @param pinnedItemsOnly   If 'true' only the pinned data of the user is added.
     * @throws SbpmException
     */
    private void addProcessTasks(Collection<Candybar<ProcessTask>> processTypeCandybars, List<String> processPins, List<String> processHiddenTypes, int maxSizeAllowed, String userID, boolean pinnedItemsOnly) throws SbpmException {
        ProcessTask processTask;
        for (String processPin : processPins) {
            processTask = allProcessTypes.get(processPin);
            if (processTask != null && maxSizeAllowed != 0 && !processHiddenTypes.contains(processTask.getProcessKey())) {
                addProcessTypeToList(processTypeCandybars, processTask, true, userID);
                maxSizeAllowed--;
            }
        }
        if (maxSizeAllowed < 0)
            return;
        if (!pinnedItemsOnly) {
            Set<String> tempPinnedSet = new HashSet<String>(processPins);
            Iterator<String> iterator = allProcessTypes.keySet().iterator();
            while (iterator.hasNext() && maxSizeAllowed != 0) {
                String processKey = iterator.next();
                if (!tempPinnedSet.contains(processKey) && !processHiddenTypes.contains(processKey)) {
                    addProcessTypeToList(processTypeCandybars, allProcessTypes.get(processKey), false, userID);
                    maxSizeAllowed--;
                }
            }
        }
    }

    /**
     * ContainsIgnoreCase ignores the case of characters and checks whether the string contains the key.
     *
     * @param str   Name of the string
     * @param key   The characters that are to be searched for.
     * @return      True if the string contains the key, false otherwise
     */
    private boolean containsIgnoreCase(String str, String key) {
        // Both sides are lower-cased before the substring test.
        return str.toLowerCase().contains(key.toLowerCase());
    }

    /**
     * Loading the list of Task Type Candybars
     *
     * @param userID            Name of the user requesting the Task types.
     * @param filterValue       Name of the pre defined value given for comparison purposes.
     * @param maxSizeAllowed  Size which is used for limiting the number of data.
     * @param pinnedItemsOnly   If 'true' only the pinned data of the user is added.
     * @param hidden            If 'true' the user's hidden task types are excluded.
     * @return taskTypeCandyBars     List of candybars for the task list.
     * @throws SbpmException
     */
    private List<Candybar<TaskType>> getTaskTypeCandybars(String userID, String filterValue, int maxSizeAllowed, boolean pinnedItemsOnly, boolean hidden) throws SbpmException {
        List<Candybar<TaskType>> taskTypeCandyBars = new ArrayList<Candybar<TaskType>>();
        UserPreferencesProvider upp = new UserPreferencesProvider();
        Map<String, List<String>> pinnedItems = upp.getPinnedItems(userID);
        Map<String, List<String>> hiddenItems = upp.getHiddenTypes(userID);

        List<String> taskHiddenTypes = new ArrayList<String>();
        // Hidden task types are only excluded when hidden is true; a missing key leaves the list
        // empty.
        if (hidden && hiddenItems != null)
            taskHiddenTypes = hiddenItems.getOrDefault("hiddenTaskTypes", taskHiddenTypes);
        List<String> taskPins = pinnedItems.get("pinnedTaskTypeList");

        if (filterValue == null) {
            addTaskTypes(taskTypeCandyBars, taskPins, taskHiddenTypes, maxSizeAllowed, userID, pinnedItemsOnly);
        } else {
            addTaskTypes(filterValue, taskTypeCandyBars, taskPins, taskHiddenTypes, maxSizeAllowed, userID, pinnedItemsOnly);
        }
        return taskTypeCandyBars;
    }

    /**
     * @param filterValue       Name of the pre defined value given for comparison purposes.
     * @param taskTypeCandyBars List of candybars for the task list.
     * @param taskPins          List of pinned tasks of the requested user
     * @param taskHiddenTypes   List of the task types to be excluded.
     * @param maxSizeAllowed  Size which is used for limiting the number of data.
     * @param userId            The user requesting for the tasks
     * @param pinnedItemsOnly   If 'true' only the pinned data of the user is added.
     * @throws SbpmException
     */
    private void addTaskTypes(String filterValue, Collection<Candybar<TaskType>> taskTypeCandyBars, List<String> taskPins, List<String> taskHiddenTypes, int maxSizeAllowed, String userId, boolean pinnedItemsOnly) throws SbpmException {
        TaskType taskType;
        // Pins missing from the loaded task types are skipped.
        for (String taskPin : taskPins) {
            taskType = allTaskTypes.get(taskPin);
            if (taskType != null && hasAccessToTaskType(userId, taskType.getTaskTypeID()) && containsIgnoreCase(taskType.getTaskTypeName(), filterValue) && maxSizeAllowed != 0 && !taskHiddenTypes.contains(taskType.getTaskTypeID())) {
                addTaskTypeToList(taskTypeCandyBars, taskType, true);
                maxSizeAllowed--;
            }
        }
        // A budget that starts negative never reaches zero in the loop above, so every matching
        // pin is added and the unpinned pass is skipped.
        if (maxSizeAllowed < 0)
            return;
        if (!pinnedItemsOnly) {
            // All pins are excluded from the second pass, including those left out above.
            Set<String> tempPinnedSet = new HashSet<String>(taskPins);
            Iterator<String> iterator = allTaskTypes.keySet().iterator();
            while (iterator.hasNext()) {
                String taskTypeID = iterator.next();
                if (hasAccessToTaskType(userId, taskTypeID) && !tempPinnedSet.contains(taskTypeID) && containsIgnoreCase(allTaskTypes.get(taskTypeID).getTaskTypeName(), filterValue) && maxSizeAllowed != 0 && !taskHiddenTypes.contains(taskTypeID)) {
                    addTaskTypeToList(taskTypeCandyBars, allTaskTypes.get(taskTypeID), false);
                    maxSizeAllowed--;
                }
            }
        }
    }

    /**
     * @param taskTypeCandyBars List of candybars for the task list.
     * @param taskPins          List of pinned tasks of the requested user
     * @param taskHiddenTypes   List of the task types to be excluded.
     * @param maxSizeAllowed  Size which is used for limiting the number of data.
     * @param userId            The user requesting for the tasks
     * @param pinnedItemsOnly   If 'true' only the pinned data of the user is added.
     * @throws SbpmException
     */
    private void addTaskTypes(Collection<Candybar<TaskType>> taskTypeCandyBars, List<String> taskPins, List<String> taskHiddenTypes, int maxSizeAllowed, String userId, boolean pinnedItemsOnly) throws SbpmException {
        TaskType taskType;
        for (String taskPin : taskPins) {
            taskType = allTaskTypes.get(taskPin);
            if (taskType != null && hasAccessToTaskType(userId, taskType.getTaskTypeID()) && maxSizeAllowed != 0 && !taskHiddenTypes.contains(taskType.getTaskTypeID())) {
                addTaskTypeToList(taskTypeCandyBars, taskType, true);
                maxSizeAllowed--;
            }
        }
        if (maxSizeAllowed < 0)
            return;

        if (!pinnedItemsOnly) {
            Set<String> tempPinnedSet = new HashSet<String>(taskPins);
            Iterator<String> iterator = allTaskTypes.keySet().iterator();
            while (iterator.hasNext()) {
                String taskTypeID = iterator.next();
                if (hasAccessToTaskType(userId, taskTypeID) && !tempPinnedSet.contains(taskTypeID) && maxSizeAllowed != 0 && !taskHiddenTypes.contains(taskTypeID)) {
                    addTaskTypeToList(taskTypeCandyBars, allTaskTypes.get(taskTypeID), false);
                    maxSizeAllowed--;
                }
            }
        }
    }

    private boolean hasAccessToTaskType(String userId, String taskTypeID) throws SbpmException {
        try {
            String teURL = (String) ProviderHelper.getUserPreference("TEUrl", userId, "sbpmPreferences");
            String teSource = (String) ProviderHelper.getUserPreference("TESource", userId, "sbpmPreferences");

            RestContentType contentType = new RestContentType();
            contentType.setInputContentType(MediaType.APPLICATION_JSON);
            contentType.setOutputContentType(MediaType.APPLICATION_JSON);

            if (teURL != null && !teURL.equals("") && !teURL.startsWith("http://localhost")) {
                Response clientResponse = null;
                Boolean hasPermission = false;
                // MWS and IS use different paths; only MWS has the "/rest" prefix.
                if (teSource.equals("MWS")) {
                    clientResponse = RestServiceHandler.doGet(
                            teURL + "/rest/bc/candybars/local/taskTypePermission/" + taskTypeID,
                            userId, RestServiceHandler.SERVER_TYPE.MWS, contentType);
                    // The body is read as text; anything other than "true", in any case, counts as
                    // no access.
                    hasPermission = Boolean.valueOf(clientResponse.readEntity(String.class));
                } else {
                    clientResponse = RestServiceHandler.doGet(
                            teURL + "/bc/candybars/local/taskTypePermission/" + taskTypeID,
                            userId, RestServiceHandler.SERVER_TYPE.IS, contentType);
                    Permission permission = clientResponse.readEntity(Permission.class);
                    hasPermission = Boolean.valueOf(permission.getPermission());
                }
                return hasPermission;

            } else {
                return TaskUtil.hasAccess(userId, taskTypeID + "."
                        + TaskPrivileges.CUSTOM_INBOX.getVerb());
            }
        } catch (PortalException e) {
            // Portal failures are wrapped rather than treated as a denial.
            throw new SbpmException(e);
        }
    }

    /**
     * Checks only the local privilege, and treats a portal failure as no permission.
     */
    public Boolean hasPermission(String userId, String taskTypeID) throws BCLocalizedException {
        try {
            return TaskUtil.hasAccess(userId, taskTypeID + "."
                    + TaskPrivileges.CUSTOM_INBOX.getVerb());
        } catch (PortalException e) {
            return false;
        }
    }

    private void addTaskTypeToList(Collection<Candybar<TaskType>> candybarList, TaskType taskType, boolean pinnedValue) {
        Candybar<TaskType> candybar = new Candybar<TaskType>(taskType.getTaskTypeName(),
                "TaskType", pinnedValue, taskType, taskType.getDescription());
        candybarList.add(candybar);
    }

    private void addProcessTypeToList(Collection<Candybar<ProcessTask>> candybarList, ProcessTask processType, boolean pinnedValue, String userID) throws SbpmException {
        // A user named "Administrator", in any case, sees every task of a process; others get a
        // filtered copy.
        if (!userID.equalsIgnoreCase("Administrator")) {
            processType = filterTasksInProcess(processType, userID);
        }
        Candybar<ProcessTask> candybar = new Candybar<ProcessTask>(processType.getProcessName(),
                "ProcessType", pinnedValue, processType, "");
        candybarList.add(candybar);
    }

    /**
     * Pins are looked up among the user's own case types, so pins the user has no case type for
     * are skipped. The filter is matched against the case type name, hiding and pins go by case
     * type ID.
     */
    private void addCaseTypes(String filterValue, Collection<Candybar<CaseType>> caseTypeCandyBars, List<String> casePins, List<String> caseHiddenTypes, int maxSizeAllowed, Map<String, CaseType> userCaseTypes, boolean pinnedItemsOnly) {
        CaseType caseType;
        for (String casePin : casePins) {
            caseType = userCaseTypes.get(casePin);
            if (caseType != null && containsIgnoreCase(caseType.getCaseTypeName(), filterValue) && maxSizeAllowed != 0 && !caseHiddenTypes.contains(caseType.getCaseTypeID())) {
                addCaseTypeToList(caseTypeCandyBars, caseType, true);
                maxSizeAllowed--;
            }
        }
        // A budget that starts negative never reaches zero in the loop above, so every matching
        // pin is added and the unpinned pass is skipped.
        if (maxSizeAllowed < 0)
            return;
        if (!pinnedItemsOnly) {
            // All pins are excluded from the second pass, including those left out above.
            Set<String> tempPinnedSet = new HashSet<String>(casePins);
            Iterator<String> iterator = userCaseTypes.keySet().iterator();
            while (iterator.hasNext() && maxSizeAllowed != 0) {
                String caseTypeID = iterator.next();
                if (!tempPinnedSet.contains(caseTypeID) && containsIgnoreCase(userCaseTypes.get(caseTypeID).getCaseTypeName(), filterValue) && !caseHiddenTypes.contains(caseTypeID)) {
                    addCaseTypeToList(caseTypeCandyBars, userCaseTypes.get(caseTypeID), false);
                    maxSizeAllowed--;
                }
            }
        }
    }

    /**
     * Same as the filtered variant, without the name filter.
     */
    private void addCaseTypes(Collection<Candybar<CaseType>> caseTypeCandyBars, List<String> casePins, List<String> caseHiddenTypes, int maxSizeAllowed, Map<String, CaseType> userCaseTypes, boolean pinnedItemsOnly) {
        CaseType caseType;
        for (String casePin : casePins) {
            caseType = userCaseTypes.get(casePin);
            if (caseType != null && maxSizeAllowed != 0 && !caseHiddenTypes.contains(caseType.getCaseTypeID())) {
                addCaseTypeToList(caseTypeCandyBars, caseType, true);
                maxSizeAllowed--;
            }
        }
        if (maxSizeAllowed < 0)
            return;
        if (!pinnedItemsOnly) {
            Set<String> tempPinnedSet = new HashSet<String>(casePins);
            Iterator<String> iterator = userCaseTypes.keySet().iterator();
            while (iterator.hasNext() && maxSizeAllowed != 0) {
                String caseTypeID = iterator.next();
                if (!tempPinnedSet.contains(caseTypeID) && !caseHiddenTypes.contains(caseTypeID)) {
                    addCaseTypeToList(caseTypeCandyBars, userCaseTypes.get(caseTypeID), false);
                    maxSizeAllowed--;
                }
            }
        }
    }

    private void addCaseTypeToList(Collection<Candybar<CaseType>> candybarList, CaseType caseType, boolean pinnedValue) {
        Candybar<CaseType> candybar = new Candybar<CaseType>(caseType.getCaseTypeName(),
                "CaseType", pinnedValue, caseType, "");
        candybarList.add(candybar);
    }

    /**
     * This method is used to load all the task types for the requested user id.
     *
     * @param userId    The user requesting for the task types
     * @throws SbpmException
     */
    private void loadAllTaskTypes(String userId) throws SbpmException {
        RestContentType contentType = new RestContentType();
        contentType.setInputContentType(MediaType.APPLICATION_JSON);
        contentType.setOutputContentType(MediaType.APPLICATION_JSON);

        //get the task engine url
        String teURL = (String) ProviderHelper.getUserPreference("TEUrl", userId, "sbpmPreferences");
        // An empty TEUrl loads nothing, so task types stay empty after clearData. A null TEUrl
        // takes the local branch.
        if (teURL != null && teURL.equals(""))
            return;
        if (teURL != null && !teURL.equals("") && !teURL.startsWith("http://localhost")) {
            //get the response of the task types
            Response clientResponse = RestServiceHandler.doGet(teURL + "/rest/bc/candybars/local/taskTypes", userId, RestServiceHandler.SERVER_TYPE.MWS, contentType);
            TaskTypes taskTypes = clientResponse.readEntity(TaskTypes.class);

            //create a Map<String, TaskType>
            Map<String, TaskType> taskTypeMap = new HashMap<String, TaskType>();
            // Task types sharing an ID keep the last one read.
            for (TaskType taskType : taskTypes.getTaskTypes()) {
                taskTypeMap.put(taskType.getTaskTypeID(), taskType);
            }
            // The whole map is replaced, not filled in place.
            allTaskTypes = taskTypeMap;

        } else {
            // get the task types local
            try {
                // Local task types load only when the task engine reports it is up; otherwise the
                // map stays empty.
                if ((Boolean.valueOf(ProviderHelper.isTaskEngineUp(userId)))) {
                    TaskTypeProvider taskTypeProvider = new TaskTypeProvider();
                    allTaskTypes = taskTypeProvider.getTaskTypeMap();
                }
            } catch (BCLocalizedException e) {
                throw new SbpmException(e);
            }
        }
    }


    /**
     * This method is used to load all the task types from the IS
     * @param userId    The user requesting for the task types
     * @throws SbpmException
     */
    private void loadAllTaskTypesFromIS(String userId) throws SbpmException {
        //get the task engine url
        RestContentType contentType = new RestContentType();
        contentType.setInputContentType(MediaType.APPLICATION_JSON);
        contentType.setOutputContentType(MediaType.APPLICATION_JSON);
        String teURL = (String) ProviderHelper.getUserPreference("TEUrl", userId, "sbpmPreferences");
        // An empty TEUrl loads nothing, so task types stay empty after clearData.
        if (teURL != null && teURL.equals(""))
            return;

        //get the response of the task types
        Response clientResponse = RestServiceHandler.doGet(teURL + "/bc/candybars/local/taskTypes", userId, RestServiceHandler.SERVER_TYPE.IS, contentType);
        TaskTypes taskTypes = clientResponse.readEntity(TaskTypes.class);
        //create a Map<String, TaskType>
        Map<String, TaskType> taskTypeMap = new HashMap<String, TaskType>();
        // Task types sharing an ID keep the last one read.
        for (TaskType taskType : taskTypes.getTaskTypes()) {
            taskTypeMap.put(taskType.getTaskTypeID(), taskType);
        }
        allTaskTypes = taskTypeMap;
    }

    /**
     * Reads task types straight from TaskTypeProvider, bypassing the cached map.
     */
    public Map<String, TaskType> getAllTaskTypesLocal() throws SbpmException {
        TaskTypeProvider provider = new TaskTypeProvider();
        return provider.getTaskTypeMap();
    }

    /**
     * This method is used to load all the process types for all users
     *
     * @throws SbpmException
     */
    private void loadAllProcessTypes() throws SbpmException {

        ProcessTaskTypesProvider provider = new ProcessTaskTypesProvider();
        try {
            // Process types are the admin set for all users; per-user narrowing happens when
            // candybars are built.
            allProcessTypes = provider.getAllAdminProcessTypes();
        } catch (SbpmException sbe) {
            // A failure is logged at debug level and swallowed, so the process list stays empty
            // until the next reload, while task types still load.
            Debug.debug(sbe);
        }
    }


    /**
     * This method is used map the caseTypeList to case type ids in order to get the
     * case types for the requested user.
     *
     * @param userId    user requesting for the case type
     * @throws SbpmException
     */
    private Map<String, CaseType> getUserCaseTypes(String userId) throws SbpmException {
        Map<String, CaseType> userCaseTypes = new HashMap<String, CaseType>();
        CaseTypeProvider caseTypeprovider = new CaseTypeProvider();
        List<CaseType> caseTypeList = caseTypeprovider.getAllCaseTypes(userId);
        // A null list gives an empty map; case types sharing an ID keep the last one.
        if (caseTypeList != null) {
            for (CaseType caseType : caseTypeList) {
                userCaseTypes.put(caseType.getCaseTypeID(), caseType);
            }
        }
        return userCaseTypes;
    }

    /**
     * This method is used to get all the task type options to load
     */
    private Integer[] getAllTaskTypeOptionTypes() {
        // This order decides which types spend the shared budget first in _getCandybarTypes: case,
        // then task, then process.
        return new Integer[]{TaskTypeOption.CASE.getValue(), TaskTypeOption.TASK.getValue(), TaskTypeOption.PROCESS.getValue()};
    }
}
