/*
 * Builds address strings for a REST API by adding fixed resource paths and query parameters to one
 * base URL. Every method is static and only joins strings. None of them encodes its arguments or
 * sends a request. The paging overloads share one rule: a startId of 0 leaves out the start-id
 * parameter, and a number argument, when given, is always added.
 */
package com.zallador.sbpm.providers.impl;

public class ECPLinksProvider
{

    /**
     * Read once, when the class is initialized: the base URL property followed by the REST path
     * property, each falling back to its ECPConstant default. Changes to these system properties
     * after first use are not seen by the URL methods.
     */
    private static String ECPUrl =  System.getProperty(ECPConstant.ECP_URL.getValue(), ECPConstant.ECP_URL_DEFAULT.getValue())
                                    + System.getProperty(ECPConstant.ECP_REST_PATH.getValue(),
                                                         ECPConstant.ECP_REST_PATH_DEFAULT.getValue());

    public static String getAuthPath() 
	{
        // Unlike the other methods, this reads the REST path property on every call and leaves out
        // the base URL, so it returns a relative path: REST path, "/", then the auth path.
        return System.getProperty
        (ECPConstant.ECP_REST_PATH.getValue(),ECPConstant.ECP_REST_PATH_DEFAULT.getValue())+"/"+ECPConstant.ECP_AUTH_PATH.getValue();
    }
	
	//URls For REST API calls
    public static String getCommentsByTaskTypeURL(String extItemId)
    {
        return ECPUrl + "/external-items/" + extItemId + "/activities";
    }

    public static String getCommentsByTaskTypeWithTagsURL(String extItemId)
    {
        return ECPUrl + "/external-items/" + extItemId + "/activities?expand=tagAssignments";
    }
    public static String getCommentsByTaskTypeWithTagsURL(String extItemId,int startId){
        // A startId of 0 means no start position, so start-id is left out and expand opens the
        // query.
        if(startId==0){
            return ECPUrl + "/external-items/" + extItemId + "/activities?expand=tagAssignments";
        }
        return ECPUrl + "/external-items/" + extItemId + "/activities?start-id="+startId+"&expand=tagAssignments";
    }
    public static String getCommentsByTaskTypeWithTagsURL(String extItemId,int startId,int number){
        if(startId==0){
            // For example, startId 5 and number 20 give
            // ".../activities?start-id=5&number=20&expand=tagAssignments", while startId 0 drops
            // only start-id.
            return ECPUrl + "/external-items/" + extItemId + "/activities?number="+number+"&expand=tagAssignments";
        }
        return ECPUrl + "/external-items/" + extItemId + "/activities?start-id="+startId+"&number="+number+"&expand=tagAssignments";
    }

    public static String getCommentsAllURL()
    {
        return ECPUrl + "/items/activities";
    }

    public static String getCommentsAllWithTagsURL()
    {
        return ECPUrl + "/items/activities?expand=tagAssignments";
    }
    public static String getCommentsAllWithTagsURL(int startId)
    {
        // Here expand comes first, so startId 7 gives
        // "/items/activities?expand=tagAssignments&start-id=7".
        if(startId==0){
            return ECPUrl + "/items/activities?expand=tagAssignments";
        }
        return ECPUrl + "/items/activities?expand=tagAssignments&start-id="+startId;
    }
    public static String getCommentsAllWithTagsURL(int startId,int number)
    {
        if(startId==0){
            return ECPUrl + "/items/activities?expand=tagAssignments&number="+number;
        }
        return ECPUrl + "/items/activities?expand=tagAssignments&start-id="+startId+"&number="+number;
    }
    public static String getCommentsByTaskIDURL(String extItemId, String tag)
    {
        // The tag is added unchanged, so the caller must pass a value already fit for a query
        // string.
        return ECPUrl + "/external-items/" + extItemId + "/activities?tags=" + tag;
    }

    public static String getCommentsByTaskIDURL(String tag)
    {
        return ECPUrl + "/items/activities?tags=" + tag;
    }
    public static String getCommentsByTaskIDURL(String tag,int startId)
    {
        // The same rule applies: a startId of 0 leaves out start-id and keeps only the tags
        // filter.
        if(startId==0) {
            return ECPUrl + "/items/activities?tags=" + tag;
        }
        return ECPUrl + "/items/activities?tags=" + tag+"&start-id="+startId;
    }
    public static String getCommentsByTaskIDURL(String tag,int startId,int number)
    {
        if(startId==0) {
            return ECPUrl + "/items/activities?tags=" + tag+"&number="+number;
        }
        return ECPUrl + "/items/activities?tags=" + tag+"&start-id="+startId+"&number="+number;
    }
    public static String getPersonURL(String name)
    {
        return ECPUrl + "/persons/" + name;
    }

    public static String getTagListURL(String extItemId, String actId)
    {
        return ECPUrl + "/external-items/" + extItemId + "/activities/" + actId + "/tags";
    }

    public static String addExternalItemURL()
    {
        return ECPUrl + "/external-items";
    }
    public static String addCommentToTaskIDURL(String extItemId)
    {
        // This is the same string that getCommentsByTaskTypeURL returns for the same extItemId.
        return ECPUrl + "/external-items/" + extItemId + "/activities";
    }
    public static String deleteCommentToTaskIDURL(String extItemId, String actID)
    {
        // This is identical to updateCommentToTaskIDURL's result; the caller's use of it decides
        // which operation takes place.
        return ECPUrl + "/external-items/" + extItemId + "/activities/" + actID;
    }
    public static String updateCommentToTaskIDURL(String extItemId, String actID)
    {
        return ECPUrl + "/external-items/" + extItemId + "/activities/" + actID;
    }

    public static String createTaskTypeURL()
    {
        // Unlike addExternalItemURL, this address ends with a trailing slash.
        return ECPUrl + "/external-items/";
    }
}
