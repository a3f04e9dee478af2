/*
 * Connects the task-comment interface to a REST activity service and to portal storage. Writes
 * (add, update, delete) first resolve the task's type ID, then build a path through
 * ECPLinksProvider and send JSON through RestServiceHandler. Reads fetch an activity list, parse
 * it with Jackson into ActivityList and map each Element to a TaskComment, taking IDs from the
 * last segment of hrefs and the next page start from the next link's start-id parameter. A comment
 * is tied to its task by a tag assignment whose principal name is the task ID, and the per-type
 * and all-comments reads use that to group comments by task. Attachments and counts come from the
 * portal comments mechanics, with task IDs joined into one comma-separated string.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.io.JsonStringEncoder;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.Activator;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.ECP.ActivityList;
import com.zallador.sbpm.model.ECP.Element;
import com.zallador.sbpm.model.ECP.Element_Tag;
import com.zallador.sbpm.model.ECP.Next;
import com.zallador.sbpm.model.ECP.Principal;
import com.zallador.sbpm.model.TaskAttachmentList;
import com.zallador.sbpm.model.TaskComment;
import com.zallador.sbpm.model.TaskCommentList;
import com.zallador.sbpm.model.TaskCommentsAll;
import com.zallador.sbpm.model.TaskCommentsAllList;
import com.zallador.sbpm.model.TaskCommentsByTaskTypeId;
import com.zallador.sbpm.model.TaskCommentsByTaskTypeList;
import com.zallador.sbpm.model.activitystream.CommentsContainer;
import com.zallador.sbpm.model.activitystream.TaskAttachment;
import com.zallador.sbpm.providers.ITaskCommentsProvider;
import com.webmethods.caf.common.StringTools;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.IBizPolicyManager;
import com.webmethods.portal.bizPolicy.biz.meta.IBasicPolicy;
import com.webmethods.portal.mech.storage.IContentMechanics;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.socialbpm.comments.TaskAttachmentEntry;
import com.webmethods.portal.service.view.IView;
import com.webmethods.portal.system.PortalSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.ws.rs.core.Response;

import org.osgi.framework.ServiceReference;

/**
 * The class holds no fields, so each call builds its own content type, mapper and request, and
 * instances share no state.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public class ECPCommentsProvider implements ITaskCommentsProvider {

	public TaskCommentList getTaskCommentsByTaskId(String taskId) throws SbpmException{
		// Returns null for any task ID; callers must handle a null list.
		return null;
	}

	
	// Escapes a value for use inside a JSON string literal; null stays null
	private static String escapeJson(String value) {
		if (value == null)
			return null;
		// quoteAsString escapes quotes, backslashes and control characters but adds no surrounding
		// quotes, so callers place the result between quote characters themselves.
		return new String(JsonStringEncoder.getInstance().quoteAsString(value));
	}


	public void addCommentToTask(String userId, TaskComment taskComment) throws SbpmException {
		
		// The task's type ID picks the URL the comment is posted under, so it is resolved for the
		// acting user before the body is built.
		String taskTypeID = ProviderHelper.getTaskTypeIdForTask(taskComment.getTaskId(),userId);
		// The tag assignment's principal name is the task ID; the grouping reads take the task
		// back from the first tag's principal name. For text Say "hi" on task 42 the body holds
		// content Say \"hi\", principal name 42 and href /tags/42.
		String data = "{\"content\" : \""+escapeJson(taskComment.getText())+"\","+
		"\"tagAssignments\" : {"+
		"\"elements\" : [ {"+
		"\"type\" : \"TagAssignment\","+
		"\"principal\" : {"+
		"\"name\" : \""+escapeJson(taskComment.getTaskId())+"\","+
		"\"via\" : {"+
		"\"href\" : \"/tags/"+escapeJson(taskComment.getTaskId())+"\""+
		" } } } ] } }";
		
		String path = ECPLinksProvider.addCommentToTaskIDURL(taskTypeID);
		
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType(ECPConstant.JSON_TYPE.getValue());
		contentType.setOutputContentType(ECPConstant.ECP_ACTIVITY_TYPE.getValue());
		
		// The response is not inspected; failures surface only as whatever SbpmException
		// RestServiceHandler throws.
		RestServiceHandler.doPost(path, userId, RestServiceHandler.SERVER_TYPE.ECP, data, contentType);

	}

	
	public void deleteComment(String userId, TaskComment taskComment) throws SbpmException {
		
		String taskTypeID = ProviderHelper.getTaskTypeIdForTask(taskComment.getTaskId(), userId);
		// The comment ID is the last path segment of the activity's self href, as set by the read
		// methods, so a TaskComment from getTaskComments can be passed here as is.
		String actID = taskComment.getID();
		
		String path = ECPLinksProvider.deleteCommentToTaskIDURL(taskTypeID, actID);
		
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType(ECPConstant.JSON_TYPE.getValue());
		contentType.setOutputContentType(ECPConstant.ECP_ACTIVITY_TYPE.getValue());
		
		// No body is sent for a delete, so null is passed as the data.
		RestServiceHandler.doDelete(path, userId, RestServiceHandler.SERVER_TYPE.ECP, null, contentType);
	}
	

	public void updateComment(String userId, TaskComment taskComment) throws SbpmException {
		
		String taskTypeID = ProviderHelper.getTaskTypeIdForTask(taskComment.getTaskId(), userId);
		// Only the content field is sent; author, tags and task link on the stored activity are
		// left as they were.
		String data = "{\"content\" : \""+escapeJson(taskComment.getText())+"\"}";
		
		String path = ECPLinksProvider.updateCommentToTaskIDURL(taskTypeID, taskComment.getID());
		
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType(ECPConstant.JSON_TYPE.getValue());
		contentType.setOutputContentType(ECPConstant.ECP_ACTIVITY_TYPE.getValue());
		
		RestServiceHandler.doPut(path, userId, RestServiceHandler.SERVER_TYPE.ECP, data, contentType);
	}

	
	public TaskCommentList getTaskComments(String userId, int taskId, int pageNumber, int pageSize) throws SbpmException {
		
		// The int task ID is turned into the string form used both in the URL and as the task ID
		// of every returned comment.
		String taskIdString = String.valueOf(taskId);
		String next;
		ActivityList activityList = null;
		
		TaskCommentList taskComments = new TaskCommentList();
		
		//Path part for URL to get comments of a task
		String path = ECPLinksProvider.getCommentsByTaskIDURL(taskIdString, pageNumber, pageSize);
		
		//Construct Rest Content Type object
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType(ECPConstant.JSON_TYPE.getValue());
		contentType.setOutputContentType(ECPConstant.ECP_ACTIVITY_TYPE.getValue());
		
		// The body is read as a plain string so Jackson, rather than the REST client, maps it to
		// ActivityList.
		Response c_response = RestServiceHandler.doGet(path, userId, RestServiceHandler.SERVER_TYPE.ECP, contentType);
		String response = c_response.readEntity(String.class);
		
		//Parse the returned JSON data to java POJO
        ObjectMapper mapper = new ObjectMapper();
       
        try {
			 // JsonParseException and JsonMappingException are subclasses of IOException, so they
			 // must be caught before it; each case is wrapped in SbpmException for the caller.
			 activityList = mapper.readValue(response, ActivityList.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		} 
       
        List<Element> elementList = activityList.getElements();
        List<TaskComment> tcList = new ArrayList<TaskComment>();
        
		for ( Element eachElement : elementList ) {
			TaskComment tc = new TaskComment();
			/* There is no way to have attachments with ECP comments
			 *  attachments are empty*/
			tc.setAttachments(null);
			tc.setDisplayText(eachElement.getContent());
			String id = eachElement.getSelf().getHref();
			// Keeps the text after the last slash, so an href ending in /activities/123 gives the
			// ID 123.
			id = id.substring( id.lastIndexOf('/')+1, id.length() );
			tc.setID(id);
			tc.setTaskId(taskIdString);
			tc.setText(eachElement.getContent());
			String dateString = eachElement.getCreationDate();
			dateString = dateString.replace("+", ".000+");
			tc.setUserDisplayName(eachElement.getAuthor().getName());
			// The author's user ID is taken from the last segment of the author's via href in the
			// same way.
			id = eachElement.getAuthor().getVia().getHref();
			id = id.substring( id.lastIndexOf('/')+1, id.length() );
			tc.setUserID(id);
			tcList.add(tc);
			
		}
		taskComments.setTaskComments(tcList);
		
		// Set the start id of the next page of comments
		Next nextLink = activityList.getNext();
		if(nextLink != null) {
			next = nextLink.getHref();
			// The start ID is the text after start-id= up to the next ampersand or the end; the 9
			// skipped characters are the length of start-id=. For ?start-id=42&count=10 the value
			// is 42.
			int st =  next.indexOf("start-id=");
			int en = next.indexOf('&', st+9);
			if(en == -1)
				next = next.substring(st+9);
			else
				next = next.substring(st+9, en);
			// Integer.parseInt throws NumberFormatException if the start-id value is not a whole
			// number.
			taskComments.setNext(Integer.parseInt(next));
		}
		else
			taskComments.setNext(0);
		
		return taskComments;
	}
	
	
	@Override
	public TaskCommentsByTaskTypeList getCommentsByTaskTypeId(String userId, String taskTypeId, int nextIndex, int numOfCommentsPerTask) throws SbpmException{
		
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType(ECPConstant.JSON_TYPE.getValue());
		contentType.setOutputContentType(ECPConstant.ECP_ACTIVITY_TYPE.getValue());
		
		ActivityList activityList = null;
		String response;
		
		TaskCommentsByTaskTypeList taskComments_ByTaskType = new TaskCommentsByTaskTypeList();
		
		// Unlike getTaskComments, the path carries only the next index, and the response includes
		// each activity's tag assignments, which the loop needs to find the task.
		String path = ECPLinksProvider.getCommentsByTaskTypeWithTagsURL(taskTypeId, nextIndex);
		
		Response c_response = RestServiceHandler.doGet(path, userId, RestServiceHandler.SERVER_TYPE.ECP, contentType);
		response = c_response.readEntity(String.class);
		
		ObjectMapper mapper = new ObjectMapper();
		
		try {
			activityList = mapper.readValue(response, ActivityList.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		} 
		
		List<Element> elementList = activityList.getElements();
		
		TaskComment tc = null;
		
		// LinkedHashMap keeps tasks in the order their first comment appears in the feed; comments
		// within a task stay in feed order.
		Map<Integer, TaskCommentsByTaskTypeId> tempCommentsMap = new LinkedHashMap<Integer, TaskCommentsByTaskTypeId>();
		
		for ( Element eachElement : elementList ) {
			tc = new TaskComment();
			/* There is no way to have attachments with ECP comments
			 *  attachments are empty*/
			tc.setAttachments(null);
			tc.setDisplayText(eachElement.getContent());
			String extItem = eachElement.getSelf().getHref();
			
			// The activity ID is the last segment of the self href, the same ID deleteComment and
			// updateComment expect.
			String ActId = extItem.substring( extItem.lastIndexOf('/')+1, extItem.length() );
			extItem = extItem.substring(16, extItem.indexOf('/', 16));
			tc.setID(ActId);
			List<Element_Tag> tagElementList = eachElement.getTagAssignments().getElements();
			
			// An activity with no tag assignment cannot be tied to a task, so it is skipped and
			// left out of the result.
			if( tagElementList.isEmpty() )
				continue;
			else{
				Element_Tag eachTagElement = tagElementList.get(0);
				// The task ID is read from the first tag's principal name, which addCommentToTask
				// sets to the task ID; it must be numeric, since Integer.valueOf throws
				// NumberFormatException otherwise.
				String taskId = eachTagElement.getPrincipal().getName();
				tc.setTaskId(taskId);
			
				tc.setText( ( eachElement.getContent() ) );
				String dateString = eachElement.getCreationDate();
				dateString = dateString.replace("+", ".000+");
				tc.setUserDisplayName(eachElement.getAuthor().getName());
				String id = eachElement.getAuthor().getVia().getHref();
				id = id.substring( id.lastIndexOf('/')+1, id.length() );
				tc.setUserID(id);
			
				TaskCommentsByTaskTypeId taskCommentsByTaskTypeId;
				if(tempCommentsMap.containsKey(Integer.valueOf(taskId))){
					taskCommentsByTaskTypeId = tempCommentsMap.get( Integer.valueOf(taskId) );
				}
				else{
					taskCommentsByTaskTypeId = new TaskCommentsByTaskTypeId();
					taskCommentsByTaskTypeId.setTaskId( Integer.valueOf(taskId) );
				}
				
				taskCommentsByTaskTypeId.addTaskComment(tc);
				// Putting a key that is already present does not change a LinkedHashMap's order,
				// so the task keeps its first-seen position.
				tempCommentsMap.put( Integer.valueOf(taskId), taskCommentsByTaskTypeId);
				
			}		
		}
		
		// The map's values view is handed over directly, one entry per task with at least one
		// tagged comment.
		taskComments_ByTaskType.setTaskCommentsByTaskTypeId( tempCommentsMap.values() );
		
		// Set the start id of the next page of comments
		Next next = activityList.getNext();
		if(next != null) {
			String nextString = next.getHref();
			int st =  nextString.indexOf("start-id=");
			int en = nextString.indexOf('&', st+9);
			if(en == -1)
				nextString = nextString.substring(st+9);
			else
				nextString = nextString.substring(st+9, en);
			// Same start-id parsing as in getTaskComments; zero below means no next page.
			taskComments_ByTaskType.setNext(Integer.parseInt(nextString));
		}
		else
			taskComments_ByTaskType.setNext(0);
		
		return taskComments_ByTaskType;
	}
	
	
	public TaskCommentsByTaskTypeList getCommentsByTaskTypeId(String userId, String taskTypeId, int startIndex, int endIndex, int numOfCommentsPerTask) throws SbpmException {
		// Passes startIndex through as the next index; endIndex does not reach the request.
		return getCommentsByTaskTypeId(userId, taskTypeId, startIndex, numOfCommentsPerTask);
	}

	
	@Override
	public TaskCommentsAllList getTaskCommentsAll(String userId, int nextIndex,	int numOfCommentsPerTask) throws SbpmException{
		
		TaskCommentsAllList taskComments = new TaskCommentsAllList();
		
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType(ECPConstant.JSON_TYPE.getValue());
		contentType.setOutputContentType(ECPConstant.ECP_ACTIVITY_TYPE.getValue());
		
		// The path depends only on the next index, so this returns tagged comments from all task
		// types, grouped by task below.
		String path = ECPLinksProvider.getCommentsAllWithTagsURL(nextIndex);
		
		ActivityList activityList = null;
		
		Response c_response = RestServiceHandler.doGet(path, userId, RestServiceHandler.SERVER_TYPE.ECP, contentType);
		String response = c_response.readEntity(String.class);
		
		ObjectMapper mapper = new ObjectMapper();
		
		try {
			activityList = mapper.readValue(response, ActivityList.class);
		} catch (JsonParseException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		} catch (JsonMappingException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SbpmException(e);
		} 
		
		List<Element> elementList = activityList.getElements();
		
		TaskComment tc = null;
		
		// Same grouping as getCommentsByTaskTypeId: one TaskCommentsAll per numeric task ID, in
		// first-seen order.
		Map<Integer, TaskCommentsAll> tempCommentsMap = new LinkedHashMap<Integer, TaskCommentsAll>();
		
		for ( Element eachElement : elementList ) {
			tc = new TaskComment();
			/* There is no way to have attachments with ECP comments
			 *  attachments are empty*/
			tc.setAttachments(null);
			tc.setDisplayText(eachElement.getContent());
			String extItem = eachElement.getSelf().getHref();
			
			String ActId = extItem.substring( extItem.lastIndexOf('/')+1, extItem.length() );
			extItem = extItem.substring(16, extItem.indexOf('/', 16));
			tc.setID(ActId);
			List<Element_Tag> tagElementList = eachElement.getTagAssignments().getElements();
			
			// Activities without a tag assignment have no task and are dropped.
			if(tagElementList.isEmpty())
				continue;
			else{
				Element_Tag eachTagElement = tagElementList.get(0);
				String taskId = eachTagElement.getPrincipal().getName();
				tc.setTaskId(taskId);
			
				tc.setText( ( eachElement.getContent() ) );
				String dateString = eachElement.getCreationDate();
				dateString = dateString.replace("+", ".000+");
				tc.setUserDisplayName(eachElement.getAuthor().getName());
				String id = eachElement.getAuthor().getVia().getHref();
				id = id.substring( id.lastIndexOf('/')+1, id.length() );
				tc.setUserID(id);
			
				TaskCommentsAll taskCommentsAll = null;
				if(tempCommentsMap.containsKey(Integer.valueOf(taskId))){
					taskCommentsAll = tempCommentsMap.get( Integer.valueOf(taskId) );
				}
				else{
					taskCommentsAll = new TaskCommentsAll();
					taskCommentsAll.setTaskId( Integer.valueOf(taskId) );
				}
				
				taskCommentsAll.addTaskComment(tc);
				// Re-putting an existing key keeps its first insertion position.
				tempCommentsMap.put( Integer.valueOf(taskId), taskCommentsAll);
				
			}		
		}
		
		taskComments.setTaskCommentsAll( tempCommentsMap.values() );
		
		// Set the start id of the next page of comments
		Next next = activityList.getNext();
		if(next != null) {
			String nextString = next.getHref();
			int st =  nextString.indexOf("start-id=");
			int en = nextString.indexOf('&', st+9);
			if(en == -1)
				nextString = nextString.substring(st+9);
			else
				nextString = nextString.substring(st+9, en);
			// For a next href ending in start-id=7 the loop finds no ampersand, so the rest of the
			// string, 7, is parsed.
			taskComments.setNext(Integer.parseInt(nextString));
		}
		else
			taskComments.setNext(0);
		
		return taskComments;
	}
	
	
	public TaskCommentsAllList getTaskCommentsAll(String userId, int startIndex, int endIndex, int numOfCommentsPerTask) throws SbpmException{
		// Passes startIndex through as the next index; endIndex does not reach the request.
		return getTaskCommentsAll(userId, startIndex, numOfCommentsPerTask);
	}

	
	/**
	 *
	 * @param name It can be an user name
	 * @return Principal
	 * 
	 * getPersonDetails returns details of an user in a POJO model
	 * 
	 */
	public Principal getPersonDetails(String name){
		
		// The name is used both to build the person URL and as the acting user for the request.
		String path = ECPLinksProvider.getPersonURL(name);
		try{
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType(ECPConstant.JSON_TYPE.getValue());
		// The person resource is read as plain JSON, not as the activity type the comment calls
		// use.
		contentType.setOutputContentType(ECPConstant.JSON_TYPE.getValue());
		
		Response c_response = RestServiceHandler.doGet(path, name, RestServiceHandler.SERVER_TYPE.ECP, contentType);
		String response = c_response.readEntity(String.class);
		ObjectMapper mapper = new ObjectMapper();
		Principal user = mapper.readValue(response, Principal.class);
        System.out.println(user.getName());
        // Every parse or service failure below is logged and turned into a null return instead of
        // an exception, so callers must check for null.
        return user;
		} catch (JsonParseException e) {
			e.printStackTrace();
			return null;
		} catch (JsonMappingException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SbpmException e) {
			e.printStackTrace();
			return null;
		}
	}


	public boolean createTaskType(String taskTypeID, String taskTypeName, String userId) throws SbpmException {
		
		Response clientResponse;
		
		// Both the unique key and the display name are escaped before being placed in the JSON
		// body.
		String data = "{\"uniqueKey\": \""+ escapeJson(taskTypeID) +"\" ,\"name\": \""+ escapeJson(taskTypeName) +"\"}";
		String path = ECPLinksProvider.createTaskTypeURL();
		
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType(ECPConstant.JSON_TYPE.getValue());
		contentType.setOutputContentType(ECPConstant.ECP_EXTERNALITEM_TYPE.getValue());
		
		clientResponse = RestServiceHandler.doPost(path, userId, RestServiceHandler.SERVER_TYPE.ECP, data, contentType);
		
		// Only status 200 counts as success; any other status, such as 201, gives false.
		if( clientResponse.getStatus() == 200 )
			return true;
		else
			return false;
	}
	
	
	public TaskAttachmentList getAllTaskAttachments(String taskId, int pageNumber, int pageSize) throws SbpmException {
		List<Integer> taskIds = new ArrayList<Integer>();
		// Integer.valueOf throws NumberFormatException for a non-numeric ID before any lookup is
		// made.
		taskIds.add(Integer.valueOf(taskId));
		return getAllTaskAttachments(taskIds, pageNumber, pageSize);
	}

	public String getAllTaskAttachmentsCount(String taskId) throws SbpmException {
		List<Integer> taskIds = new ArrayList<Integer>();
		taskIds.add(Integer.valueOf(taskId));
		// Wraps the single ID in a list so the list form builds the query string.
		return getAllTaskAttachmentsCount(taskIds);
	}

	public void deleteTaskAttachments(String userID, String attachmentID)
			throws SbpmException {
		try {
			// Validate input
			if (StringTools.isEmpty(attachmentID)) {
				ServiceReference reference = Activator.getContext().getServiceReference(ResourceBundle.class.getName());
				ResourceBundle bundle = (ResourceBundle) Activator.getContext().getService(reference);
				String error = bundle.getString("taskComments.attachmentsprovider.error");
				throw new SbpmException(error);
			}
			// Delete
			IContext context = ProviderHelper.getCurrentContext(userID);
			// The attachment ID is turned into a portal thing ID, and the delete goes through the
			// business policy registered for that thing.
			IThingID contentId = (IThingID) ProviderHelper.getURI(attachmentID);
			IBizPolicyManager bizPolicyMgr = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
			IBasicPolicy basicPolicy = (IBasicPolicy) bizPolicyMgr.getBizPolicy(contentId);
			basicPolicy.delete(context, contentId);
		} catch (PortalException pe) {
			pe.printStackTrace();
			// Portal failures are wrapped in a Throwable and then in SbpmException.
			throw new SbpmException(new Throwable(pe));
		}
		
	}

	@Override
	public TaskAttachmentList getAllTaskAttachments(List<Integer> taskIds,
			int pageNumber, int pageSize) throws SbpmException {
		TaskAttachmentList attachmentList = new TaskAttachmentList();
		List<TaskAttachment> attachments = new ArrayList<TaskAttachment>();
		try {
			StringBuilder sb = new StringBuilder();
			for (Integer taskId : taskIds) {
				// IDs are joined with a trailing comma, which is then cut off, so [5, 7, 9] gives
				// 5,7,9.
				sb.append(taskId).append(',');
			}
			String tids = "";
			if(sb.length() > 0){
				tids = sb.substring(0, sb.length()-1);
		    }
			else{
				// With no task IDs, an empty list is returned without a count.
				return attachmentList;
			}
			
		    // Converts a one-based page into an inclusive range: page 3 of size 10 gives 21 to 30.
		    int fromIndex = (pageNumber - 1) * pageSize + 1;
		    int toIndex = (fromIndex + pageSize) - 1;
			
			// Page 0 gives a negative start, and a page size of 0 makes the end fall before the
			// start; either returns an empty list.
			if (fromIndex < 0 || toIndex < fromIndex) {
				return attachmentList;
			}
			List<TaskAttachmentEntry> taskAttachmentsEntries = ProviderHelper.getCommentsMechanics().getAllTaskAttachments(tids, fromIndex, toIndex);

			for (TaskAttachmentEntry attachmentEntry : taskAttachmentsEntries) {
				/* Add data for a single attachment */
				IThingID child = (IThingID) ProviderHelper.getURI(attachmentEntry.getDbId());

				IContentMechanics contentMechanics = ProviderHelper.getContentMechanics(child);

				IView thingView = contentMechanics.view(child);

				String attachmentId = child.toString();
				String fileName = (String) thingView.getProperty("name");
				Date lastModified = (Date) thingView.getProperty("lastModifiedDate");
				String contentType = (String) thingView.getProperty("mimeType");
				// Unboxing the property means a missing contentLength raises a
				// NullPointerException, which the RuntimeException handler wraps.
				long contentLength = (Long) thingView.getProperty("contentLength");
				// The download link points at the thing's content resource.
				String downloadLink = contentMechanics.getLink(child, "content");

				TaskAttachment attachment = new TaskAttachment();
				attachment.setId(attachmentId);
				attachment.setFileName(fileName);
				attachment.setContentType(contentType);
				attachment.setContentLength(contentLength);
				attachment.setDownloadLink(downloadLink);
				attachment.setLastModifiedDate(lastModified.toString());
				
				attachments.add(attachment);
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
		attachmentList.setTaskAttachments(attachments);
		// The total comes from a separate count query over the same IDs, not from the size of this
		// page.
		attachmentList.setAttachmentCount(Integer.parseInt(getAllTaskAttachmentsCount(taskIds)));
		return attachmentList;
	}

	public String getAllTaskAttachmentsCount(List<Integer> taskIds)
			throws SbpmException {
		String attachmentsCount = null;
		try {			
			StringBuilder sb = new StringBuilder();
			for (Integer taskId : taskIds) {
				sb.append(taskId).append(',');
			}
			String tids = "";
			if(sb.length() > 0){
				tids = sb.substring(0, sb.length()-1);
		    }
			else{
				// An empty ID list gives null rather than zero.
				return attachmentsCount;
			}
			// The mechanics count is converted to a string; getAllTaskAttachments parses it back
			// to an int.
			attachmentsCount = String.valueOf(ProviderHelper.getCommentsMechanics().getAllTaskAttachmentsCount(tids));
			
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
		return attachmentsCount;
	}

	@Override
	public TaskCommentList getTaskComments(String userId, List<Integer> taskIds,
			int pageNumber, int pageSize) throws SbpmException {
		// Returns null for any input; callers must handle a null list.
		return null;
	}

	public TaskCommentList getTaskCommentsByTaskId(List<Integer> taskIds)
			throws SbpmException {
		// Returns null for any input.
		return null;
	}

	public String getTaskCommentsCount(String taskId) throws SbpmException {
		List<Integer> taskIds = new ArrayList<Integer>();
		taskIds.add(Integer.valueOf(taskId));
		// Integer.valueOf throws NumberFormatException for a non-numeric task ID.
		return getTaskCommentsCount(taskIds);
	}

	public String getTaskCommentsCount(List<Integer> taskIds)
			throws SbpmException {
		String commentsCount = null;
		try {			
			StringBuilder sb = new StringBuilder();
			for (Integer taskId : taskIds) {
				sb.append(taskId).append(',');
			}
			String tids = "";
			if(sb.length() > 0){
				tids = sb.substring(0, sb.length()-1);
		    }
			else{
				// An empty ID list gives null rather than zero.
				return commentsCount;
			}
			// The count comes from the portal comments mechanics for the comma-separated IDs, not
			// from the REST activity service.
			commentsCount = String.valueOf(ProviderHelper.getCommentsMechanics().getTaskCommentsCount(tids));
			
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
		return commentsCount;
	}


	@Override
	public CommentsContainer getCommentsByTaskId(String taskId, int numOfComments) throws SbpmException {
		
		// Returns null for any task ID and count.
		return null;
	}


	/**
	 * Does nothing; the container is ignored.
	 */
	@Override
	public void addCommentToTask(String userId, CommentsContainer container) throws SbpmException {
	}

	
	/**
	 * Does nothing; the container is ignored.
	 */
	@Override
	public void deleteComment(String userId, CommentsContainer container) throws SbpmException {
	}
	
}
