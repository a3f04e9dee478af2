package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Candybars;
import com.zallador.sbpm.model.TaskType;

import java.util.Map;

/**
 * The Interface ICandybarTypesProvider.
 */
public interface ICandybarTypesProvider {

  /**
   * Gets the candybar types.
   *
   * @param userId        the user id
   * @param refreshData   whether to reload the data
   * @return the candybar types
   * @throws SbpmException the sbpm exception
   */
  Candybars getCandybarTypes(String userId, boolean refreshData) throws SbpmException;

  /**
   * Gets the candybar types.
   *
   * @param userId          the user id
   * @param types           the task type options to load (process, task, case)
   * @param refreshData     whether to reload the data
   * @return the candybar types
   * @throws SbpmException the sbpm exception
   */
  Candybars getCandybarTypes(String userId, Integer[] types, boolean refreshData) throws SbpmException;


  /**
   * Adds a pin flag to the overload above that takes the task type options and refreshData.
   */
  Candybars getCandybarTypes(String userId, Integer[] types, boolean refreshData, boolean pin)
          throws SbpmException;

  /**
   * Adds a hidden flag after pin. pin and hidden are adjacent booleans, so swapping them still
   * compiles.
   */
  Candybars getCandybarTypes(String userId, Integer[] types, boolean refreshData, boolean pin,
                             boolean hidden)
          throws SbpmException;


  /**
   * Gets the candybar types paged.
   *
   * @param userId        the user id
   * @param refreshData   whether to reload the data
   * @return the candybar types paged
   * @throws SbpmException the sbpm exception
   */
  Candybars getCandybarTypesPaged(String userId, int startIndex, int endIndex, int pageNumber,
                                  int pageSize, boolean refreshData) throws SbpmException;


  /**
   * The paged variant, limited to the given task type options. The other arguments keep the order
   * of the documented paged method.
   */
  Candybars getCandybarTypesPaged(String userId, Integer[] types, int startIndex, int endIndex, int pageNumber,
                                  int pageSize, boolean refreshData) throws SbpmException;

  /**
   * The paged variant with the pin and hidden flags, in the same order as the other overloads.
   */
  Candybars getCandybarTypesPaged(String userId, Integer[] types, int startIndex, int endIndex, int pageNumber,
                                  int pageSize, boolean refreshData, boolean pin,
                                  boolean hidden) throws SbpmException;
  /**
   * Gets the candybar types filtered.
   *
   * @param userId        the user id
   * @param startIndex    the start index
   * @param endIndex      the end index
   * @param pageNumber    the page number
   * @param pageSize      the page size
   * @param filterValue   the filter value
   * @param refreshData   whether to reload the data
   * @return the candybar types filtered
   * @throws SbpmException the sbpm exception
   */

  Candybars getCandybarTypesFiltered(String userId, int startIndex, int endIndex, int pageNumber,
                                     int pageSize, String filterValue, boolean refreshData) throws SbpmException;


  /**
   * The filtered variant, limited to the given task type options. The types array goes right after
   * userId, before the paging arguments.
   */
  Candybars getCandybarTypesFiltered(String userId, Integer[] types, int startIndex, int endIndex,
                                     int pageNumber, int pageSize, String filterValue, boolean refreshData)
          throws SbpmException;

  /**
   * The filtered variant with the pin and hidden flags last. Keep the boolean order refreshData,
   * pin, hidden.
   */
  Candybars getCandybarTypesFiltered(String userId, Integer[] types, int startIndex, int endIndex,
                                     int pageNumber, int pageSize, String filterValue, boolean refreshData, boolean pin,
                                     boolean hidden) throws SbpmException;

  /**
   * Loads all candybars for the given user without returning them.
   */
  void loadAllCandybars(String userId) throws SbpmException;

  /**
   * Gets the Candybars.
   *
   * @return the candybars
   * @throws SbpmException the sbpm exception
   */
  Candybars getTaskTypesLocal(String userId, int pageNumber, int pageSize) throws SbpmException;

  /**
   * Gets all task types locally.
   *
   * @return the task types by key
   * @throws SbpmException the sbpm exception
   */
  public Map<String, TaskType> getAllTaskTypesLocal() throws SbpmException;

/**
   * Has Permission method.
   * @param userId the user id
   * @param taskTypeId the task type id
   * @return the Boolean.
   * @throws BCLocalizedException the bcLocalized exception
   */
  public Boolean hasPermission(String userId, String taskTypeId) throws BCLocalizedException;

}
