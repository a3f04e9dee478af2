package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.peoplepicker.PeoplePicker;
import com.webmethods.portal.PortalException;

import java.io.IOException;

/**
 * dirId is an Integer, not an int, so null can be passed to search every directory; the paged
 * overload takes plain ints for page number and size.
 */
public interface IPeoplePickerProvider
{
   /**
    * Method to get all the directories configured
    * in the Portal
    * 
    * @return People Picker Object- It Contains a JSON String of all the directories
    * @exception SbpmException
    * @exception PortalException
    */
   PeoplePicker getAllDirectories() throws SbpmException, PortalException;

   /**
    * Method to search for a principal. The search is done in all the directories (if the parameter dirId is not supplied)
    * and if a directory id is supplied then the search is done only in that directory
    * 
    * @param dirId
    *           - directory id to search for principal, pass null in case you want to search in all directories
    * @param type
    *           - principal type to search for
    * @param keywordSearch
    *           - text to search for
    * @return People Picker Object- It contains the JSON String containing all the principals meeting the search criteria
    * @exception BCLocalizedException
    * @exception PortalException
    * @exception SbpmException
    * @exception IOException 
    */
   PeoplePicker searchPrincipal(Integer dirId, String type, String keywordSearch) throws BCLocalizedException, PortalException, SbpmException, IOException;
   
   /**
    * Method to search for a principal. The search is done in all the directories (if the parameter dirId is not supplied)
    * and if a directory id is supplied then the search is done only in that directory
    * 
    * @param dirId
    *           - directory id to search for principal, pass null in case you want to search in all directories
    * @param type
    *           - principal type to search for
    * @param keywordSearch
    *           - text to search for
    * @param pageNumber
	*           - page number for paging
	* @param pageSize
	*           - number of principals that need to be returned
    * @return People Picker Object- It contains the JSON String containing all the principals meeting the search criteria
    * @exception BCLocalizedException
    * @exception PortalException
    * @exception SbpmException
    * @exception IOException 
    */
   PeoplePicker searchPrincipal(Integer dirId, String type, String keywordSearch, int pageNumber, int pageSize) throws BCLocalizedException, PortalException, SbpmException, IOException;
}
