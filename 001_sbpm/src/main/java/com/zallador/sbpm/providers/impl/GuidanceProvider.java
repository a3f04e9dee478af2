/*
 * Manages social guidance for tasks: the tags (keywords) attached to a task, endorsements of users
 * for those keywords, and ranked expert lists and counts looked up by keyword IDs. Task-based
 * lookups start from the tags already on the task and can narrow them with a comma-separated list
 * of tag names. Task-type lookups turn the type name (with spaces removed) and any extra tag names
 * into keywords. Each guidance entry becomes an Expert through a directory lookup, and entries
 * whose principal is not found are dropped. Portal and runtime failures are printed and rethrown
 * as SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Expert;
import com.zallador.sbpm.model.GuidanceList;
import com.zallador.sbpm.providers.IGuidanceProvider;
import com.webmethods.caf.common.StringTools;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.mech.IMechanicsManager;
import com.webmethods.portal.mech.dir.IPrincipalAttributeMechanics;
import com.webmethods.portal.mech.socialkeyword.IKeywordMechanics;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.socialguidance.Guidance;
import com.webmethods.portal.service.socialkeyword.Keyword;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.util.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.ws.rs.core.Response;

public class GuidanceProvider
    implements IGuidanceProvider
{
    /**
     * Passed as the endorsement type to every expert-list and expert-count query in this class, so
     * all of them use the same endorsement filter.
     */
    private static final String ENDORSEMENT_TYPE = "ALL";

    /**
     * Passes a null tag filter, which ends in the four-argument overload with indexes 0 and 0, so
     * every tag on the task is used.
     */
    public GuidanceList listRecommndedExpertsByTaskId(String taskID)
        throws SbpmException
    {
        return listRecommndedExpertsByTaskId(taskID, null);
    }

    /**
     * Resolves the task URI from taskID and attaches every given tag to it as a keyword in one
     * call. A null tags array fails in Arrays.asList, and the RuntimeException handler wraps that
     * failure.
     */
    public void addTagsToTask(String userId, String[] tags, String taskID)
        throws SbpmException
    {
        Debug.debug("Inside addTagsToTask() with params, taskID :" + taskID);
        try {
            IURI taskURI = ProviderHelper.getURI(taskID, "SBPAPII0003");
            List<String> tagList = Arrays.asList(tags);
            ProviderHelper.getAppEndorseMechanics().addKeywordToApp(tagList, taskURI);
        }
        catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(new Throwable(e));
        }
        catch (RuntimeException re) {
            re.printStackTrace();
            throw new SbpmException(re);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
    }

    /**
     * Mirrors addTagsToTask, but the keyword call takes the URI first and the tag list second.
     */
    public void deleteTagsFromTask(String userId, String[] tags, String taskID)
        throws SbpmException
    {
        Debug.debug("Inside deleteTagsFromTask() with params, taskID :" + taskID);
        try {
            IURI taskURI = ProviderHelper.getURI(taskID, "SBPAPII0003");
            List<String> tagList = Arrays.asList(tags);
            ProviderHelper.getAppEndorseMechanics().deleteKeywordFromApp(taskURI, tagList);
        }
        catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(new Throwable(e));
        }
        catch (RuntimeException re) {
            re.printStackTrace();
            throw new SbpmException(re);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
    }

    /**
     * Endorses each listed user, with userId as the endorser, for every tag currently on the task.
     * No rating is passed. If the task has no tags, each user is endorsed with an empty keyword
     * list.
     */
    public void endorseUser(String userId, String[] usersToBeEndorsed, String taskID)
        throws SbpmException
    {
        Debug.debug("Inside endorseUser() with params, taskID :" + taskID);
        try {
            IURI taskURI = ProviderHelper.getURI(taskID, "SBPAPII0003");
            List<Keyword> tagsList = ProviderHelper.getGuidanceMechanics().listTagsByApp(taskURI);
            Debug.debug("tagsList :" + tagsList);
            List<Integer> keyWordIdsList = new ArrayList<Integer>();
            for (Keyword tag : tagsList) {
                keyWordIdsList.add(tag.getKeywordID());
            }
            for (String userToBeEndorsed : usersToBeEndorsed) {
                ProviderHelper.getEndorsementMechanics().endorseUser(userToBeEndorsed, keyWordIdsList, userId);
            }
        }
        catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(new Throwable(e));
        }
        catch (RuntimeException re) {
            re.printStackTrace();
            throw new SbpmException(re);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
    }

    /**
     * Resolves all keyword names to IDs before any endorsement is written, so a lookup that throws
     * part way through endorses nobody.
     */
    public void endorseUser(String endorserID, String[] usersToBeEndorsed, double rating, String[] keywordsName)
        throws SbpmException
    {
        Debug.info("Inside endorseUser() with params, userId :" + Arrays.toString(usersToBeEndorsed) + " keyWordList :"
                + Arrays.toString(keywordsName) + " endorsedBy :" + endorserID + " rating :" + rating);
        try {
            List<Integer> keyWordIdsList = new ArrayList<Integer>();
            // Each name is looked up as a keyword of type "tag". The ID is read without a null
            // check, so a missing keyword makes the call fail.
            for (String keywordName : keywordsName) {
                Keyword keyword = ProviderHelper.getKeywordMechanics().getKeyword(keywordName, "tag");
                Integer keywordID = keyword.getKeywordID();
                keyWordIdsList.add(keywordID);
            }
            // Every user gets the same endorser, rating and keyword ID list.
            for (String userToBeEndorsed : usersToBeEndorsed) {
                ProviderHelper.getEndorsementMechanics()
                    .endorseUser(userToBeEndorsed, endorserID, rating, keyWordIdsList);
            }
        }
        catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(new Throwable(e));
        }
        catch (RuntimeException re) {
            re.printStackTrace();
            throw new SbpmException(re);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
    }

    /**
     * The short overloads here and below only fill in defaults: a null tag filter and, where no
     * indexes are given, 0 and 0.
     */
    public GuidanceList listRecommndedExpertsByTaskTypeId(String taskTypeName)
        throws SbpmException
    {
        return listRecommndedExpertsByTaskTypeId(taskTypeName, null);
    }

    public GuidanceList listRecommndedExpertsByTaskTypeId(String taskTypeName, int startIndex, int endIndex)
        throws SbpmException
    {
        return listRecommndedExpertsByTaskTypeId(taskTypeName, startIndex, endIndex, (String) null);
    }

    public GuidanceList listRecommndedExpertsByTaskId(String taskID, int startIndex, int endIndex)
        throws SbpmException
    {
        return listRecommndedExpertsByTaskId(taskID, startIndex, endIndex, (String) null);
    }

    public int getExpertsCountByTaskId(String taskID)
        throws SbpmException
    {
        return getExpertsCountByTaskId(taskID, null);
    }

    public int getExpertsCountByTaskTypeId(String taskTypeName)
        throws SbpmException
    {
        return getExpertsCountByTaskTypeId(taskTypeName, (String) null);
    }

    /**
     * Returns every keyword of type "tag" as the tag list. The expert list of the returned object
     * is left unset.
     */
    public GuidanceList getAllTags()
        throws SbpmException
    {
        try {
            IKeywordMechanics keywordMechanics = ProviderHelper.getKeywordMechanics();
            List<Keyword> tagList = keywordMechanics.listKeywordsByType("tag");

            GuidanceList guidanceList = new GuidanceList();
            guidanceList.setTagList(tagList);
            return guidanceList;
        }
        catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
    }

    public GuidanceList listRecommndedExpertsByTaskId(String taskID, String tagList)
        throws SbpmException
    {
        return listRecommndedExpertsByTaskId(taskID, 0, 0, tagList);
    }

    public GuidanceList listRecommndedExpertsByTaskId(String taskID, int startIndex, int endIndex, String tagList,
            String userId)
        throws SbpmException
    {
        String teURL = ((String) ProviderHelper.getUserPreference("TEUrl", userId, "sbpmPreferences"));
        String teSource = ((String) ProviderHelper.getUserPreference("TESource", userId, "sbpmPreferences"));
        if (teSource.equals("MWS"))
            return listRecommndedExpertsByTaskId(taskID, startIndex, endIndex, tagList);
        RestContentType contentType = new RestContentType();
        contentType.setInputContentType("application/json");
        contentType.setOutputContentType("application/json");
        Response clientResponse = RestServiceHandler.doGet(teURL + "/bc/guidance/" + taskID, userId,
                RestServiceHandler.SERVER_TYPE.IS, contentType);
        return clientResponse.readEntity(GuidanceList.class);
    }

    /**
     * Fetches the tags on the task, picks keyword IDs from them, queries the experts for those
     * IDs, and maps each guidance entry to an Expert whose user ID is the directory principal's
     * name.
     */
    public GuidanceList listRecommndedExpertsByTaskId(String taskID, int startIndex, int endIndex, String tagList)
        throws SbpmException
    {
        GuidanceList guidanceList = new GuidanceList();
        List<Expert> expertList = new ArrayList<Expert>();
        Debug.debug("Inside listRecommndedExpertsByTaskId() with params, taskID:" + taskID + ", startIndex:"
                + startIndex + ", endIndex: " + endIndex);
        try {
            IURI taskURI = ProviderHelper.getURI(taskID, "SBPAPII0003");
            List<Keyword> tagsList = ProviderHelper.getGuidanceMechanics().listTagsByApp(taskURI);
            Debug.debug("tagsList :" + tagsList);

            List<Guidance> expertIdList = null;
            // If the task has no tags, the result is an empty GuidanceList with neither the tag
            // list nor the expert list set.
            if ((tagsList == null) || (tagsList.isEmpty())) {
                return guidanceList;
            }

            List<Integer> keywordIdList = new ArrayList<Integer>();
            // A non-null filter keeps only task tags whose names are in the comma-split list. For
            // example, task tags "a" and "c" with filter "a,b" give just the ID of "a". A name
            // that is not on the task adds nothing.
            if (tagList != null) {
                List<String> userTagList = new ArrayList<String>(Arrays.asList(tagList.split(",")));
                for (Keyword tag : tagsList) {
                    if (userTagList.contains(tag.getKeywordName())) {
                        keywordIdList.add(tag.getKeywordID());
                    }
                }
            }
            else {
                for (Keyword tag : tagsList) {
                    keywordIdList.add(tag.getKeywordID());
                }
            }

            expertIdList = ProviderHelper.getGuidanceMechanics().getTaskExpertList(keywordIdList, ENDORSEMENT_TYPE,
                    startIndex, endIndex);
            for (Guidance expert : expertIdList) {
                Expert expertObj = new Expert();

                // The guidance user ID is turned into a URI and looked up in the directory.
                // Entries with no principal are skipped, so the expert list can be shorter than
                // the query result.
                IURI principalURI = ProviderHelper.getURI(expert.getUserId());
                IDirPrincipal expertPrincipalObj = (IDirPrincipal) PortalSystem.getDirectoryProvider()
                    .lookup(principalURI);
                if (expertPrincipalObj != null) {
                    expertObj.setUserId(expertPrincipalObj.getName());
                    expertObj.setDisplayName(ProviderHelper.getUserDisplayName(principalURI));
                    expertObj.setRating(expert.getRating());
                    expertList.add(expertObj);
                }
            }
            Debug.debug("expertNameList :" + expertList);

            // The task's full tag list is returned, not the filtered one, and it is set even when
            // no expert was found.
            guidanceList.setTagList(tagsList);
            guidanceList.setExpertList(expertList);
        }
        catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(new Throwable(e));
        }
        catch (RuntimeException re) {
            re.printStackTrace();
            throw new SbpmException(re);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
        return guidanceList;
    }

    public GuidanceList listRecommndedExpertsByTaskTypeId(String taskTypeName, String tagName)
        throws SbpmException
    {
        return listRecommndedExpertsByTaskTypeId(taskTypeName, 0, 0, tagName);
    }

    /**
     * Builds keyword IDs from the task-type name and the tag names rather than from an existing
     * task, then queries and maps experts. Each expert also gets a location.
     */
    public GuidanceList listRecommndedExpertsByTaskTypeId(String taskTypeName, int startIndex, int endIndex,
            String tagList)
        throws SbpmException
    {
        GuidanceList guidanceList = new GuidanceList();
        List<Expert> expertList = new ArrayList<Expert>();
        Debug.debug("Inside listRecommndedExpertsByTaskId() with params, taskTypeName:" + taskTypeName
                + ", startIndex:" + startIndex + ", endIndex: " + endIndex);
        try {
            IKeywordMechanics keywordMechanics = ProviderHelper.getKeywordMechanics();
            List<Integer> keyWordsIdList = new ArrayList<Integer>();
            Keyword keyword;
            // If both inputs are null or empty, an empty GuidanceList comes back without any
            // keyword lookup.
            if ((StringTools.isEmpty(taskTypeName)) && (StringTools.isEmpty(tagList))) {
                return guidanceList;
            }
            if (!StringTools.isEmpty(taskTypeName)) {
                // Spaces are removed before the lookup, so "Expense Report" is looked up as the
                // tag "ExpenseReport". A type with no matching keyword adds no ID.
                String taskTypeNameNoSpace = taskTypeName.replaceAll(" ", "");
                keyword = keywordMechanics.getKeyword(taskTypeNameNoSpace, "tag");
                if (keyword != null) {
                    keyWordsIdList.add(keyword.getKeywordID());
                }
            }

            if (!StringTools.isEmpty(tagList)) {
                // Names are split on commas without trimming, so "a, b" looks up "a" and " b".
                String[] tagSplittedList = tagList.split(",");
                for (String tag : tagSplittedList) {
                    keyword = keywordMechanics.getKeyword(tag, "tag");
                    if (keyword != null) {
                        keyWordsIdList.add(keyword.getKeywordID());
                    }
                }
            }
            // The expert list is set only when at least one keyword was found; otherwise the
            // returned object has no expert list.
            if (keyWordsIdList.size() > 0) {
                List<Guidance> expertIdList = ProviderHelper.getGuidanceMechanics().getTaskExpertList(keyWordsIdList,
                        ENDORSEMENT_TYPE, startIndex, endIndex);
                for (Guidance expert : expertIdList) {
                    Expert expertObj = new Expert();
                    // The raw guidance user ID is stored first, but an expert is only added once
                    // its principal is found, and then the ID is replaced by the principal name.
                    expertObj.setUserId(expert.getUserId());
                    IURI principalURI = ProviderHelper.getURI(expert.getUserId());
                    if (principalURI != null) {
                        IDirPrincipal expertPrincipalObj = (IDirPrincipal) PortalSystem.getDirectoryProvider()
                            .lookup(principalURI);
                        if (expertPrincipalObj != null) {
                            expertObj.setUserId(expertPrincipalObj.getName());
                            expertObj.setDisplayName(ProviderHelper.getUserDisplayName(principalURI));
                            expertObj.setRating(expert.getRating());
                            // Each expert costs a further directory and attribute lookup through
                            // getUserLocation.
                            expertObj.setLocation(getUserLocation(expertPrincipalObj.getName()));
                            expertList.add(expertObj);
                        }
                    }
                }
                guidanceList.setExpertList(expertList);
            }
        }
        catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(new Throwable(e));
        }
        catch (RuntimeException re) {
            re.printStackTrace();
            throw new SbpmException(re);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
        return guidanceList;
    }

    /**
     * Counting counterpart of the task-type listing: keywords are resolved the same way (spaces
     * removed, comma-split tags, missing ones skipped).
     */
    public int getExpertsCountByTaskTypeId(String taskTypeName, String tagList)
        throws SbpmException
    {
        Debug.debug("Inside getExpertsCountByTaskTypeId() with params, taskTypeName:" + taskTypeName);
        int expertCount = 0;
        try {
            IKeywordMechanics keywordMechanics = ProviderHelper.getKeywordMechanics();
            if ((StringTools.isEmpty(taskTypeName)) && (StringTools.isEmpty(tagList))) {
                return expertCount;
            }
            List<Integer> keyWordsIdList = new ArrayList<Integer>();
            Keyword keyword;
            if (!StringTools.isEmpty(taskTypeName)) {
                String taskNameNoSpace = taskTypeName.replaceAll(" ", "");
                keyword = keywordMechanics.getKeyword(taskNameNoSpace, "tag");
                if (keyword != null) {
                    keyWordsIdList.add(keyword.getKeywordID());
                }
            }
            if (!StringTools.isEmpty(tagList)) {
                String[] splittedTagList = tagList.split(",");
                keyword = null;
                for (String tag : splittedTagList) {
                    keyword = keywordMechanics.getKeyword(tag, "tag");
                    if (keyword != null) {
                        keyWordsIdList.add(keyword.getKeywordID());
                    }
                }
            }
            // If no keyword was found, the count stays 0 and the count query is not made.
            if (keyWordsIdList.size() > 0) {
                expertCount = ProviderHelper.getGuidanceMechanics().getTaskExpertsCount(keyWordsIdList,
                        ENDORSEMENT_TYPE);
            }
        }
        catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(new Throwable(e));
        }
        catch (RuntimeException re) {
            re.printStackTrace();
            throw new SbpmException(re);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
        return expertCount;
    }

    /**
     * Counting counterpart of the task-based listing. A null or empty tag filter counts experts
     * across every tag on the task; a task with no tags gives 0.
     */
    public int getExpertsCountByTaskId(String taskID, String tagList)
        throws SbpmException
    {
        int expertCount = 0;
        try {
            IURI taskURI = ProviderHelper.getURI(taskID, "SBPAPII0003");
            List<Keyword> tagsList = ProviderHelper.getGuidanceMechanics().listTagsByApp(taskURI);
            Debug.debug("tagsList :" + tagsList);
            if ((tagsList == null) || (tagsList.isEmpty())) {
                return expertCount;
            }

            List<Integer> keywordIdList = new ArrayList<Integer>();
            if (!StringTools.isEmpty(tagList)) {
                List<String> userTagList = new ArrayList<String>(Arrays.asList(tagList.split(",")));
                for (Keyword tag : tagsList) {
                    if (userTagList.contains(tag.getKeywordName())) {
                        keywordIdList.add(tag.getKeywordID());
                    }
                }
            }
            else {
                for (Keyword tag : tagsList) {
                    keywordIdList.add(tag.getKeywordID());
                }
            }
            expertCount = ProviderHelper.getGuidanceMechanics().getTaskExpertsCount(keywordIdList, ENDORSEMENT_TYPE);
        }
        catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(new Throwable(e));
        }
        catch (RuntimeException re) {
            re.printStackTrace();
            throw new SbpmException(re);
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
        return expertCount;
    }

    /**
     * Tries three lookups in order: the "principalattribute" mechanics for the provider ID, then
     * the mechanics registered under the ID alone, then the default "principalattribute"
     * mechanics. The first two are returned only if they have the right type; the last is cast
     * without a check.
     */
    protected IPrincipalAttributeMechanics getPrincipalAttributeMechanics(IThingID principalAttributeProviderID)
        throws PortalException
    {
        IMechanicsManager mm = (IMechanicsManager) PortalSystem.getMechanicsProvider();

        IMechanics mechanics = mm.getMechanics("principalattribute", principalAttributeProviderID);
        if ((mechanics instanceof IPrincipalAttributeMechanics)) {
            return (IPrincipalAttributeMechanics) mechanics;
        }

        mechanics = mm.getMechanics(principalAttributeProviderID);
        if ((mechanics instanceof IPrincipalAttributeMechanics)) {
            return (IPrincipalAttributeMechanics) mechanics;
        }

        return (IPrincipalAttributeMechanics) mm.getMechanics("principalattribute");
    }

    /**
     * Reads the "city" attribute of the user's profile. It resolves the principal through the
     * current-user URI and context for userId, then reads the attribute under the
     * "pap.user.profile" provider. A PortalException is wrapped directly, with no extra Throwable.
     */
    public String getUserLocation(String userId)
        throws SbpmException
    {
        try {
            IURI principalURI = ProviderHelper.getCurrentUserURI(userId);
            IDirPrincipal principal = ProviderHelper.getDirSystemBizPolicy()
                .lookupPrincipalByURI(ProviderHelper.getCurrentContext(userId), principalURI);
            IThingID principalAttributeProviderID = (IThingID) PortalSystem.getPortalSystem().acquireURI(
                    "pap.user.profile");
            IPrincipalAttributeMechanics pam = getPrincipalAttributeMechanics(principalAttributeProviderID);
            return (String) pam.getAttribute(principal.getDirectoryURI(), principalAttributeProviderID,
                    "city");
        }
        catch (PortalException e) {
            throw new SbpmException(e);
        }
    }

    private static abstract interface IAllProps
    {
        public static final String city = "city";
    }
}
