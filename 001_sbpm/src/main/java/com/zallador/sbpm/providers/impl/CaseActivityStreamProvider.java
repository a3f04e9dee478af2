/*
 * Reads and writes the activity stream of cases on a case management server over REST: paged
 * comment histories, hour logs, notes, e-mails and attachments. Each call joins the server URL
 * from ProviderHelper with a path from CaseManagementConstants and sends it through
 * RestServiceHandler with the user id and the AA server type. Replies are parsed with Jackson into
 * an AgileAppsResponse, whose data is converted again into typed model objects. Comments that are
 * read back get a user-formatted date and a default photo id before they are returned. The only
 * state shared between calls is the HTTP session reached through SessionHelper, and every
 * IOException leaves as an SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.zallador.sbpm.apihelper.UserHelper;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.CaseActivityComment;
import com.zallador.sbpm.model.CaseAttachment;
import com.zallador.sbpm.model.CaseCommentsList;
import com.zallador.sbpm.model.CaseHourLog;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.SessionHelper;
import com.zallador.sbpm.model.activitystream.CommentsContainer;
import com.zallador.sbpm.model.activitystream.CommentsContainerList;
import com.zallador.sbpm.model.cases.AgileAppsRequest;
import com.zallador.sbpm.model.cases.AgileAppsResponse;
import com.zallador.sbpm.model.cases.CustomActivityNoteRequestSerializer;
import com.zallador.sbpm.model.cases.CustomCaseAttachmentRequestSerializer;
import com.zallador.sbpm.model.cases.CustomCaseMailAttachmentRequestSerializer;
import com.zallador.sbpm.model.cases.CustomSendEmailRequestSerializer;
import com.zallador.sbpm.providers.ICaseActivityStreamProvider;
import com.zallador.sbpm.util.ActivityStreamUtil;
import com.webmethods.caf.common.StringTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.ws.rs.core.Response;

/**
 *
 * The class implements service layer methods for Agile App Case related REST APIs
 *
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public class CaseActivityStreamProvider implements ICaseActivityStreamProvider {

	/**
	 * The default value of user profile picture in case activity
	 */
	private static final String DEFAULT_CASE_PROFILE_PIC_VALUE = "default";

	/**
	 * Chooses one of three URL shapes from which ids are given: both ids go to the record-level
	 * helper, neither id asks for the whole stream, and only a case type id narrows it to that
	 * type. A non-empty keyword in the query holder switches the last two shapes to their
	 * category-filtered URL.
	 */
	public CaseCommentsList getCaseActivityHistoryPaged(
			String caseTypeId, String recordId, String userId,
			CaseSearchQueryHolder queryHolder) throws SbpmException {
		try {
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");

			String resourceUrl = null;
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			// The query holder's page number counts from 1, but the server expects 0-based pages,
			// so 3 becomes 2; both 0 and 1 map to page 0.
			int pageNumber = 0;
			if(queryHolder != null){
				pageNumber = queryHolder.getPageNum();
			}		
			if(pageNumber > 0){
				pageNumber = pageNumber -1;
			}

			// by category and case record
			if(caseTypeId != null && recordId != null){
				return getCaseActivityHistoryByCategoryOrUserPaged(caseTypeId, recordId, userId, queryHolder);
			}
			// for all case records
			else if(recordId == null && caseTypeId == null){
				if(queryHolder != null && queryHolder.getKeyword() != null && !"".equals(queryHolder.getKeyword())){
					resourceUrl = aaServerUrl + CaseManagementConstants.getAllActivityStreamPagedByCategoryUrl(queryHolder.getKeyword(), pageNumber, queryHolder.getPageSize());
				}
				else{
					// With no query holder the page size is Integer.MAX_VALUE, which asks for
					// every entry in a single page.
					resourceUrl = aaServerUrl + CaseManagementConstants.getAllActivityStreamPagedUrl(pageNumber, queryHolder != null ? queryHolder.getPageSize() : Integer.MAX_VALUE);
				}
			}
			// for given case type id
			else if(caseTypeId != null && recordId == null){
				if(queryHolder != null && queryHolder.getKeyword() != null && !"".equals(queryHolder.getKeyword())){
					resourceUrl = aaServerUrl + CaseManagementConstants.getCaseTypeActivityStreamPagedByCategoryUrl(caseTypeId, queryHolder.getKeyword(), pageNumber, queryHolder.getPageSize());
				}
				else{
					resourceUrl = aaServerUrl + CaseManagementConstants.getCaseTypeActivityStreamPagedUrl(caseTypeId, pageNumber, queryHolder != null ? queryHolder.getPageSize() : Integer.MAX_VALUE);
				}
			}

			Response clientResponse = RestServiceHandler.doGet(resourceUrl, userId, RestServiceHandler.SERVER_TYPE.AA,
					contentType);
			String responseString = clientResponse.readEntity(String.class);
			ObjectMapper mapper = new ObjectMapper();
			// The anonymous TypeReference subclass keeps the generic target type at runtime so
			// Jackson can bind the JSON reply to AgileAppsResponse.
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});

			// The comments and the count fields of the same reply are combined into one
			// CaseCommentsList.
			return getCaseCommentListAndCount(userId, aaRecords);

		} catch (IOException e) {
			throw new SbpmException(e);							
		}	
	}

	/**
	 * Turns the untyped data part of a reply into CaseActivityComment objects, each with its dates
	 * formatted for the user and an empty photo id replaced. Returns null when the reply has no
	 * data.
	 */
	private Collection<CaseActivityComment> extractCommentsListFromResponse(String userId, AgileAppsResponse aaRecords)
			throws IOException, JsonGenerationException, JsonMappingException, JsonParseException {
		ObjectMapper mapper = new ObjectMapper();
		Collection<CaseActivityComment> caseCommentList = null;
		if(aaRecords.getData()!=null){
			// The data is written back to a JSON string so it can be read a second time into the
			// typed comment class.
			String caseCommentsString = mapper.writeValueAsString(aaRecords.getData());
			// Jackson holds a single JSON object as an ObjectNode; that case is wrapped into a
			// one-element list, and any other shape is read as a JSON array of comments.
			if(aaRecords.getData().getClass().getSimpleName().equals("ObjectNode") ){
				CaseActivityComment caseComment = mapper.readValue(caseCommentsString, new TypeReference<CaseActivityComment>(){});
				setFormattedDateInComment(userId, caseComment);
				setDefaultProfilePhotoInComment(caseComment);
				caseCommentList = new ArrayList<CaseActivityComment>();
				caseCommentList.add(caseComment);
			}else{
				caseCommentList = mapper.readValue(caseCommentsString, new TypeReference<List<CaseActivityComment>>(){});
				for(CaseActivityComment caseComment : caseCommentList){
					setFormattedDateInComment(userId, caseComment);
					setDefaultProfilePhotoInComment(caseComment);
				}
			}
		}
		return caseCommentList;
	}

	/**
	 * Fetches the whole activity stream of one case record, with no paging, and normalizes each
	 * comment the same way as the paged path. Returns null when the reply carries no data.
	 */
	public Collection<CaseActivityComment> getCaseActivityHistoryTotalRecords(
			String caseTypeId, String recordId, String userId) throws SbpmException {
		Collection<CaseActivityComment> caseCommentList = null;
		try {
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");

			String resourceUrl = null;			    
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			resourceUrl = aaServerUrl + CaseManagementConstants.getCaseRecordActivityStreamUrl(caseTypeId, recordId);

			Response clientResponse = RestServiceHandler.doGet(resourceUrl, userId, RestServiceHandler.SERVER_TYPE.AA,
					contentType);
			String responseString = clientResponse.readEntity(String.class);
			ObjectMapper mapper = new ObjectMapper();
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});
			// Reply data is either a single object or an array, handled by the same ObjectNode
			// check as in extractCommentsListFromResponse.
			if(aaRecords.getData()!=null){
				String caseCommentsString = mapper.writeValueAsString(aaRecords.getData());
				if(aaRecords.getData().getClass().getSimpleName().equals("ObjectNode")){
					CaseActivityComment caseComment = mapper.readValue(caseCommentsString, new TypeReference<CaseActivityComment>(){});
					setFormattedDateInComment(userId, caseComment);
					setDefaultProfilePhotoInComment(caseComment);
					caseCommentList = new ArrayList<CaseActivityComment>();
					caseCommentList.add(caseComment);	
				}else{ 

					caseCommentList = mapper.readValue(caseCommentsString,
							new TypeReference<List<CaseActivityComment>>(){});
					for(CaseActivityComment caseComment : caseCommentList){
						setFormattedDateInComment(userId, caseComment);
						setDefaultProfilePhotoInComment(caseComment);
					}
				}

			}

			return caseCommentList;
		} catch (IOException e) {
			throw new SbpmException(e);							
		}
	}	

	/**
	 * Posts one note to the server on behalf of userId, wrapped in an AgileAppsRequest as its
	 * data.
	 */
	@Override
	public void addCaseNote(CaseActivityComment note, String userId) throws SbpmException {

		try {
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");

			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			String resourceUrl = aaServerUrl + CaseManagementConstants.postCaseNoteUrl();
			AgileAppsRequest request = new AgileAppsRequest();
			ObjectMapper mapper = new ObjectMapper();
			// A private module carries the note serializer, so only this mapper writes
			// CaseActivityComment in the note request format.
			SimpleModule simpleModule = new SimpleModule("SimpleModule", Version.unknownVersion());
			// NON_NULL drops null properties from the request JSON instead of sending them as
			// explicit nulls.
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			CustomActivityNoteRequestSerializer activitySerializer = new CustomActivityNoteRequestSerializer();
			// The serializer is given the user id before it is registered, so the id is available
			// when the note is written.
			activitySerializer.setUserId(userId);
			simpleModule.addSerializer(CaseActivityComment.class, activitySerializer);
			mapper.registerModule(simpleModule);
			request.setData(note);
			String requestString = mapper.writeValueAsString(request);
			RestServiceHandler.doPost(resourceUrl, userId, RestServiceHandler.SERVER_TYPE.AA, requestString, contentType);
		} catch (IOException e) {
			throw new SbpmException(e);							
		}
	}

	/**
	 * Reads one page of hours logged against a case record. The query holder is read without a
	 * null check, so callers must always pass one.
	 */
	public Collection<CaseHourLog> getHoursLoggedForCaseRecord(String caseTypeId, String caseRecordId,
			String userId, CaseSearchQueryHolder queryHolder) throws SbpmException {
		Collection<CaseHourLog> hourslogged = null;
		try {
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");

			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			int pageNumber = queryHolder.getPageNum();
			if(pageNumber > 0){
				pageNumber = pageNumber -1;
			}
			// The size and the 0-based page are passed in that order, the reverse of the activity
			// stream URL helpers.
			String resourceUrl = aaServerUrl + CaseManagementConstants.getHoursLoggedUrl(caseTypeId, caseRecordId,queryHolder.getPageSize(),pageNumber);
			Response clientResponse = RestServiceHandler.doGet(resourceUrl, userId, RestServiceHandler.SERVER_TYPE.AA, contentType);
			String responseString = clientResponse.readEntity(String.class);
			ObjectMapper mapper = new ObjectMapper();
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});
			if(aaRecords.getData()!=null){
				String hoursLoggedString = mapper.writeValueAsString(aaRecords.getData());
				// A single logged entry comes back as one object and is wrapped in a list;
				// otherwise the data is read as an array of hour logs.
				if(aaRecords.getData().getClass().getSimpleName().equals("ObjectNode")){
					CaseHourLog hourlog = mapper.readValue(hoursLoggedString, new TypeReference<CaseHourLog>(){});
					hourslogged = new ArrayList<CaseHourLog>();
					hourslogged.add(hourlog);
				}else{
					hourslogged = mapper.readValue(hoursLoggedString, new TypeReference<List<CaseHourLog>>(){});
				}
			}
			// Null when the reply has no data; the entries are returned without the date
			// formatting applied to comments.
			return hourslogged;
		} catch (IOException e) {
			throw new SbpmException(e);							
		}
	}

	/**
	 * Delegates directly to sendEmailComments with the same arguments.
	 */
	public void sendMailNote(CaseActivityComment note, String userId) throws SbpmException {
		sendEmailComments(note, userId);
	}

	/**
	 * Sends a case attachment to the attachment URL. The request body is JSON made by
	 * CustomCaseAttachmentRequestSerializer, while the input content type is set to
	 * multipart/form-data.
	 */
	public void uploadCaseAttachment(String userId, CaseAttachment note) throws SbpmException {
		try {
			RestContentType contentType = new RestContentType();
			contentType.setOutputContentType("application/json");
			String resourceURL = ProviderHelper.getCaseManagementServerUrl()+ CaseManagementConstants.getAddCaseAttachmentUrl();		    
			note.getFileField();
			AgileAppsRequest request = new AgileAppsRequest();
			ObjectMapper mapper = new ObjectMapper();
			SimpleModule simpleModule = new SimpleModule("SimpleModule", Version.unknownVersion());
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			simpleModule.addSerializer(CaseAttachment.class, new CustomCaseAttachmentRequestSerializer());
			mapper.registerModule(simpleModule);
			request.setData(note);
			mapper.writeValueAsString(request);	
			contentType.setInputContentType("multipart/form-data");
			RestServiceHandler.doPost(resourceURL, userId, RestServiceHandler.SERVER_TYPE.AA, mapper.writeValueAsString(request), contentType);

		} catch (IOException e) {
			throw new SbpmException(e);							
		}	
  
	}

	/**
	 * Works like uploadCaseAttachment but posts to the send-email URL and writes the attachment
	 * with CustomCaseMailAttachmentRequestSerializer.
	 */
	public void uploadCaseMailAttachment(String userId, CaseAttachment note) throws SbpmException {
		try {
			RestContentType contentType = new RestContentType();
			contentType.setOutputContentType("application/json");			
			String resourceURL = ProviderHelper.getCaseManagementServerUrl()+ CaseManagementConstants.sendEmailUrl() ;		    
			note.getFileField();
			AgileAppsRequest request = new AgileAppsRequest();
			ObjectMapper mapper = new ObjectMapper();
			SimpleModule simpleModule = new SimpleModule("SimpleModule", Version.unknownVersion());
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);

			simpleModule.addSerializer(CaseAttachment.class, new CustomCaseMailAttachmentRequestSerializer());

			mapper.registerModule(simpleModule);

			request.setData(note);
			mapper.writeValueAsString(request);	
			contentType.setInputContentType("multipart/form-data");
			RestServiceHandler.doPost(resourceURL, userId, RestServiceHandler.SERVER_TYPE.AA, mapper.writeValueAsString(request), contentType);
		} catch (IOException e) {
			throw new SbpmException(e);							
		}	

	}

	/**
	 * Builds the URL for a single case record. The keyword in the query holder picks a category
	 * filter, a filter by user, or no filter at all.
	 */
	private CaseCommentsList getCaseActivityHistoryByCategoryOrUserPaged(
			String caseTypeId, String recordId, String userId, CaseSearchQueryHolder queryHolder) throws SbpmException {
		try {
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");

			String resourceUrl = null;
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			int pageNumber = 0;
			if(queryHolder != null){
				pageNumber = queryHolder.getPageNum();
			}		
			if(pageNumber > 0){
				pageNumber = pageNumber -1;
			}
			// A non-null keyword always leads to a filtered URL; unlike
			// getCaseActivityHistoryPaged, an empty keyword is not treated as absent here.
			if(queryHolder != null && queryHolder.getKeyword()!= null){
				String category = queryHolder.getKeyword();
				// Only the exact strings "18" and "25" are sent to the server as categories.
				switch (category){
				case "18":
					resourceUrl = aaServerUrl + CaseManagementConstants.getCaseRecordActivityStreamPagedByCategoryUrl(recordId, category, pageNumber, queryHolder.getPageSize());
					break;
				case "25":
					resourceUrl = aaServerUrl + CaseManagementConstants.getCaseRecordActivityStreamPagedByCategoryUrl(recordId, category, pageNumber, queryHolder.getPageSize());
					break;
				default:
					// any other keyword filters by the case user stored in the session
					category = (String) SessionHelper.getUserSession().getAttribute("caseUserId");
					// Reads the current user session without a null check, so this branch needs a
					// session to be set in SessionHelper.
					resourceUrl = aaServerUrl + CaseManagementConstants.getCaseRecordActivityStreamPagedByUserUrl(recordId, category, pageNumber, queryHolder.getPageSize());
					break;
				}
			}else{
				// Without a keyword, both ids go into an unfiltered record URL; a null holder
				// again means a page size of Integer.MAX_VALUE.
				resourceUrl = aaServerUrl + CaseManagementConstants.getCaseRecordActivityStreamPagedUrl(caseTypeId, recordId, pageNumber, queryHolder != null ? queryHolder.getPageSize() : Integer.MAX_VALUE);
			}

			Response clientResponse = RestServiceHandler.doGet(resourceUrl, userId, RestServiceHandler.SERVER_TYPE.AA,contentType);
			String responseString = clientResponse.readEntity(String.class);
			ObjectMapper mapper = new ObjectMapper();
			// An empty string in the reply where an object is expected is read as null rather than
			// causing a mapping failure.
			mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});

			return getCaseCommentListAndCount(userId, aaRecords);

		} catch (IOException e) {
			throw new SbpmException(e);							
		}		
	}

	/**
	 * Posts a comment as an e-mail; the request body comes from CustomSendEmailRequestSerializer,
	 * registered only on this mapper.
	 */
	public void sendEmailComments(CaseActivityComment note, String userId) throws SbpmException {
		try {
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");			
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			String resourceUrl = aaServerUrl + CaseManagementConstants.sendEmailUrl();
			AgileAppsRequest request = new AgileAppsRequest();
			ObjectMapper mapper = new ObjectMapper();
			SimpleModule simpleModule = new SimpleModule("SimpleModule", Version.unknownVersion());
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			simpleModule.addSerializer(CaseActivityComment.class, new CustomSendEmailRequestSerializer());
			mapper.registerModule(simpleModule);
			request.setData(note);
			String requestString = mapper.writeValueAsString(request);
			RestServiceHandler.doPost(resourceUrl, userId, RestServiceHandler.SERVER_TYPE.AA, requestString, contentType);
		} catch (IOException e) {
			throw new SbpmException(e);							
		}

	}
	/**
	 * Method to get Activity stream of all the cases. 
	 * User can control the number of case records and number of comments per instance by passing method params.
	 * 
	 * @param cCaseTypeId,oUserId,cNumOfCaseInstances,cNumOfCommentsPerInstance
	 * @return oCommentsContainerList
	 * @throws SbpmException 
	 */
	@Override
	public CommentsContainerList getCaseActivityHistory(String cCaseTypeId, String oUserId, int cNumOfCaseInstances,
			int cNumOfCommentsPerInstance) throws SbpmException {
		CommentsContainerList oCommentsContainerList = null;
		Boolean bExit = Boolean.FALSE;
		CaseSearchQueryHolder oCaseSearchQueryHolder = null;
		// The category filter is a fixed comma-separated list passed to the query holder builder
		// on every pass of the loop.
		String strCategory = "18,29";
		Map<String, CommentsContainer> oCommentsContainerMap = null;

		// The session is captured before the loop so it can be put back if SessionHelper returns
		// none during later passes.
		HttpSession oTempHttpSession = SessionHelper.getUserSession(); 
		try {            
			do {
				if(SessionHelper.getUserSession() == null) {                   
					SessionHelper.setUserSession(oTempHttpSession);
				}
				// Each pass rebuilds the query holder from the one of the previous pass; on the
				// first pass it starts from null.
				oCaseSearchQueryHolder = ActivityStreamUtil.buildCaseSearchQueryHolder(oCaseSearchQueryHolder, cNumOfCaseInstances, cNumOfCommentsPerInstance, strCategory);					
				Collection<CaseActivityComment> oCaseActivityCommentList = null;
				// Only the case type id is given, so this takes the case-type branch of
				// getCaseActivityHistoryPaged, filtered by strCategory whenever the holder's
				// keyword is non-empty.
				CaseCommentsList commentsList = getCaseActivityHistoryPaged(cCaseTypeId, null, oUserId, oCaseSearchQueryHolder);
				if(commentsList != null){
					oCaseActivityCommentList = commentsList.getActivityCommentsList();
				}				
				// A reply with no data ends the whole call with an empty container list, even
				// after earlier passes.
				if(oCaseActivityCommentList == null){
					return new CommentsContainerList();
				}


				// The map is rebuilt on every pass from that pass's comments, so only the map of
				// the last pass reaches the result.
				oCommentsContainerMap = ActivityStreamUtil.populateCaseCommentsContainer(oUserId, oCaseActivityCommentList, cNumOfCaseInstances, cNumOfCommentsPerInstance);

				// The loop stops when the helper reports the comments fully grouped, or when a
				// page holds fewer comments than the page size, which means no further page
				// exists. For example, 7 comments on a page of size 10 ends the loop.
				if (ActivityStreamUtil.isCaseCommentsGrouped(oCommentsContainerMap, cNumOfCaseInstances, cNumOfCommentsPerInstance) || (oCaseActivityCommentList.size() < oCaseSearchQueryHolder.getPageSize())){
					bExit = Boolean.TRUE;
				}

			} while (!bExit);
			// The result list is sized by the number of case instances asked for, then filled from
			// the map in the map's iteration order.
			oCommentsContainerList =  new CommentsContainerList(cNumOfCaseInstances);
			for(Map.Entry<String, CommentsContainer> oMap:oCommentsContainerMap.entrySet()){

				oCommentsContainerList.addCommentContainer(oMap.getValue());
			}
			return oCommentsContainerList;
		} catch (Exception e) {
			throw new SbpmException(e);

		}
	}
	/**
	 * Method to get Activity stream of Specific instance. 
	 * User can control the number of comments by passing method params.
	 * 
	 * @param cInstanceId,oUserId,cNumOfComments
	 * @return the first comments container
	 * @throws SbpmException 
	 */
	@Override
	public CommentsContainer getCaseActivityHistoryByInstanceID(
			String cInstanceId, String oUserId,
			int cNumOfComments) throws SbpmException {
		CommentsContainerList oCommentsContainerList = null;
		try {
			// The instance id is passed as the case type argument, with one case instance and the
			// given number of comments.
			oCommentsContainerList =  this.getCaseActivityHistory(cInstanceId,oUserId,1, cNumOfComments);
		} catch (Exception e) {
			throw new SbpmException(e);

		}   
		// Returns the first container of the array. If no comments were found, the list comes from
		// the no-argument constructor, and what index 0 then holds depends on that class.
		return oCommentsContainerList.getCommentContainerArray()[0];	
	}

	/**
	 * Replaces both raw timestamps of the comment with strings formatted for the given user by
	 * UserHelper; the comment is changed in place.
	 */
	public void setFormattedDateInComment(String userId, CaseActivityComment caseComment){
		String dateCreated = UserHelper.getFormattedCaseTimeStampFromString(userId, caseComment.getDateCreated());
		String dateModified = UserHelper.getFormattedCaseTimeStampFromString(userId, caseComment.getDateModified());			
		caseComment.setDateCreated(dateCreated);
		caseComment.setDateModified(dateModified);
	}

	/**
	 * Sets the photo id to "default" only when it is empty according to StringTools; an existing
	 * id is kept.
	 */
	public void setDefaultProfilePhotoInComment(CaseActivityComment comment){
		if(StringTools.isEmpty(comment.getSubmitterPhotoId())){
			comment.setSubmitterPhotoId(DEFAULT_CASE_PROFILE_PIC_VALUE);
		}
	}
	/**
	 * Extract the comments List and comment count
	 * @param userId
	 * @param aaRecords
	 * @return CaseCommentsList
	 * @throws IOException
	 * @throws JsonGenerationException
	 * @throws JsonMappingException
	 * @throws JsonParseException
	 */
	private CaseCommentsList getCaseCommentListAndCount(String userId, AgileAppsResponse aaRecords) throws IOException,
	JsonGenerationException, JsonMappingException, JsonParseException {
		// The comment list may be null when the reply has no data; it is stored as is.
		Collection<CaseActivityComment> casesCollection = extractCommentsListFromResponse(userId, aaRecords);
		CaseCommentsList caseCommentslist = new CaseCommentsList();
		caseCommentslist.setActivityCommentsList(casesCollection);
		int totalCount = 0;
		// The server reports counts as optional fields. A missing field leaves the count at 0, and
		// a present value is cast to Integer. For example, optional fields holding only
		// totalRecordCount 42 give 42 total records and a record count of 0.
		if(aaRecords.getOptionalFields().get("totalRecordCount") != null){
			totalCount = (Integer)aaRecords.getOptionalFields().get("totalRecordCount");
		}
		caseCommentslist.setTotalRecords(totalCount);
		int recordCount = 0;
		// recordCount is read the same way as totalRecordCount, with the same 0 default when it is
		// absent.
		if(aaRecords.getOptionalFields().get("recordCount") != null){
			recordCount = (Integer)aaRecords.getOptionalFields().get("recordCount");
		}
		caseCommentslist.setRecordCount(recordCount);
		return caseCommentslist;
	}

}
