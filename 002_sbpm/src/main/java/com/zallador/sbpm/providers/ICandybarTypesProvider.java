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
   * @param showHiddenBar the show hidden bar
   * @return the candybar types
   * @throws SbpmException the sbpm exception
   */
  Candybars getCandybarTypes(String userId, boolean showHiddenBar) throws SbpmException;

  /**
   * Gets the candybar types.
   *
   * @param userId          the user id
   * @param taskTypeIDArray the task type id array
   * @param showHiddenBar   the show hidden bar
   * @return the candybar types
   * @throws SbpmException the sbpm exception
   */
  Candybars getCandybarTypes(String userId, Integer[] taskTypeIDArray, boolean showHiddenBar) throws SbpmException;


  Candybars getCandybarTypes(String userId, Integer[] taskTypeIDArray, boolean showHiddenBar, boolean showFilter)
          throws SbpmException;

  Candybars getCandybarTypes(String userId, Integer[] taskTypeIDArray, boolean showHiddenBar, boolean showFilter,
                             boolean taskTypeSearchByName)
          throws SbpmException;


  /**
   * Gets the candybar types paged.
   *
   * @param userId        the user id
   * @param showHiddenBar the show hidden bar
   * @return the candybar types paged
   * @throws SbpmException the sbpm exception
   */
  Candybars getCandybarTypesPaged(String userId, int startIndex, int itemsPerPage, int sortIndex,
                                  int rank, boolean showHiddenBar) throws SbpmException;


  Candybars getCandybarTypesPaged(String userId, Integer[] TaskTypeIDArray, int startIndex, int itemsPerPage, int sortIndex,
                                  int rank, boolean showHiddenBar) throws SbpmException;

  Candybars getCandybarTypesPaged(String userId, Integer[] TaskTypeIDArray, int startIndex, int itemsPerPage, int sortIndex,
                                  int rank, boolean showHiddenBar, boolean showFilter,
                                  boolean taskTypeSearchByName) throws SbpmException;
  /**
   * Gets the candybar types filtered.
   *
   * @param userId        the user id
   * @param startIndex    the start index
   * @param itemsPerPage  the items per page
   * @param sortIndex     the sort index
   * @param direction     the direction
   * @param name          the name
   * @param showHiddenBar the show hidden bar
   * @return the candybar types filtered
   * @throws SbpmException the sbpm exception
   */

  Candybars getCandybarTypesFiltered(String userId, int startIndex, int itemsPerPage, int sortIndex,
                                     int direction, String name, boolean showHiddenBar) throws SbpmException;


  Candybars getCandybarTypesFiltered(String userId, Integer[] TaskTypeIDArray, int startIndex, int itemsPerPage,
                                     int sortIndex, int direction, String name, boolean showHiddenBar)
          throws SbpmException;

  Candybars getCandybarTypesFiltered(String userId, Integer[] TaskTypeIDArray, int startIndex, int itemsPerPage,
                                     int sortIndex, int direction, String name, boolean showHiddenBar, boolean showFilter,
                                     boolean taskTypeSearchByName) throws SbpmException;

  void loadAllCandybars(String userId) throws SbpmException;

  /**
   * Gets the Candybars.
   *
   * @return the candybars
   * @throws SbpmException the sbpm exception
   */
  Candybars getTaskTypesLocal(String userId, int startIndex, int pageSize) throws SbpmException;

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
   * @param strRoleName the roleName
   * @return the Boolean.
   * @throws BCLocalizedException the bcLocalized exception
   */
  public Boolean hasPermission(String userId, String strRoleName) throws BCLocalizedException;

}
