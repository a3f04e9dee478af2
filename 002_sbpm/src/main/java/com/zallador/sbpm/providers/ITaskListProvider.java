package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.TaskList;
import com.zallador.sbpm.model.TaskSearchQueryHolder;

import java.util.List;
import java.util.Map;

public interface ITaskListProvider
{

   /**
    * Method to fetch all the tasks of a logged in user, that have been assigned to him/her
    * 
    * @param userName
    *           - user for whom the tasks need to be fetched
    * @return Data Object containing task information
    * @exception SbpmException
    */
   TaskList listTasksPaged(String userName, TaskSearchQueryHolder searchOptions) throws SbpmException;

   /**
    * Method to fetch all the paged tasks of a logged in user, that have been assigned to him/her
    * 
    * @param userName
    *           - user for whom the tasks need to be fetched
    * @param savedSearchId id of the saved search to list (Inbox, Assigned to me etc.)
    * @param taskTypeId task type id, or null for all task types
    * @param fromIndex index of the first record to fetch, counted from 1
    * @param toIndex index of the last record to fetch
    * @return Data Object containing task information
    * @exception SbpmException
    */
   TaskList listTasksPaged(String userName, String savedSearchId, String taskTypeId,
           int fromIndex, int toIndex) throws SbpmException;
   
	/**
	 * Method to fetch all the paged tasks of a logged in user, that have been assigned to him/her
	 * 
	 * @param userName - user for whom the tasks need to be fetched
	 * @param savedSearchId id of the saved search to list (Inbox, Assigned to me etc.)
	 * @param fromIndex index of the first record to fetch, counted from 1
	 * @param toIndex index of the last record to fetch
	 * @return Data Object containing task information
	 * @exception SbpmException
	 */
   TaskList listTasksPaged(String userName, String savedSearchId, int fromIndex, int toIndex) throws SbpmException;

   /**
    * Method to fetch all the paged tasks of a logged in user, that have been assigned to him/her
    * 
    * @param userName - user for whom the tasks need to be fetched
    * @param savedSearchId id of the saved search to list (Inbox, Assigned to me etc.)
    * @param taskTypeId task type id, or null for all task types
    * @param searchOptions search criteria
    * @return Data Object containing task information
    * @exception SbpmException
    */
   TaskList listTasksPaged(String userName, String savedSearchId, String taskTypeId, TaskSearchQueryHolder searchOptions) throws SbpmException;

   /**
    * Batch operations take integer task ids as a list so many tasks can be handled in one call.
    */
   void deleteTasks(String userId, List<Integer> taskId) throws SbpmException, BCLocalizedException;

   void resubmitTasks(String userId, List<Integer> taskId) throws SbpmException, BCLocalizedException;

   /**
    * Assignees are Strings while task ids are Integers.
    */
   void assignTo(String userId, List<Integer> taskIdList, List<String> assignToList) throws SbpmException, BCLocalizedException;

   void setStatus(String userId, List<Integer> taskId, String status) throws SbpmException, BCLocalizedException;

   void acceptFor(String userId, List<Integer> taskIdList, List<String> acceptForList) throws SbpmException, BCLocalizedException;

   void resumeTasks(String userId, List<Integer> taskId) throws SbpmException, BCLocalizedException;

   void suspendTasks(String userId, List<Integer> taskId) throws SbpmException, BCLocalizedException;

   /**
    * Takes an array of searches and returns a map of TaskLists keyed by String.
    */
   Map<String, TaskList> getCalendarTasks(String userId, TaskSearchQueryHolder[] searchOptions) throws SbpmException;

   /**
    * Returns a set of tasks that are not accepted for the input user.
    * @param userName user name for which unaccepted tasks are retrieved.
    * @param startIndex number of records to skip
    * @param tasksCount number of records to fetch
    * @return a set of tasks not accepted for input user.
    * @throws SbpmException Exception thrown in case of error.
    */
   public TaskList unAcceptedTasksListPaged(String userName, int startIndex, int tasksCount)
           throws SbpmException, BCLocalizedException;

   /**
    * Pages by number and size, unlike unAcceptedTasksListPaged above, which takes a skip count and
    * a fetch count.
    */
   public TaskList listUnAcceptedTasksPaged(String userName, int pageNumber, int pageSize) throws SbpmException, BCLocalizedException;

   /**
    * Returns a TaskList, not an int, despite the name.
    */
   public TaskList listUnAcceptedTasksCount(String userName) throws SbpmException, BCLocalizedException;

   /**
    * Properties are a name-to-value map with Object values, so each value's type is up to the
    * caller.
    */
   public void updateTask(String userId, Integer taskId, Map<String, Object> properties) throws SbpmException;
}
