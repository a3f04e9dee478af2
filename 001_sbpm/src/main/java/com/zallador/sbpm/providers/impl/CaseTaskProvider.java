/*
 * Implements the case task calls against the case management server, using the base URL from
 * ProviderHelper and RestServiceHandler with server type AA; every call sets JSON as both the
 * input and output content type. Reads follow one path: build a URL with CaseManagementConstants,
 * GET it as the given user, parse the body into an AgileAppsResponse, then write its data back to
 * JSON and read it again as the model type. A data value whose class is named ObjectNode is read
 * as one record, and anything else is read as a list. The private ...AndCount helpers wrap the
 * records and copy recordCount and totalRecordCount from the response's optional fields. Writes
 * wrap a task in an AgileAppsRequest before the POST or PUT, and Jackson IOExceptions are wrapped
 * in SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.apihelper.UserHelper;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.CaseActivityComment;
import com.zallador.sbpm.model.CaseAttachment;
import com.zallador.sbpm.model.CaseAttachmentList;
import com.zallador.sbpm.model.CaseCommentsList;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.CaseTask;
import com.zallador.sbpm.model.CaseTaskList;
import com.zallador.sbpm.model.SessionHelper;
import com.zallador.sbpm.model.cases.AgileAppsRequest;
import com.zallador.sbpm.model.cases.AgileAppsResponse;
import com.zallador.sbpm.providers.ICaseTaskProvider;
import com.zallador.sbpm.providers.impl.RestServiceHandler.SERVER_TYPE;
import com.webmethods.caf.common.StringTools;
import com.webmethods.rtl.util.Debug;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.core.Response;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public class CaseTaskProvider implements ICaseTaskProvider {
	
	/**
	 * Value written into a comment's submitter photo id when the server sends none; see
	 * setDefaultProfilePhotoInComment.
	 */
	private static final String DEFAULT_CASE_PROFILE_PIC_VALUE = "default";
		
	/**
	 * Sends a DELETE with no body to the task's resource URL; nothing here catches, so any
	 * exception from RestServiceHandler propagates as is.
	 */
	public void deleteCaseTask(String userId, String caseTaskId) throws SbpmException {
		String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
		String finalUrl = aaServerUrl + CaseManagementConstants.getCaseTaskURL(caseTaskId);
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
		RestServiceHandler.doDelete(finalUrl, userId, SERVER_TYPE.AA, null, contentType);
	}

	/**
	 * Returns null, not an empty task, when the response carries no data.
	 */
	public CaseTask getCaseTaskDetails(String userId, String caseTaskId) throws SbpmException {
		CaseTask caseTask = null;
		try {
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			String finalUrl = aaServerUrl + CaseManagementConstants.getCaseTaskURL(caseTaskId);
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");
			Response clientResponse = RestServiceHandler.doGet(finalUrl, userId, SERVER_TYPE.AA, contentType);
			String responseString = clientResponse.readEntity(String.class);
			ObjectMapper mapper = new ObjectMapper();
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>() {
			});
			if (aaRecords.getData() != null) {
				// AgileAppsResponse holds the data untyped, so it is written back to JSON text and
				// read again as a CaseTask to get typed fields.
				String caseTaskInfo = mapper.writeValueAsString(aaRecords.getData());
				caseTask = mapper.readValue(caseTaskInfo, new TypeReference<CaseTask>() {
				});
				// Copies the related-to value into the additional properties map under related_to,
				// so readers of that map also see it; the list path does the same in
				// getCaseTaskListAndCount.
				caseTask.getAdditionalProperties().put("related_to", caseTask.getRelatedTo());
			}
			return caseTask;
		}catch(IOException e){
			throw new SbpmException(e);
		}
	}
	
	public CaseTaskList getCaseTaskList(String userId, String caseTypeID, String recordId, CaseSearchQueryHolder queryHolder) throws SbpmException{
		List<CaseTask> caseTasks = null;
		String finalUrl = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			// Paging is used only when both page number and page size are positive; a null holder,
			// or page 0 with size 20, falls back to the unpaged URL. Unlike the comment and
			// attachment calls, the page number is passed without subtracting one.
			if(queryHolder!=null && queryHolder.getPageNum()>0 && queryHolder.getPageSize()>0){
				finalUrl = aaServerUrl + CaseManagementConstants.getCaseTaskListURL(caseTypeID, recordId,queryHolder.getPageNum(),queryHolder.getPageSize());
			}else{
				finalUrl = aaServerUrl + CaseManagementConstants.getCaseTaskListURLWithoutPaginatation(caseTypeID, recordId);
			}            
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");
			Response clientResponse = RestServiceHandler.doGet(finalUrl, userId, SERVER_TYPE.AA, contentType);
			String responseString = clientResponse.readEntity(String.class);
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>() {
			});
			// No data means no tasks: an empty list with both counts set to 0 is returned instead
			// of null.
			if (aaRecords.getData() == null) {
				CaseTaskList allCaseTaskList = new CaseTaskList();
				allCaseTaskList.setRecordCount(0);
				allCaseTaskList.setTotalRecords(0);
				return allCaseTaskList;
			}
			String caseTaskListString = mapper.writeValueAsString(aaRecords.getData());
			// A single task and several tasks arrive in different shapes, so the class name of the
			// data picks either a one-task read wrapped in a one-element list or a list read.
			if (aaRecords.getData().getClass().getSimpleName().equals("ObjectNode")) {
				CaseTask caseTaskRecord = mapper.readValue(caseTaskListString, new TypeReference<CaseTask>() {
				});
				caseTasks = new ArrayList<>();
				caseTasks.add(caseTaskRecord);
			} else {
				caseTasks = mapper.readValue(caseTaskListString, new TypeReference<List<CaseTask>>() {
				});
			}
			// Copies the tasks into a fresh ArrayList typed as Collection, the type the helper and
			// CaseTaskList.setCaseTasks take.
			Collection<CaseTask> caseTaskCollection = new ArrayList<>();
			caseTaskCollection.addAll(caseTasks);

			return getCaseTaskListAndCount(caseTaskCollection, aaRecords);
		}catch(IOException e){
			throw new SbpmException(e);
		}
	}
	
	/**
	 * Sets related_to on each task, then reads the counts. The (int) cast unboxes an Object, so a
	 * missing key or a non-Integer value throws; that exception is only logged at debug level, and
	 * the counts keep the CaseTaskList defaults while the tasks are still returned.
	 */
	private CaseTaskList getCaseTaskListAndCount(Collection<CaseTask> casesTaskCollection, AgileAppsResponse aaRecords) {
		CaseTaskList ctl = new CaseTaskList();
		for (CaseTask caseTask : casesTaskCollection) {
			caseTask.getAdditionalProperties().put("related_to", caseTask.getRelatedTo());
		}
		ctl.setCaseTasks(casesTaskCollection);
		try {
			int recordCount = (int) aaRecords.getOptionalFields().get("recordCount");
			int totalCount = (int) aaRecords.getOptionalFields().get("totalRecordCount");
			ctl.setTotalRecords(totalCount);
			ctl.setRecordCount(recordCount);
		} catch (Exception e) {
			Debug.debug("Exception for record count.ignoring the exception");
		}
		return ctl;
	}
	
	/**
	 * Posts the comment string as the raw request body to the completion URL built from the case
	 * type, record and task ids. Any exception, including an SbpmException from doPost, is wrapped
	 * in a new SbpmException.
	 */
	public void completeCaseTask(String userId, String caseTypeID, String recordId, String caseBPMTaskId, String comment) throws SbpmException
	{
		String finalUrl = null;
		try {
			@SuppressWarnings("unused")
			ObjectMapper mapper = new ObjectMapper();
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			finalUrl = aaServerUrl + CaseManagementConstants.getCaseTaskCompleteURL(caseTypeID, recordId, caseBPMTaskId);
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");
			RestServiceHandler.doPost(finalUrl, userId, SERVER_TYPE.AA, comment, contentType);
			return;
		} catch (Exception e) {
			
			throw new SbpmException(e);
		}
	}
	
	public CaseCommentsList getCaseTaskActivityComment(String userId,String caseTaskId, CaseSearchQueryHolder queryHolder) throws SbpmException{
		List<CaseActivityComment> caseActivityComments = null;

			try {
				ObjectMapper mapper = new ObjectMapper();
				// Empty strings in the response are accepted as null objects, so blank nested
				// values don't fail deserialization; NON_NULL keeps nulls out when the data is
				// written back to JSON below.
				mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
				mapper.setSerializationInclusion(Include.NON_NULL);
				String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
				String finalUrl = null;
				
				// A keyword selects a category stream or a user stream. Otherwise the plain
				// comment URL is used: a holder whose keyword is null passes its page number
				// unshifted, and a null holder asks for page 1 with Integer.MAX_VALUE as the size.
				if(queryHolder!=null && queryHolder.getKeyword()!= null){
					String category=queryHolder.getKeyword();
					// Keywords "18" and "25" are sent as the category itself. The page number
					// becomes zero-based, so page 1 is sent as 0.
					switch(category){
					case "18" : finalUrl = aaServerUrl + CaseManagementConstants.getCaseRecordActivityStreamPagedByCategoryUrl(caseTaskId,category,queryHolder.getPageNum()-1,queryHolder.getPageSize()); break;
					case "25" : finalUrl = aaServerUrl + CaseManagementConstants.getCaseRecordActivityStreamPagedByCategoryUrl(caseTaskId,category,queryHolder.getPageNum()-1,queryHolder.getPageSize()); break;
					//Category = User
					default: category = (String) SessionHelper.getUserSession().getAttribute("caseUserId");
					// Any other keyword is dropped and replaced by the caseUserId attribute of the
					// current user session, which selects the by-user stream with the same
					// zero-based paging.
					finalUrl = aaServerUrl + CaseManagementConstants.getCaseRecordActivityStreamPagedByUserUrl(caseTaskId,category,queryHolder.getPageNum()-1,queryHolder.getPageSize());
				}
				}
				else{
					// without a query holder the first page holds all the comments
					finalUrl = aaServerUrl + CaseManagementConstants.getCaseTaskActivityCommentURL(caseTaskId,queryHolder!=null ? queryHolder.getPageNum() : 1,queryHolder!=null ? queryHolder.getPageSize() : Integer.MAX_VALUE);
				}
				RestContentType contentType = new RestContentType();
				contentType.setInputContentType("application/json");
				contentType.setOutputContentType("application/json");
				// The GET runs as userId, and the whole body is read as text before parsing; the
				// parsed response's optional fields later supply the counts.
				Response clientResponse = RestServiceHandler.doGet(finalUrl, userId, SERVER_TYPE.AA, contentType);
				String responseString = clientResponse.readEntity(String.class);
				AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>() {
				});
				// No data returns an empty list with only the total set to 0; the record count
				// keeps its default.
				if (aaRecords.getData() == null) {
					CaseCommentsList caseCommentsList = new CaseCommentsList();
					caseCommentsList.setTotalRecords(0);
					return caseCommentsList;
				}
				String caseTaskCommentListString = mapper.writeValueAsString(aaRecords.getData());
				// Uses the same single-object or array split as the task list, and both branches
				// apply the date and photo fixes to every comment before counting.
				if (aaRecords.getData().getClass().getSimpleName().equals("ObjectNode")) {
					CaseActivityComment caseActivityCommentRecord = mapper.readValue(caseTaskCommentListString, new TypeReference<CaseActivityComment>() {
					});
					setFormattedDateInComment(userId, caseActivityCommentRecord);
					setDefaultProfilePhotoInComment(caseActivityCommentRecord);
					caseActivityComments = new ArrayList<>();
					caseActivityComments.add(caseActivityCommentRecord);
				} else {
					caseActivityComments = mapper.readValue(caseTaskCommentListString, new TypeReference<List<CaseActivityComment>>() {
					});
					for (CaseActivityComment caseActivtyComment : caseActivityComments) {
						setFormattedDateInComment(userId, caseActivtyComment);
						setDefaultProfilePhotoInComment(caseActivtyComment);
					}
				}
				Collection<CaseActivityComment> activityComments = new ArrayList<>();
				activityComments.addAll(caseActivityComments);
				return getCaseTaskCommentListAndCount(activityComments, aaRecords);
			}catch(IOException e){
				throw new SbpmException(e);
			}
		}
	
		/**
		 * Handles counts the same way as the task helper: a missing or non-Integer count makes the
		 * cast throw, which is logged and skipped, while the comments are still returned.
		 */
		private CaseCommentsList getCaseTaskCommentListAndCount(Collection<CaseActivityComment> caseTaskCommentCollection, AgileAppsResponse aaRecords) {
			CaseCommentsList ccl = new CaseCommentsList();
			
			ccl.setActivityCommentsList(caseTaskCommentCollection);
			try {
				int recordCount = (int) aaRecords.getOptionalFields().get("recordCount");
				int totalRecordCount = (int) aaRecords.getOptionalFields().get("totalRecordCount");
				ccl.setTotalRecords(totalRecordCount);
				ccl.setRecordCount(recordCount);
			} catch (Exception e) {
				Debug.debug("Exception for record count.ignoring the exception");
			}
			return ccl;
		}
	
	/**
	 * A null task leaves the body null, and the POST is still sent.
	 */
	public void addCaseTask(String userId, CaseTask caseTask) throws SbpmException {
		String caseTaskRequest = null;
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
		String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
		String resourceURL = aaServerUrl + CaseManagementConstants.createCaseTaskUrl();
		ObjectMapper mapper = new ObjectMapper();
		mapper.setSerializationInclusion(Include.NON_NULL);
		CaseTask finalCaseTask = null;
		try {
			if (caseTask != null) {
				// The round trip through JSON with NON_NULL gives a fresh CaseTask, which becomes
				// the data of an AgileAppsRequest; that request is also written with NON_NULL, so
				// null fields are left out of the body.
				String caseTaskString = mapper.writeValueAsString(caseTask);
				finalCaseTask = mapper.readValue(caseTaskString, new TypeReference<CaseTask>() {
				});
				AgileAppsRequest request = new AgileAppsRequest();
				request.setData(finalCaseTask);
				caseTaskRequest = mapper.writeValueAsString(request);
			}
		}catch(IOException e){
			throw new SbpmException(e);
		}
		// The POST runs outside the try, so its exceptions are not wrapped here.
		RestServiceHandler.doPost(resourceURL, userId, SERVER_TYPE.AA, caseTaskRequest, contentType);
	}

	/**
	 * Builds the body the same way as addCaseTask and sends it as a PUT to the task's URL; a null
	 * task sends a null body.
	 */
	public void updateCaseTask(String userId, String taskId, CaseTask caseTask) throws SbpmException {
		String caseTaskRequest = null;
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
		String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
		String resourceURL = aaServerUrl + CaseManagementConstants.updateCaseTaskUrl(taskId);
		ObjectMapper mapper = new ObjectMapper();
		mapper.setSerializationInclusion(Include.NON_NULL);
		CaseTask finalCaseTask = null;
		try {
			if (caseTask != null) {
				String caseTaskString = mapper.writeValueAsString(caseTask);
				finalCaseTask = mapper.readValue(caseTaskString, new TypeReference<CaseTask>() {
				});
				AgileAppsRequest request = new AgileAppsRequest();
				request.setData(finalCaseTask);
				caseTaskRequest = mapper.writeValueAsString(request);
			}
		}catch(IOException e){
			throw new SbpmException(e);
		}
		RestServiceHandler.doPut(resourceURL, userId, SERVER_TYPE.AA, caseTaskRequest, contentType);
	}	
	
	public CaseAttachmentList getCaseAttachmentsList(String userId, String caseTaskId, CaseSearchQueryHolder queryHolder) throws SbpmException{
		List<CaseAttachment> attachmentListResponse = null;
		String finalUrl = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			int pageNumber = queryHolder.getPageNum();
			// A positive page number becomes zero-based, so page 3 is sent as 2, together with the
			// holder's page size; 0 or below selects the unpaged URL.
			if (pageNumber > 0) {
				pageNumber = pageNumber - 1;
				finalUrl = aaServerUrl + CaseManagementConstants.getCaseTaskAttachmentsListPaged(caseTaskId, queryHolder.getPageSize(), pageNumber);
			} else {
				finalUrl = aaServerUrl + CaseManagementConstants.getCaseTaskAttachmentsList(caseTaskId);
			}
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");
			Response clientResponse = RestServiceHandler.doGet(finalUrl, userId, SERVER_TYPE.AA, contentType);
			String responseString = clientResponse.readEntity(String.class);
			mapper.setSerializationInclusion(Include.NON_NULL);
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>() {
			});
			// No data returns a list whose record count is 0; total records keeps its default.
			if (aaRecords.getData() == null) {
				CaseAttachmentList caseAttachmentsList = new CaseAttachmentList();
				caseAttachmentsList.setRecordCount(0);
				return caseAttachmentsList;
			}
			// A single attachment comes back as an ObjectNode, several as an array.
			String caseAttachmentsResponseString = mapper.writeValueAsString(aaRecords.getData());
			if (aaRecords.getData().getClass().getSimpleName().equals("ObjectNode")) {
				CaseAttachment caseAttachment = mapper.readValue(caseAttachmentsResponseString, new TypeReference<CaseAttachment>() {
				});
				attachmentListResponse = new ArrayList<>();
				attachmentListResponse.add(caseAttachment);
			} else {
				attachmentListResponse = mapper.readValue(caseAttachmentsResponseString, new TypeReference<List<CaseAttachment>>() {
				});
			}
			// The attachment list goes to the helper as is, without the Collection copy the other
			// readers make.
			return getCaseAttachmentsListAndCount(attachmentListResponse, aaRecords);
		}catch(IOException e){
			throw new SbpmException(e);
		}
    }	
	
	/**
	 * Both count keys are checked for null first, so a missing key skips the counts without an
	 * exception; a non-Integer value still throws and is logged at debug level.
	 */
	private CaseAttachmentList getCaseAttachmentsListAndCount(List<CaseAttachment> caseAttachmentsCollection, AgileAppsResponse aaRecords) {
		CaseAttachmentList attachmentsList = new CaseAttachmentList();
		attachmentsList.setCaseAttachments(caseAttachmentsCollection);
		try {
			if( aaRecords.getOptionalFields().get("recordCount") != null && aaRecords.getOptionalFields().get("totalRecordCount") != null ){
				int recordCount = (int) aaRecords.getOptionalFields().get("recordCount");
				attachmentsList.setRecordCount(recordCount);
				int totalRecordCount = (int) aaRecords.getOptionalFields().get("totalRecordCount");
				attachmentsList.setTotalRecords(totalRecordCount);
			}
		}  catch (Exception e) {
			Debug.debug("Exception for record count.ignoring the exception");
		}
		return attachmentsList;
	}
	
	/**
	 * Rewrites both timestamps in place into the form UserHelper produces for this user, so the
	 * raw server values are no longer on the comment.
	 */
	public void setFormattedDateInComment(String userId, CaseActivityComment caseComment) {
    	String dateCreated = UserHelper.getFormattedCaseTimeStampFromString(userId, caseComment.getDateCreated());
    	String dateModified = UserHelper.getFormattedCaseTimeStampFromString(userId,  caseComment.getDateModified());
    	caseComment.setDateCreated(dateCreated);
    	caseComment.setDateModified(dateModified);
    }
	
	/**
	 * Replaces only an id that StringTools.isEmpty reports as empty, using
	 * DEFAULT_CASE_PROFILE_PIC_VALUE; an id that is already set stays unchanged.
	 */
	public void setDefaultProfilePhotoInComment(CaseActivityComment comment){
		if(StringTools.isEmpty(comment.getSubmitterPhotoId())){
			comment.setSubmitterPhotoId(DEFAULT_CASE_PROFILE_PIC_VALUE);
		}
	}

}
