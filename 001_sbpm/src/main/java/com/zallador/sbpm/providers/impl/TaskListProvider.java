/*
 * Lists, counts and changes workflow tasks for a named user through the portal's task business
 * policy. Keyword searches either go to the HPSTRA full-text engine, when both the task type and
 * the user's preference enable it, or run as two passes, one on customTaskID and one on taskID,
 * whose results are concatenated. Every search builds a TaskSearchQueryV2 and passes it through
 * setSearchTerms, which turns the holder's page number and SearchTerm list into query indices and
 * terms. Saved-search listing starts from a stored query, and the unaccepted-task methods add
 * assignment terms to theirs. Mutating methods check a privilege for each task and then call
 * updateTask, which sends the task's current version number with the property map.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.SearchTerm;
import com.zallador.sbpm.model.Task;
import com.zallador.sbpm.model.TaskList;
import com.zallador.sbpm.model.TaskSearchQueryHolder;
import com.zallador.sbpm.providers.ITaskListProvider;
import com.zallador.sbpm.util.DefaultSearches;
import com.zallador.sbpm.util.TaskPrivileges;
import com.zallador.sbpm.util.TaskUtil;
import com.webmethods.caf.faces.data.task.ITaskExtendedInfo;
import com.webmethods.caf.faces.data.task.ITaskInfo;
import com.webmethods.caf.faces.data.task.TaskSavedSearchContentProvider;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.IBizPolicyManager;
import com.webmethods.portal.bizPolicy.biz.task.ITaskBizPolicy;
import com.webmethods.portal.bizPolicy.biz.task.impl.TaskInfoExtended;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.service.task.ITaskDefinition;
import com.webmethods.portal.service.task.ITaskSearchRecord;
import com.webmethods.portal.service.task.IndexEngineType;
import com.webmethods.portal.service.task.TaskSearchQuery;
import com.webmethods.portal.service.task.TaskSearchQueryTerm;
import com.webmethods.portal.service.task.TaskSearchQueryV2;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.encode.HTMLEncoder;
import com.webmethods.rtl.util.StringTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no instance fields, only constants, so calls share no state inside the provider. Some
 * methods do modify the TaskSearchQueryHolder they receive, by adding search terms or turning on
 * business data, and the caller sees those changes.
 */
public class TaskListProvider implements ITaskListProvider {

    /**
     * error message key: If method is invoked on non-active tasks then throw this exception
     */
    private static final String ERR_MSG_NON_ACTIVE = "SBPAPII0028";
    /**
     * error message key: If the principal does not have privileges to perform the action then throw this exception
     */
    private static final String ERR_MSG_ACTION_NOT_ALLOWED = "SBPAPII0029";

    /**
     * error message key: If the principal is not valid then throw this exception
     */
    private static final String ERR_MSG_PRINCIPAL_NOT_VALID = "SBPAPII0030";
    
    /**
     * Name of a JVM system property that getCalendarTasks reads as the page size for each holder.
     */
    private static final String CALENDAR_MAX_TASK_LIST_PER_TASKTYPE = "calendar.max.task";
    /**
     * Fallback for that property, kept as a String because it goes through Integer.parseInt
     * together with the property value. A non-numeric property value makes the parse throw, and
     * getCalendarTasks wraps that error.
     */
    private static final String DEFAULT_TASK_COUNT = "200";

    /**
     * Public keyword-aware entry point. With no keyword the holder goes straight to
     * _listTasksPaged. When a keyword is set, full-text search is used only if a task type other
     * than defaultInbox is given and both HPSTRA flags are true. In every other case the method
     * runs the two-pass ID search below.
     */
    @Override
    public TaskList listTasksPaged(final String userId, final TaskSearchQueryHolder queryHolder) throws SbpmException {
        if (StringTools.isEmpty(queryHolder.getKeyword())) {
            return _listTasksPaged(userId, queryHolder);
        } else if (!StringTools.isEmpty(queryHolder.getKeyword())) {
            try {
                boolean isHpstraEnabledAtTaskTypeLevel = false;
                boolean isHpstraEnabledAtBCLevel = false;
                // defaultInbox is compared without regard to case. For that value, or for a null
                // task type, no task definition is loaded and both flags stay false.
                if (null != queryHolder.getTaskTypeId()
                        && !queryHolder.getTaskTypeId().equalsIgnoreCase("defaultInbox")) {
                    final IURI taskDefinitionURI = ProviderHelper.acquireURI(queryHolder.getTaskTypeId());
                    final ITaskDefinition taskDef = ProviderHelper.getTaskDefinition(taskDefinitionURI);
                    isHpstraEnabledAtTaskTypeLevel = taskDef.isHpstraEnabled();
                    // The preference is cast to String before parsing, and Boolean.parseBoolean
                    // returns false for null or for any text other than "true" in any case.
                    isHpstraEnabledAtBCLevel = Boolean.parseBoolean((String) ProviderHelper.getUserPreference("isHpstraEnabled", userId, "sbpmPreferences"));
                }
                if (isHpstraEnabledAtTaskTypeLevel && isHpstraEnabledAtBCLevel) {
                    return _performFullTextSearch(userId, queryHolder);
                }
            } catch (PortalException pe) {
                // The PortalException is printed and then wrapped twice, first in a Throwable and
                // then in an SbpmException.
                pe.printStackTrace();
                throw new SbpmException(new Throwable(pe));
            }
        }
        // First pass: the keyword is wrapped in asterisks and matched with LIKE against
        // customTaskID. For example, keyword 42 gives the value *42*.
        final List<String> termValue = new ArrayList<String>();
        termValue.add("*" + queryHolder.getKeyword() + "*");
        final SearchTerm searchTerm = new SearchTerm();
        searchTerm.setTermName("customTaskID");
        searchTerm.setOperator(ValidOperators.LIKE.getOperator());
        searchTerm.setTermValue(termValue);
        // Appends the term to the holder's own list, so the list must be non-null and modifiable.
        // The term stays in the holder after this method returns.
        final List<SearchTerm> searchTerms = queryHolder.getSearchTerms();
        searchTerms.add(searchTerm);
        final TaskList customTaskIDMatches = _listTasksPaged(userId, queryHolder);
        // Edits the same SearchTerm object that is already in the holder's list, so the second
        // search runs with taskID equal to the exact keyword instead of the LIKE term.
        // setSearchTerms reads the list again on each call, so the edit takes effect.
        searchTerm.setTermName("taskID");
        termValue.clear();
        termValue.add(queryHolder.getKeyword());
        searchTerm.setTermValue(termValue);
        final TaskList taskIDMatches = _listTasksPaged(userId, queryHolder);
        // Totals add up across the passes. For example, 3 customTaskID matches and 1 taskID match
        // give 4. Task lists are concatenated without comparing task IDs.
        int totalRecords = 0;
        // Collections.emptySet is immutable, so it is only ever replaced and never added to. The
        // addAll below goes into the collection returned by the first result.
        Collection<Task> tasks = Collections.emptySet();
        if (customTaskIDMatches.getTotalRecords() > 0 && !customTaskIDMatches.getTasks().isEmpty()) {
            totalRecords = customTaskIDMatches.getTotalRecords();
            tasks = customTaskIDMatches.getTasks();
        }
        if (taskIDMatches.getTotalRecords() > 0 && !taskIDMatches.getTasks().isEmpty()) {
            totalRecords += taskIDMatches.getTotalRecords();
            if (tasks.isEmpty()) {
                tasks = taskIDMatches.getTasks();
            } else {
                tasks.addAll(taskIDMatches.getTasks());
            }
        }
        final TaskList taskList = new TaskList();
        taskList.setTotalRecords(totalRecords);
        taskList.setTasks(tasks);
        return taskList;
    }

    /**
     * Full-text search on the HPSTRA engine using the holder's keyword as an FTS term. Returns an
     * empty TaskList for a null keyword or when no rows come back. totalRecords is the server
     * count only when isPageCountReq is set; otherwise it is -1.
     */
    private TaskList _performFullTextSearch(final String userId, final TaskSearchQueryHolder queryHolder) throws SbpmException {
        final TaskList taskList = new TaskList();
        List<ITaskSearchRecord> tasks = null;
        try {
            if(null == queryHolder.getKeyword()) {
                return taskList;
            }
            final IContext context = ProviderHelper.getCurrentContext(userId);
            final TaskSearchQueryV2 query = new TaskSearchQueryV2();
            // Sort direction is always set explicitly, and false means descending.
            if (queryHolder.getSortAscending()) {
                query.setSortOrder("asc");
            } else {
                query.setSortOrder("desc");
            }
            if (queryHolder != null && queryHolder.isShowNonActiveTasks()) {
                query.setShowNonActiveTasks(queryHolder.isShowNonActiveTasks());
            }
            query.setSortBy(queryHolder.getSortField());

            // Business data is always turned on, and this is written back into the caller's
            // holder, so the count and the paged search below both request it.
            if (!queryHolder.isIncludeBusinessData()) {
                queryHolder.setIncludeBusinessData(true);
            }
            // Applies paging and the holder's terms before the engine type and the FTS term are
            // added.
            setSearchTerms(queryHolder, query, userId);
            // -1 means no count was requested.
            int totalCount = -1;
            query.setSearchEngineType(IndexEngineType.HPSTRA.toString());
            query.addQueryTerm(new String[] { "FTS" }, "=", queryHolder.getKeyword());
            final IBizPolicyManager bizPM = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
            final ITaskBizPolicy bizPolicy = (ITaskBizPolicy) bizPM.getBizPolicy("task");
            if (queryHolder.isPageCountReq()) {
                // The count runs under the user's context, while the paged search on the next call
                // uses a context from ContextFactory.acquireContext(true). The returned rows are
                // still copied with the user's context.
                totalCount = bizPolicy.searchAllTasksTotalCount(context, query, queryHolder.isIncludeBusinessData());
            }
            tasks = bizPolicy.searchAllTasksPaged(ContextFactory.acquireContext(true), query, queryHolder.isIncludeBusinessData());
            // When no rows come back, the TaskList is returned without totals, even if a count was
            // computed.
            if (tasks != null && !tasks.isEmpty()) {
                taskList.setTotalRecords(totalCount);
                taskList.setTasks(TaskUtil.copyTasks(tasks, context));
                return taskList;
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
        return taskList;
    }

    /**
     * Core paged search used by the keyword and unaccepted-task paths. HPSTRA is used only when
     * the task definition and the user preference both enable it, and that engine always searches
     * all tasks. Otherwise isSearchInbox chooses between the current user's tasks and all tasks.
     * Each branch gets a count only when isPageCountReq is set, and otherwise reports -1.
     */
    private TaskList _listTasksPaged(final String userId, final TaskSearchQueryHolder queryHolder) throws SbpmException {
        final TaskList taskList = new TaskList();
        boolean isHpstraEnabledAtTaskTypeLevel = false;
        boolean isHpstraEnabledAtBCLevel = false;
        List<ITaskSearchRecord> tasks = null;
        try {
            if(null != queryHolder.getTaskTypeId() && !queryHolder.getTaskTypeId().equalsIgnoreCase("defaultInbox")) {
                final IURI taskDefinitionURI = ProviderHelper.acquireURI(queryHolder.getTaskTypeId());
                final ITaskDefinition taskDef = ProviderHelper.getTaskDefinition(taskDefinitionURI);
                isHpstraEnabledAtTaskTypeLevel = taskDef.isHpstraEnabled();
               
            }
            // Unlike the public method, this reads the user preference even when no task type is
            // given. It still has no effect then, because the task-type flag stays false.
            isHpstraEnabledAtBCLevel = Boolean.parseBoolean((String)ProviderHelper.getUserPreference("isHpstraEnabled", userId, "sbpmPreferences"));
            final IContext context = ProviderHelper.getCurrentContext(userId);
            final TaskSearchQueryV2 query = new TaskSearchQueryV2();
            if (queryHolder.getSortAscending()) {
                query.setSortOrder("asc");
            } else {
                query.setSortOrder("desc");
            }
            if (queryHolder != null && queryHolder.isShowNonActiveTasks()) {
                query.setShowNonActiveTasks(queryHolder.isShowNonActiveTasks());
            }
            query.setSortBy(queryHolder.getSortField());
            // setSearchTerms runs first in both branches, so paging and holder terms are already
            // on the query before any engine-specific setting.
            int totalCount;
            if (isHpstraEnabledAtTaskTypeLevel && isHpstraEnabledAtBCLevel) {
                setSearchTerms(queryHolder, query, userId);
                totalCount = -1;
                query.setSearchEngineType(IndexEngineType.HPSTRA.toString());
                IBizPolicyManager bizPM = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
                ITaskBizPolicy bizPolicy = (ITaskBizPolicy)bizPM.getBizPolicy("task");
                if(queryHolder.isPageCountReq()) {
                    totalCount = bizPolicy.searchAllTasksTotalCount(context, query, queryHolder.isIncludeBusinessData());
                }
                tasks = bizPolicy.searchAllTasksPaged(ContextFactory.acquireContext(true), query, queryHolder.isIncludeBusinessData());
            } else {
                setSearchTerms(queryHolder, query, userId);
                totalCount = -1;
                // Inbox searches are scoped to the current user's URI, and non-inbox searches
                // cover all tasks visible in the context.
                if (queryHolder.isSearchInbox()) {
                    final IURI principal = ProviderHelper.getCurrentUserURI(userId);
                    if (queryHolder.isPageCountReq()) {
                        totalCount = ProviderHelper.getTaskBizPolicy().searchUserTasksTotalCount(context, principal, query, queryHolder.isIncludeBusinessData());
                    }
                    tasks = ProviderHelper.getTaskBizPolicy().searchUserTasksPaged(context, principal, query, queryHolder.isIncludeBusinessData());
                } else {
                    if (queryHolder.isPageCountReq()) {
                        totalCount = ProviderHelper.getTaskBizPolicy().searchAllTasksTotalCount(context, query, queryHolder.isIncludeBusinessData());
                    }
                    tasks = ProviderHelper.getTaskBizPolicy().searchAllTasksPaged(context, query, queryHolder.isIncludeBusinessData());
                }
            }
            // When there are no rows, the empty TaskList keeps its default totals.
            if (tasks != null && !tasks.isEmpty()) {
                taskList.setTotalRecords(totalCount);
                taskList.setTasks(TaskUtil.copyTasks(tasks, context));
                return taskList;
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
        return taskList;
    }

    /**
     * Overload with no task type and no holder, so the fromIndex and toIndex arguments control
     * paging.
     */
    @Override
    public TaskList listTasksPaged(final String userId, final String savedSearchID, final int fromIndex, final int toIndex) throws SbpmException {
        return listTasksPaged(userId, savedSearchID, null, fromIndex, toIndex);
    }

    /**
     * Passes a null holder, so no sort field is set, the sort order is descending, no keyword is
     * used and the stored terms are left as they are.
     */
    @Override
    public TaskList listTasksPaged(final String userId, final String savedSearchID, final String taskTypeID, final int fromIndex, final int toIndex) throws SbpmException {
        return listTasksPaged(userId, savedSearchID, taskTypeID, fromIndex, toIndex, null);
    }

    /**
     * Passes 0 and 0 as indices. Because they are equal, explicit paging is skipped and paging
     * comes from the holder through setSearchTerms.
     */
    @Override
    public TaskList listTasksPaged(final String userId, final String savedSearchID, final String taskTypeID, final TaskSearchQueryHolder queryHolder) throws SbpmException {
        return listTasksPaged(userId, savedSearchID, taskTypeID, 0, 0, queryHolder);
    }

    /**
     * Fetches every active task in the user's inbox in one page, keeps the tasks whose accepted-by
     * list is null or empty, and slices the result in memory. totalRecords becomes the number of
     * unaccepted tasks, not the server count.
     */
    public TaskList listUnAcceptedTasksPaged(final String userId, final int pageNum, final int pageSize) throws SbpmException, BCLocalizedException {
        final TaskSearchQueryHolder queryHolder = new TaskSearchQueryHolder();
        queryHolder.setPageCountReq(true);
        // Page 1 makes setSearchTerms use fromIndex 0, and toIndex becomes 0 + Integer.MAX_VALUE,
        // which does not overflow.
        queryHolder.setPageNum(1);
        queryHolder.setPageSize(Integer.MAX_VALUE);
        queryHolder.setIncludeBusinessData(false);
        queryHolder.setSearchInbox(true);
        final List<SearchTerm> searchTerms = new ArrayList<SearchTerm>();
        final SearchTerm searchTermStatus = new SearchTerm();
        searchTermStatus.setTermName("status");
        searchTermStatus.setOperator("=");
        searchTermStatus.setTermValue(Arrays.asList(new String("active")));
        searchTerms.add(searchTermStatus);
        queryHolder.setSearchTerms(searchTerms);
        // Goes through the public keyword-aware method.
        final TaskList listTasksPaged = listTasksPaged(userId, queryHolder);
        if (listTasksPaged != null) {
            final Collection<Task> usersTasks = listTasksPaged.getTasks();
            final List<Task> unAcceptedTasks = new ArrayList<Task>();
            if (usersTasks != null) {
                for (Task task : usersTasks) {
                    if (task.getAcceptedByList() == null || task.getAcceptedByList().size() == 0) {
                        unAcceptedTasks.add(task);
                    }
                }
                Collection<Task> paginatedUnAcceptedTasks = new ArrayList<Task>();
                // Pages are numbered from 1. For example, pageNum 2, pageSize 10 and 15 unaccepted
                // tasks give start 10 and end 20, which is clamped to 15, so 5 tasks are returned.
                // pageNum below 1 makes the start negative and subList throws.
                int startIndex = (pageNum - 1) * pageSize;
                int endIndex = pageNum * pageSize;
                startIndex = (startIndex > unAcceptedTasks.size()) ? unAcceptedTasks.size() : startIndex;
                endIndex = (endIndex > unAcceptedTasks.size()) ? unAcceptedTasks.size() : endIndex;
                // subList returns a view backed by unAcceptedTasks and is not copied.
                paginatedUnAcceptedTasks=unAcceptedTasks.subList(startIndex, endIndex);
                listTasksPaged.setTasks(paginatedUnAcceptedTasks);
                listTasksPaged.setTotalRecords(unAcceptedTasks.size());
            }
        }
        return listTasksPaged;
    }

    /**
     * Returns only a count, in totalRecords, of active inbox tasks assigned to the user and not
     * yet accepted. The returned TaskList carries no tasks.
     */
    public TaskList listUnAcceptedTasksCount(final String userId) throws SbpmException, BCLocalizedException {
        final TaskSearchQueryHolder queryHolder = new TaskSearchQueryHolder();
        queryHolder.setPageCountReq(true);
        queryHolder.setPageNum(1);
        queryHolder.setPageSize(Integer.MAX_VALUE);
        queryHolder.setIncludeBusinessData(false);
        queryHolder.setSearchInbox(true);
        final List<SearchTerm> searchTerms = new ArrayList<SearchTerm>();
        final SearchTerm searchTermStatus = new SearchTerm();
        searchTermStatus.setTermName("status");
        searchTermStatus.setOperator("=");
        searchTermStatus.setTermValue(Arrays.asList(new String("active")));
        searchTerms.add(searchTermStatus);
        queryHolder.setSearchTerms(searchTerms);
        return _unAcceptedTasksCount(userId, queryHolder);
    }

    /**
     * Server-side variant of listUnAcceptedTasksPaged. from and to are passed through as a 1-based
     * range, and the holder's own paging is overridden.
     */
    public TaskList unAcceptedTasksListPaged(final String userId, final int from, final int to) throws SbpmException, BCLocalizedException {
        final TaskSearchQueryHolder queryHolder = new TaskSearchQueryHolder();
        queryHolder.setPageCountReq(true);
        queryHolder.setPageNum(1);
        queryHolder.setPageSize(Integer.MAX_VALUE);
        queryHolder.setIncludeBusinessData(false);
        queryHolder.setSearchInbox(true);
        final List<SearchTerm> searchTerms = new ArrayList<SearchTerm>();
        final SearchTerm searchTermStatus = new SearchTerm();
        searchTermStatus.setTermName("status");
        searchTermStatus.setOperator("=");
        searchTermStatus.setTermValue(Arrays.asList(new String("active")));
        searchTerms.add(searchTermStatus);
        queryHolder.setSearchTerms(searchTerms);
        return _listUnacceptedTasksPaged(userId, queryHolder, from, to);
    }

    /**
     * The order matters here: setSearchTerms sets indices from the holder first, and the from/to
     * block below then overwrites them. For example, from 1 and to 10 become fromIndex 0 and
     * toIndex 10. If either value is 0 or less, the first five rows are returned. totalRecords is
     * never set.
     */
    private TaskList _listUnacceptedTasksPaged(final String userId, final TaskSearchQueryHolder queryHolder, final int from, final int to) throws SbpmException {
        final TaskList taskList = new TaskList();
        try {
            final IContext context = ProviderHelper.getCurrentContext(userId);
            final TaskSearchQueryV2 query = new TaskSearchQueryV2();
            if (queryHolder.getSortAscending()) {
                query.setSortOrder("asc");
            } else {
                query.setSortOrder("desc");
            }
            setSearchTerms(queryHolder, query, userId);
            // Matches the raw userId string against assignedToList and requires acceptedByList to
            // be empty. The search itself is also scoped to the user's principal URI.
            query.addQueryTerm(new String[] { "assignedToList" }, "contains", userId);
            query.addQueryTerm(new String[] { "acceptedByList" }, "is empty", null);
            final IURI principal = ProviderHelper.getCurrentUserURI(userId);
            if (from > 0 && to > 0) {
                query.setFromIndex(from - 1);
                query.setToIndex(to);
            } else {
                query.setFromIndex(0);
                query.setToIndex(5);
            }
            final List<ITaskSearchRecord> tasks = ProviderHelper.getTaskBizPolicy().searchUserTasksPaged(context, principal, query, queryHolder.isIncludeBusinessData());
            if (tasks != null && !tasks.isEmpty()) {
                taskList.setTasks(TaskUtil.copyTasks(tasks, context));
                return taskList;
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
        return taskList;
    }

    /**
     * Builds the same query as _listUnacceptedTasksPaged and only counts. The count is -1 when
     * isPageCountReq is false, which listUnAcceptedTasksCount never passes.
     */
    private TaskList _unAcceptedTasksCount(final String userId, final TaskSearchQueryHolder queryHolder) throws SbpmException {
        try {
            int totalCount = -1;
            final TaskList taskList = new TaskList();
            final IContext context = ProviderHelper.getCurrentContext(userId);
            final TaskSearchQueryV2 query = new TaskSearchQueryV2();
            if (queryHolder.getSortAscending()) {
                query.setSortOrder("asc");
            } else {
                query.setSortOrder("desc");
            }
            setSearchTerms(queryHolder, query, userId);
            query.addQueryTerm(new String[] { "assignedToList" }, "contains", userId);
            query.addQueryTerm(new String[] { "acceptedByList" }, "is empty", null);
            if (queryHolder.isPageCountReq()) {
                totalCount = ProviderHelper.getTaskBizPolicy().searchUserTasksTotalCount(context, ProviderHelper.getCurrentUserURI(userId), query, queryHolder.isIncludeBusinessData());
            }
            taskList.setTotalRecords(totalCount);
            return taskList;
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
     * Used only when the holder has no search terms. For each term whose first field starts with
     * the binding prefix, it strips that prefix plus one character and the final character, then
     * adds a copy of the term with that plain field name, operator and value. For example,
     * #{currentTask.taskData.priority} becomes priority. The original term stays, and five names
     * are never copied.
     */
    private void modifyQueryToUseIndexedFieldsWithoutBindingExpression(final TaskSearchQueryHolder queryHolder, final TaskSearchQuery query) {
        if (queryHolder.getSearchTerms() == null || queryHolder.getSearchTerms().size() == 0) {
            final TaskSearchQueryTerm[] terms = query.getTerms();
            // The bound comes from the first getTerms() array, so terms added inside the loop are
            // not read again.
            for (int i = 0; i < terms.length; i++) {
                final TaskSearchQueryTerm term = query.getTerms()[i];
                if (term.getFields()[0] != null && term.getFields()[0].startsWith("#{currentTask.taskData")) {
                    // The prefix is 22 characters long, so index 23 also drops the separator that
                    // follows it.
                    String termName = term.getFields()[0].substring(23);
                    if (termName != null && termName.length() > 0) {
                        termName = termName.substring(0, termName.length() - 1);
                        if (!termName.equalsIgnoreCase("lastModifiedBy") && !termName.equalsIgnoreCase("lastAcceptedBy") && !termName.equalsIgnoreCase("createdBy") && !termName.equalsIgnoreCase("lastAcceptedDate") && !termName.equalsIgnoreCase("name")) {
                            query.addQueryTerm(new String[] { termName }, term.getOperator(), term.getValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists tasks from a saved search and optionally refines it with a holder. userId is
     * HTML-encoded first, and the encoded value is used for the context, the preference, the
     * principal ID and the user URI. With a keyword, a non-HPSTRA search runs twice, once for
     * customTaskID and once for taskID, and both the rows and the counts are added together.
     */
    private TaskList listTasksPaged(String userId, final String savedSearchID, final String taskTypeID, final int fromIndex, final int toIndex,
            final TaskSearchQueryHolder queryHolder) throws SbpmException {
        boolean isHpstraEnabledAtTaskTypeLevel = false;
        boolean isHpstraEnabledAtBCLevel = false;
        final TaskList taskList = new TaskList();
        List<Task> allTasks = null;
        List<ITaskSearchRecord> tasks = null;
        TaskSearchQueryV2 query = null;
        SearchTerm customSearchTerm = null;
        userId = htmlEncode(userId);

        try {
            // The task type must be non-empty here as well. Both HPSTRA flags can become true only
            // inside this block.
            if(null != taskTypeID && !taskTypeID.isEmpty() && !taskTypeID.equalsIgnoreCase("defaultInbox")) {
                final IURI taskDefinitionURI = ProviderHelper.acquireURI(taskTypeID);
                ITaskDefinition taskDef = ProviderHelper.getTaskDefinition(taskDefinitionURI);
                isHpstraEnabledAtTaskTypeLevel = taskDef.isHpstraEnabled();

                // retrieve the boolean preference value associated with the
                // user associated with the current context.
                isHpstraEnabledAtBCLevel = Boolean.parseBoolean((String) ProviderHelper.getUserPreference("isHpstraEnabled", userId, "sbpmPreferences"));
            }
            final IContext context = ProviderHelper.getCurrentContext(userId);
            final TaskSavedSearchContentProvider savedSearchProviders = ProviderHelper.getSavedSearchProviders(savedSearchID);
            // This stored query is changed in place by the binding conversion and the taskTypeID
            // term before it is wrapped.
            TaskSearchQuery searchQuery = savedSearchProviders.getSearchQuery();

            // A null holder means no sort field and a descending sort order.
            String sortingField = 	(queryHolder != null ? queryHolder.getSortField() : null);
            boolean sortAscending = (queryHolder!= null ?queryHolder.getSortAscending() : false);
			
		
            // convert binding references to references that can be used in query.
            if (queryHolder != null && searchQuery != null) {
                modifyQueryToUseIndexedFieldsWithoutBindingExpression(queryHolder, searchQuery);
            }

            if(taskTypeID != null && !taskTypeID.isEmpty() && !taskTypeID.equalsIgnoreCase("defaultInbox")) {
                searchQuery.addQueryTerm(new String[] { "taskTypeID" }, "=", taskTypeID);
            }

            // The V2 query is built only after the stored query has received its extra terms.
            query = new TaskSearchQueryV2(searchQuery);
            // Find if Search Inbox has been selected in Saved Search
            final List<String> aliasesList = Arrays.asList(savedSearchProviders.getSavedSearchItem().getAliases());
            boolean userSearch = queryHolder != null ? queryHolder.isSearchInbox() : false;
            // If the saved search carries any alias from DefaultSearches, the search is scoped to
            // the user and the principal ID is set, whatever the holder says.
            for (DefaultSearches defaultSearch : DefaultSearches.values()) {
                if (aliasesList.contains(defaultSearch.getAlias())) {
                    query.setPrincipalID(userId);
                    userSearch = true;
                    break;
                }
            }
            boolean includeBusinessData = queryHolder != null ? queryHolder.isIncludeBusinessData() : false;
            
            // set the search engine to Hpstra for full text search when required
            if (isHpstraEnabledAtTaskTypeLevel && isHpstraEnabledAtBCLevel && !taskTypeID.equalsIgnoreCase("defaultInbox")) {
                query.setSearchEngineType(IndexEngineType.HPSTRA.toString());
            }

            if (queryHolder != null && queryHolder.isShowNonActiveTasks()) {
                query.setShowNonActiveTasks(queryHolder.isShowNonActiveTasks());
            }

            /* When a keyword is given and the engine is HPSTRA, append a full text
             * term to the query; otherwise search the keyword as custom task ID.
             */
            if (queryHolder != null && StringTools.notEmpty(queryHolder.getKeyword())) {
                if (isHpstraEnabledAtTaskTypeLevel && isHpstraEnabledAtBCLevel && !taskTypeID.equalsIgnoreCase("defaultInbox")) {
                    query.addQueryTerm(new String[] { "FTS" }, "=", queryHolder.getKeyword());
                } else  {
                    // Adds an exact customTaskID term to the holder's list, which setSearchTerms
                    // later copies into the query. The list must be non-null and modifiable, and
                    // it keeps the term after the call.
                    customSearchTerm = new SearchTerm();
                    final List<String> termValue = new ArrayList<String>();
                    termValue.add(queryHolder.getKeyword());
                    customSearchTerm.setTermName("customTaskID");
                    customSearchTerm.setOperator(ValidOperators.EQUALS.getOperator());
                    customSearchTerm.setTermValue(termValue);
                    List<SearchTerm> searchTerms = queryHolder.getSearchTerms();
                    searchTerms.add(customSearchTerm);
                }
            }	
            if (userSearch) {

                if (sortAscending) {
                    query.setSortOrder("asc");
                } else {
                    query.setSortOrder("desc");
                }
                query.setSortBy(sortingField);
                // Explicit paging is 1-based. For example, 1 and 20 become fromIndex 0 and toIndex
                // 20. With a holder, setSearchTerms below overwrites these indices with the
                // holder's page.
                if (fromIndex != toIndex) {
                    query.setFromIndex(fromIndex - 1);
                    query.setToIndex(toIndex);
                }
                int totalCount;
                if (queryHolder != null) {
                    setSearchTerms(queryHolder, query, userId);
                }
                // Gets both the page and the total from the business policy, whatever the holder's
                // isPageCountReq value is.
                tasks = ProviderHelper.getTaskBizPolicy().searchUserTasksPaged(context, ProviderHelper.getCurrentUserURI(userId), query, includeBusinessData);
                totalCount = ProviderHelper.getTaskBizPolicy().searchUserTasksTotalCount(context, ProviderHelper.getCurrentUserURI(userId), query, includeBusinessData);
                allTasks = new ArrayList<Task>();
                if (tasks != null && !tasks.isEmpty()) {
                    allTasks.addAll(TaskUtil.copyTasks(tasks, context));
                }
                // Second pass: the customTaskID term is swapped for taskID equal to the keyword.
                // The pages are appended and the totals added.
                if(customSearchTerm != null) {
                    query.removeQueryTerm(query.findTerm(customSearchTerm.getTermName()));
                    query.addQueryTerm(new String[] { "taskID" }, ValidOperators.EQUALS.getOperator(), queryHolder.getKeyword());
                    List<ITaskSearchRecord> taskIDTasks = ProviderHelper.getTaskBizPolicy().searchUserTasksPaged(context, ProviderHelper.getCurrentUserURI(userId), query, includeBusinessData);
                    totalCount += ProviderHelper.getTaskBizPolicy().searchUserTasksTotalCount(context, ProviderHelper.getCurrentUserURI(userId), query, includeBusinessData);
                    if (taskIDTasks != null && !taskIDTasks.isEmpty()) {
                        allTasks.addAll(TaskUtil.copyTasks(taskIDTasks, context));
                    }
                }
                // An empty result comes back with default totals, even when the counts were
                // non-zero.
                if (allTasks.isEmpty()) {
                    return taskList;
                }
                taskList.setTotalRecords(totalCount);
                taskList.setTasks(allTasks);
                return taskList;
            } else {
                if (sortAscending) {
                    query.setSortOrder("asc");
                } else {
                    query.setSortOrder("desc");
                }
                query.setSortBy(sortingField);
                if (fromIndex != toIndex) {
                    query.setFromIndex(fromIndex - 1);
                    query.setToIndex(toIndex);
                }
                int totalCount;
                if (queryHolder != null) {
                    setSearchTerms(queryHolder, query, userId);
                }
                tasks = ProviderHelper.getTaskBizPolicy().searchAllTasksPaged(context, query, includeBusinessData);
                totalCount = ProviderHelper.getTaskBizPolicy().searchAllTasksTotalCount(context, query, includeBusinessData);

                allTasks = new ArrayList<Task>();
                if (tasks != null && !tasks.isEmpty()) {
                    allTasks.addAll(TaskUtil.copyTasks(tasks, context));
                }

                if(customSearchTerm != null) {
                    query.removeQueryTerm(query.findTerm(customSearchTerm.getTermName()));
                    query.addQueryTerm(new String[] { "taskID" }, ValidOperators.EQUALS.getOperator(), queryHolder.getKeyword());
                    List<ITaskSearchRecord> taskIDTasks = ProviderHelper.getTaskBizPolicy().searchAllTasksPaged(context, query, includeBusinessData);
                    totalCount += ProviderHelper.getTaskBizPolicy().searchAllTasksTotalCount(context, query, includeBusinessData);
                    if (taskIDTasks != null && !taskIDTasks.isEmpty()) {
                        allTasks.addAll(TaskUtil.copyTasks(taskIDTasks, context));
                    }
                }

                if (allTasks.isEmpty()) {
                    return taskList;
                }
                taskList.setTotalRecords(totalCount);
                taskList.setTasks(allTasks);
                return taskList;
            }
        } catch (PortalException e) {
            throw new SbpmException(new Throwable(e));
        } catch (RuntimeException re) {
            throw new SbpmException(re);
        } catch (Exception e) {
            throw new SbpmException(e);
        }
    }

    /**
     * Copies the holder's paging and terms into the query. Page 1 starts at 0, and page n starts
     * at (n-1)*pageSize. For example, page 3 with size 10 gives 20 to 30. assignedToList and
     * acceptedByList take all their values as an array, date fields get range handling, and every
     * other field uses only the first value. A null holder or query leaves the query unchanged.
     */
    public void setSearchTerms (final TaskSearchQueryHolder queryHolder, final TaskSearchQueryV2 query, final String userId) throws SbpmException, BCLocalizedException {
        final Map<String, Boolean> fieldMap = new HashMap<String, Boolean>();
        fieldMap.put("assignedToList", Boolean.TRUE);
        fieldMap.put("acceptedByList", Boolean.TRUE);
        if (queryHolder == null || query == null) {
            return;
        }
        query.setMaxResults(queryHolder.getMaxResults());
        final int fromIndex = (queryHolder.getPageNum() == 1 ? 0 : (queryHolder.getPageNum() - 1) * queryHolder.getPageSize());
        final int toIndex = fromIndex + queryHolder.getPageSize();
        query.setFromIndex(fromIndex);
        query.setToIndex(toIndex);
        // With no term list, paging and maxResults are still applied.
        if (queryHolder.getSearchTerms() == null) {
            return;
        }
        // A single now is shared, so every relative date term in one call uses the same reference
        // time.
        final Date now = new Date();
        for (SearchTerm param : queryHolder.getSearchTerms()) {
            // Operators must match a ValidOperators string exactly, including case and the spaces
            // around AND and OR. The first invalid operator throws, and terms added before it stay
            // on the query.
            if (ValidOperators.getValidOperators().contains(param.getOperator())) {
                if (fieldMap.get(param.getTermName()) != null) {
                    query.addQueryTerm(new String[] { param.getTermName() }, param.getOperator(), param.getTermValue().toArray(new String[0]));
                } else if (TaskSearchDateTypes.getTaskSearchDateTypes().contains(param.getTermName())) {
                    String termValue = (param.getTermValue() == null ? null : param.getTermValue().get(0));
                    // With >=, the value is a duration in milliseconds, and its sign is ignored.
                    // For example, 86400000 gives a range from one day before now up to now. A
                    // null or non-numeric value makes Long.parseLong throw.
                    if (param.getOperator().equals(">=")) {
                        final Date fromDate = new Date(now.getTime() - Math.abs(Long.parseLong(termValue)));
                        termValue = String.valueOf(fromDate.getTime());
                        query.addQueryTerm(new String[] { param.getTermName() }, param.getOperator(), termValue);
                        query.addQueryTerm(new String[] { param.getTermName() }, "<=", String.valueOf(now.getTime()));
                    } else {
                        // For any other operator, the operator itself is not used. The value names
                        // a period, or a date for taskScheduleDate, and setDateRange adds the >=
                        // and <= bounds.
                        setDateRange(termValue, query, param.getTermName());
                    }
                } else {
                    final String termValue = (param.getTermValue() == null ? null : param.getTermValue().get(0));
                    query.addQueryTerm(new String[] { param.getTermName() }, param.getOperator(), termValue);
                }
            } else {
                // The message is localized for the user's locale.
                throw new BCLocalizedException("SBPAPIE0009", ProviderHelper.getUserLocale(userId));
            }
        }
    }

    /**
     * Turns a named period into inclusive millisecond bounds on termName. The start moves to
     * midnight, and the end moves to midnight minus one millisecond, which the lenient Calendar
     * rolls back to 23:59:59.999 of the day before. For example, THIS_DAY ends at tomorrow's
     * midnight minus 1 ms, which is the end of today.
     */
    private void setDateRange(final String value, final TaskSearchQueryV2 query, final String termName) {
        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        if (!termName.equalsIgnoreCase("taskScheduleDate")) {
            // Switching on a null String throws NullPointerException, so a null value only works
            // for taskScheduleDate.
            switch (value) {
                case "THIS_DAY":
                    calendarEnd.set(Calendar.DAY_OF_YEAR, calendarEnd.get(Calendar.DAY_OF_YEAR) + 1);
                    break;

                case "THIS_WEEK":
                    calendarStart.set(Calendar.DAY_OF_WEEK, calendarStart.getFirstDayOfWeek());
                    // The end moves to the first day of next week, so after the time reset the
                    // range covers the current week up to its last millisecond.
                    calendarEnd.set(Calendar.WEEK_OF_YEAR, calendarEnd.get(Calendar.WEEK_OF_YEAR) + 1);
                    calendarEnd.set(Calendar.DAY_OF_WEEK, calendarEnd.getFirstDayOfWeek());
                    break;

                case "THIS_MONTH":
                    calendarStart.set(Calendar.DAY_OF_MONTH, 1);
                    calendarEnd.set(Calendar.DAY_OF_MONTH, 1);
                    calendarEnd.set(Calendar.MONTH, calendarEnd.get(Calendar.MONTH) + 1);
                    break;

                case "THIS_YEAR":
                    calendarStart.set(Calendar.DAY_OF_YEAR, 1);
                    calendarEnd.set(Calendar.DAY_OF_YEAR, 1);
                    calendarEnd.set(Calendar.YEAR, calendarEnd.get(Calendar.YEAR) + 1);
                    break;

                case "PREVIOUS_DAY":
                    // Only the start moves back one day. The end is today's midnight minus 1 ms,
                    // which gives all of yesterday.
                    calendarStart.set(Calendar.DAY_OF_YEAR, calendarStart.get(Calendar.DAY_OF_YEAR) - 1);
                    break;

                case "PREVIOUS_WEEK":
                    calendarStart.set(Calendar.WEEK_OF_YEAR, calendarStart.get(Calendar.WEEK_OF_YEAR) - 1);
                    calendarStart.set(Calendar.DAY_OF_WEEK, calendarStart.getFirstDayOfWeek());
                    calendarEnd.set(Calendar.DAY_OF_WEEK, calendarEnd.getFirstDayOfWeek());
                    break;

                case "PREVIOUS_MONTH":
                    calendarStart.set(Calendar.DAY_OF_MONTH, 1);
                    calendarStart.set(Calendar.MONTH, calendarStart.get(Calendar.MONTH) - 1);
                    calendarEnd.set(Calendar.DAY_OF_MONTH, 1);
                    break;

                case "PREVIOUS_YEAR":
                    calendarStart.set(Calendar.DAY_OF_YEAR, 1);
                    calendarStart.set(Calendar.YEAR, calendarStart.get(Calendar.YEAR) - 1);
                    calendarEnd.set(Calendar.DAY_OF_YEAR, 1);
                    break;

                // An unknown value leaves both calendars at today. The reset then puts the start
                // at today's midnight and the end one millisecond before it, so the two bounds
                // cannot both match.
                default:
                    break;
            }
            calendarStart.set(Calendar.HOUR_OF_DAY, 0);
            calendarStart.set(Calendar.MINUTE, 0);
            calendarStart.set(Calendar.SECOND, 0);
            calendarStart.set(Calendar.MILLISECOND, 0);
            calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
            calendarEnd.set(Calendar.MINUTE, 0);
            calendarEnd.set(Calendar.SECOND, 0);
            // The value -1 makes the lenient Calendar borrow from the previous second, so the end
            // lands 1 ms before midnight.
            calendarEnd.set(Calendar.MILLISECOND, -1);
        } else {
            // For taskScheduleDate, the value is a yyyy-MM-dd day D. The range runs from midnight
            // of day D-10 to the last millisecond of day D+44.
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            calendarStart = Calendar.getInstance();
            calendarEnd = Calendar.getInstance();
            try {
                calendarStart.setTime(dateFormat.parse(value));
                calendarStart.add(Calendar.DATE, -10);
                calendarStart.set(Calendar.HOUR_OF_DAY, 0);
                calendarStart.set(Calendar.MINUTE, 0);
                calendarStart.set(Calendar.SECOND, 0);
                calendarStart.set(Calendar.MILLISECOND, 0);
                calendarEnd.setTime(dateFormat.parse(value));
                calendarEnd.add(Calendar.DATE, 45);
                calendarEnd.set(Calendar.HOUR_OF_DAY, 0);
                calendarEnd.set(Calendar.MINUTE, 0);
                calendarEnd.set(Calendar.SECOND, 0);
                calendarEnd.set(Calendar.MILLISECOND, -1);
            } catch (Exception e) {
            }
        }
        // Both bounds are sent as epoch milliseconds written as decimal strings.
        query.addQueryTerm(new String[] { termName }, ">=", String.valueOf(calendarStart.getTimeInMillis()));
        query.addQueryTerm(new String[] { termName }, "<=", String.valueOf(calendarEnd.getTimeInMillis()));
    }

    /**
     * Fields that setSearchTerms sends to relative or range date handling instead of plain value
     * matching.
     */
    private enum TaskSearchDateTypes {
        CREATION("createdDate"), ACCEPTED("lastAcceptedDate"), EXPIRATION("expireDate"), LAST_UPDATED("lastModifiedDate"), SCHEDULE("taskScheduleDate");

       private String dateTypeName;

        private TaskSearchDateTypes(final String dateTypeName) {
            this.dateTypeName = dateTypeName;
        }

        /**
         * Builds a new list of field names on each call, in declaration order.
         */
        public static List<String> getTaskSearchDateTypes() {
            final List<String> names = new ArrayList<String>(values().length);
            for (TaskSearchDateTypes dateType : values()) {
                names.add(dateType.getName());
            }
            return names;
        }

        private String getName() {
            return this.dateTypeName;
        }
    }

    /**
     * The only operator strings setSearchTerms accepts. AND and OR carry surrounding spaces, so
     * callers must send them in exactly that form.
     */
    private enum ValidOperators {
        AND(" AND "), BETWEEN("between"), CONTAINS("contains"), EQUALS("="), EQUALS_OR_LESS("<="), EQUALS_OR_MORE(">="), IN("in"), IS_EMPTY("is empty"), IS_NOT_EMPTY("is not empty"), IS_NOT_NULL("is not null"), IS_NULL("is null"), LESS("<"), LIKE("like"), MORE(">"), NOT_EQUALS("<>"), NOT_IN("not in"), NOT_LIKE("not like"), OR(" OR ");

        private String operator;

        private ValidOperators(final String opr) {
            this.operator = opr;
        }

        public String getOperator() {
            return this.operator;
        }

        /**
         * Builds a new list on each call, and setSearchTerms checks membership with String
         * equality.
         */
        public static List<String> getValidOperators() {
            final List<String> oprs = new ArrayList<String>(values().length);
            for (ValidOperators opr : values()) {
                oprs.add(opr.getOperator());
            }
            return oprs;
        }
    }

    /**
     * Checks the DELETE privilege for each task just before deleting it. The first refusal throws,
     * and tasks earlier in the list stay deleted. BCLocalizedException is rethrown unchanged, and
     * everything else is wrapped in SbpmException.
     */
    @Override
    public void deleteTasks(final String userId, final List<Integer> taskids) throws SbpmException, BCLocalizedException {
        try {
            final IContext context = ProviderHelper.getCurrentContext(userId);
            for (int taskid : taskids) {
                if (!TaskUtil.canUser(userId, String.valueOf(taskid), TaskPrivileges.DELETE.getVerb())) {
                    throw new BCLocalizedException(ERR_MSG_ACTION_NOT_ALLOWED, ProviderHelper.getUserLocale(userId));
                }
                final IURI taskuri = ProviderHelper.getURI(taskid);
                ProviderHelper.getTaskBizPolicy().delete(context, taskuri);
            }
        } catch (BCLocalizedException e) {
            throw e;
        } catch (PortalException e) {
            throw new SbpmException(new Throwable(e));
        } catch (RuntimeException re) {
            throw new SbpmException(re);
        } catch (Exception e) {
            throw new SbpmException(e);
        }
    }

    /**
     * Needs MODIFY_INFO for each task, then calls updateTask with an empty property map, so the
     * only thing sent is the current version.
     */
    @Override
    public void resubmitTasks(final String userId, final List<Integer> taskids) throws SbpmException, BCLocalizedException {
        try {
            for (int taskid : taskids) {
                if (!TaskUtil.canUser(userId, String.valueOf(taskid), TaskPrivileges.MODIFY_INFO.getVerb())) {
                    throw new BCLocalizedException(ERR_MSG_ACTION_NOT_ALLOWED, ProviderHelper.getUserLocale(userId));
                }
                final Map<String, Object> properties = new HashMap<>();
                updateTask(userId, taskid, properties);
            }
        } catch (BCLocalizedException e) {
            throw e;
        } catch (PortalException e) {
            throw new SbpmException(new Throwable(e));
        } catch (RuntimeException re) {
            throw new SbpmException(re);
        } catch (Exception e) {
            throw new SbpmException(e);
        }
    }

    /**
     * Applies the status to each task in list order, with the privilege checked for each one. The
     * first failure stops the loop, and tasks already updated keep their new status.
     */
    @Override
    public void setStatus(final String userId, final List<Integer> taskids, final String status) throws SbpmException, BCLocalizedException {
        for (int taskid : taskids) {
            setStatus(userId, taskid, status);
        }
    }

    /**
     * TaskHelper.getIntStatus converts the status name to the integer stored under the status
     * property.
     */
    private void setStatus(final String userId, final Integer taskId, final String status) throws SbpmException, BCLocalizedException {
        try {
            if (!TaskUtil.canUser(userId, String.valueOf(taskId), TaskPrivileges.MODIFY_INFO.getVerb())) {
                throw new BCLocalizedException(ERR_MSG_ACTION_NOT_ALLOWED, ProviderHelper.getUserLocale(userId));
            }
            final Map<String, Object> properties = new HashMap<>();
            properties.put("status", TaskHelper.getIntStatus(status));
            updateTask(userId, taskId, properties);
        } catch (BCLocalizedException e) {
            throw e;
        } catch (PortalException e) {
            throw new SbpmException(new Throwable(e));
        } catch (RuntimeException re) {
            throw new SbpmException(re);
        } catch (Exception e) {
            throw new SbpmException(e);
        }
    }

    /**
     * For each task, checks the ASSIGN privilege, resolves the names to directory IDs again, and
     * sets assignedToList. A list holding only an empty string sends an empty list.
     */
    @Override
    public void assignTo(final String userId, final List<Integer> taskids, final List<String> assignToList) throws SbpmException, BCLocalizedException {
        try {
            for (int taskid : taskids) {
                if (!TaskUtil.canUser(userId, String.valueOf(taskid), TaskPrivileges.ASSIGN.getVerb())) {
                    throw new BCLocalizedException(ERR_MSG_ACTION_NOT_ALLOWED, ProviderHelper.getUserLocale(userId));
                }
                final Map<String, Object> properties = new HashMap<>();
                properties.put("assignedToList", principalsURIs(assignToList, userId));
                updateTask(userId, taskid, properties);
            }
        } catch (BCLocalizedException e) {
            throw e;
        } catch (PortalException e) {
            throw new SbpmException(new Throwable(e));
        } catch (RuntimeException re) {
            throw new SbpmException(re);
        } catch (Exception e) {
            throw new SbpmException(e);
        }
    }

    /**
     * Same pattern as assignTo, but checks the ACCEPT privilege and sets acceptedByList.
     */
    @Override
    public void acceptFor(final String userId, final List<Integer> taskids, final List<String> acceptForList) throws SbpmException, BCLocalizedException {
        try {
            for (int taskid : taskids) {
                if (!TaskUtil.canUser(userId, String.valueOf(taskid), TaskPrivileges.ACCEPT.getVerb())) {
                    throw new BCLocalizedException(ERR_MSG_ACTION_NOT_ALLOWED, ProviderHelper.getUserLocale(userId));
                }
                final Map<String, Object> properties = new HashMap<>();
                properties.put("acceptedByList", principalsURIs(acceptForList, userId));
                updateTask(userId, taskid, properties);
            }
        } catch (BCLocalizedException e) {
            throw e;
        } catch (PortalException e) {
            throw new SbpmException(new Throwable(e));
        } catch (RuntimeException re) {
            throw new SbpmException(re);
        } catch (Exception e) {
            throw new SbpmException(e);
        }
    }

    @Override
    public void resumeTasks(final String userId, final List<Integer> taskids) throws SbpmException, BCLocalizedException {
        // A null or empty list does nothing.
        if (taskids == null || (taskids != null && taskids.isEmpty())) {
            return;
        }
        for (Integer taskId : taskids) {
            try {
                if (!TaskUtil.canUser(userId, String.valueOf(taskId), TaskPrivileges.RESUME.getVerb())) {
                    throw new BCLocalizedException(ERR_MSG_ACTION_NOT_ALLOWED, ProviderHelper.getUserLocale(userId));
                }
                // The status check accepts suspended, active, error and undefined, so resuming an
                // already active task is allowed.
                if (!isActiveStatus(taskId, userId)) {
                    throw new BCLocalizedException(ERR_MSG_NON_ACTIVE, ProviderHelper.getUserLocale(userId), new String[] { String.valueOf(taskId) });
                }
            } catch (BCLocalizedException e) {
                throw e;
            } catch (Exception e) {
                throw new SbpmException(e);
            }
            // setStatus is called outside the try block and checks MODIFY_INFO itself, so resuming
            // needs both the RESUME and MODIFY_INFO privileges.
            setStatus(userId, taskId, "active");
        }
    }

    @Override
    public void suspendTasks(final String userId, final List<Integer> taskids) throws SbpmException, BCLocalizedException {
        if (taskids == null || (taskids != null && taskids.isEmpty())) {
            return;
        }
        for (Integer taskId : taskids) {
            try {
                if (!TaskUtil.canUser(userId, String.valueOf(taskId), TaskPrivileges.SUSPEND.getVerb())) {
                    throw new BCLocalizedException(ERR_MSG_ACTION_NOT_ALLOWED, ProviderHelper.getUserLocale(userId));
                }
                // Suspending uses the same active-status rule, so a task that is already suspended
                // passes this check.
                if (!isActiveStatus(taskId, userId)) {
                    throw new BCLocalizedException(ERR_MSG_NON_ACTIVE, ProviderHelper.getUserLocale(userId), new String[] { String.valueOf(taskId) });
                }
            } catch (BCLocalizedException e) {
                throw e;
            } catch (Exception e) {
                throw new SbpmException(e);
            }
            // Needs MODIFY_INFO in addition to SUSPEND, because setStatus checks it again.
            setStatus(userId, taskId, "suspended");
        }
    }

    /**
     * Loads the task info under the user's context and applies the status rule below. Any failure,
     * including a null status, comes back as SbpmException.
     */
    protected boolean isActiveStatus(final Integer taskId, final String user) throws SbpmException {
        try {
            final IContext context = ProviderHelper.getCurrentContext(user);
            final ITaskInfo info = ProviderHelper.getTaskInfo(String.valueOf(taskId), context);
            final String status = info.getStatus();
            return isActiveStatus(status);
        } catch (PortalException e) {
            throw new SbpmException(e);
        } catch (Exception e) {
            throw new SbpmException(e);
        }
    }

    protected boolean isActiveStatus(final String status) {
        // Exact, case-sensitive match against four status names. A null status throws
        // NullPointerException.
        return status.equals("active") || status.equals("suspended") || status.equals("error") || status.equals("undefined");
    }

    /**
     * Resolves principal names to directory IDs, in the input order. A null list fails with the
     * argument "null". A list holding only an empty string returns an empty list. Any name that
     * fails either lookup stops the method with an error naming it.
     */
    protected List<IThingID> principalsURIs(final List<String> names, final String userId) throws SbpmException, BCLocalizedException {
        if (names == null) {
            throw new BCLocalizedException(ERR_MSG_PRINCIPAL_NOT_VALID, ProviderHelper.getUserLocale(userId), new String[] { "null" });
        }
        final List<IThingID> result = new ArrayList<IThingID>(names.size());
        // The empty-string shortcut applies only when it is the sole entry. In a longer list, an
        // empty name goes through the lookup like any other.
        if (names.size() == 1 && names.get(0).equals("")) {
            return result;
        }
        try {
            for (String name : names) {
                final IURI principalURI = TaskHelper.lookupPrincipal(name);
                if (principalURI != null) {
                    final IDirPrincipal principal = (IDirPrincipal) PortalSystem.getPortalSystem().lookup(principalURI);
                    if (principal != null) {
                        result.add(principal.getDirectoryPrincipalID());
                    } else {
                        throw new BCLocalizedException(ERR_MSG_PRINCIPAL_NOT_VALID, ProviderHelper.getUserLocale(userId), new String[] { name });
                    }
                } else {
                    throw new BCLocalizedException(ERR_MSG_PRINCIPAL_NOT_VALID, ProviderHelper.getUserLocale(userId), new String[] { name });
                }
            }
        } catch (BCLocalizedException e) {
            throw e;
        } catch (Exception e) {
            throw new SbpmException(e);
        }
        return result;
    }

    /**
     * Reads the task, gets its current version number, and passes that number to updateTask
     * together with the property map and the two fixed flags. Any failure is wrapped in
     * SbpmException.
     */
    @Override
    public void updateTask(final String userId, final Integer taskId, final Map<String, Object> properties) throws SbpmException {
        try {
            final IURI taskuri = ProviderHelper.getURI(taskId.intValue());
            final IContext context = ProviderHelper.getCurrentContext(userId);
            final ITaskBizPolicy taskBizPolicy = ProviderHelper.getTaskBizPolicy();
            final ITask task = taskBizPolicy.getTask(context, taskuri);
            final ITaskInfo info = new TaskInfoExtended(task);
            // The cast relies on TaskInfoExtended implementing ITaskExtendedInfo, and a failed
            // cast is wrapped like any other error.
            final int version = ((ITaskExtendedInfo) info).getTaskVersionNumber();
            taskBizPolicy.updateTask(context, taskuri, properties, version, true, false);
        } catch (PortalException e) {
            throw new SbpmException(new Throwable(e));
        } catch (RuntimeException re) {
            throw new SbpmException(re);
        } catch (Exception e) {
            throw new SbpmException(e);
        }
    }
    
    /**
     * Runs the keyword-aware search for each holder and groups the results under the name of that
     * holder's last search term. Results for the same name are merged, with totalRecords set to
     * the merged size. Holders with a null term list are searched, but their results are dropped.
     */
    @Override
    public Map<String, TaskList> getCalendarTasks(String userId, TaskSearchQueryHolder[] taskSearchQueryHolderList) throws SbpmException {
        try {
            Map<String, TaskList> taskListMap = new HashMap<String, TaskList>();
            if (taskSearchQueryHolderList != null) {
                for (TaskSearchQueryHolder taskSearchQueryHolder : taskSearchQueryHolderList) {
                    // The page size is read again for every holder and overwrites the holder's own
                    // value.
                    taskSearchQueryHolder.setPageSize(Integer.parseInt(System.getProperty(CALENDAR_MAX_TASK_LIST_PER_TASKTYPE, DEFAULT_TASK_COUNT)));
                    TaskList newTaskList = listTasksPaged(userId, taskSearchQueryHolder);
                    TaskList existingTaskList = new TaskList();

                    List<SearchTerm> searchTerms = taskSearchQueryHolder.getSearchTerms();
                    if (searchTerms != null) {
                        // The last term is read after the search, so on the two-pass keyword path
                        // it is the taskID term appended there. An empty list makes get(-1) throw,
                        // and that error is wrapped.
                        SearchTerm term = searchTerms.get(searchTerms.size() - 1);
                        existingTaskList = taskListMap.get(term.getTermName());

                        if (existingTaskList != null) {
                            Collection<Task> existingTasks = existingTaskList.getTasks();
                            if (existingTasks != null) {
                                existingTaskList.setTasks(existingTasks);
                                existingTaskList.setTotalRecords(existingTasks.size());
                            }

                            if (newTaskList != null && newTaskList.getTasks() != null) {
                                // Adds to the collection of the TaskList already in the map, then
                                // stores a new TaskList around that same collection.
                                existingTasks.addAll(newTaskList.getTasks());
                                TaskList tempTaskList = new TaskList();
                                tempTaskList.setTasks(existingTasks);
                                tempTaskList.setTotalRecords(existingTasks.size());
                                taskListMap.put(term.getTermName(), tempTaskList);
                            }
                        } else {
                            taskListMap.put(term.getTermName(), newTaskList);
                        }

                    }
                }
            }
            return taskListMap;
        } catch (Exception e) {
            throw new SbpmException(e);
        }
    }
	
	    /**
	     * HTML-encodes its argument with the platform encoder. The saved-search listing applies it
	     * to userId before any other use.
	     */
	    private  String htmlEncode(String inputString){	    
	      return HTMLEncoder.encoder().encode(inputString);
	    }
}
