/*
 * Connects the SBPM layer to a case-management REST server and turns its JSON replies into the
 * case model. Each public method builds a URL from the server base URL that ProviderHelper
 * supplies plus a path, often one from CaseManagementConstants. It then sends the request through
 * RestServiceHandler as the given user with SERVER_TYPE.AA. Replies are parsed as an
 * AgileAppsResponse, and its data part is written back to JSON and read again as the target model
 * type; a single object in data becomes a one-element list. Private helpers copy record counts
 * from the response's optional fields and ignore counts that are missing or malformed. Every
 * IOException raised during parsing is rethrown wrapped in an SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Case;
import com.zallador.sbpm.model.CaseAction;
import com.zallador.sbpm.model.CaseActionList;
import com.zallador.sbpm.model.CaseAttachment;
import com.zallador.sbpm.model.CaseAttachmentList;
import com.zallador.sbpm.model.CaseFieldMetadata;
import com.zallador.sbpm.model.CaseLookupEntries;
import com.zallador.sbpm.model.CaseLookupEntriesList;
import com.zallador.sbpm.model.CaseProcess;
import com.zallador.sbpm.model.CaseProcessList;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.InnerCaseField;
import com.zallador.sbpm.model.InnerCaseFieldList;
import com.zallador.sbpm.model.cases.AgileAppsRequest;
import com.zallador.sbpm.model.cases.AgileAppsResponse;
import com.zallador.sbpm.providers.ICaseInstanceProvider;
import com.zallador.sbpm.providers.impl.RestServiceHandler.SERVER_TYPE;
import com.webmethods.rtl.util.Debug;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

/**
 * The class declares no fields, and every method creates its own RestContentType and ObjectMapper,
 * so calls share no state and can be made in any order.
 */
@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public class CaseInstanceProvider implements ICaseInstanceProvider {	
	
	/**
	 * Reads one case record by type and id and returns it as a Case, or null when the server's
	 * reply carries no data part.
	 */
	public Case getCaseDetails(String userId, String caseTypeId, String caseId) throws SbpmException {
		Case caseInstance = null;
		try {
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
		// Only this method and the add and update methods check for a missing server URL before
		// use; the other methods concatenate it directly.
		if(ProviderHelper.getCaseManagementServerUrl() == null){
			throw new SbpmException("Please configure Agile App Server URL");
		}
		// The query flag asks the server to include the record's permissions in the returned
		// record.
		String resourceURL = ProviderHelper.getCaseManagementServerUrl()+"/networking/rest/record/"+caseTypeId+"/"+caseId+"?retrieveRecordPermissions=true";
		Response aa_response = RestServiceHandler.doGet(resourceURL, userId, SERVER_TYPE.AA, contentType);
		String responseString = aa_response.readEntity(String.class);
		ObjectMapper mapper = new ObjectMapper();
		// The reply is parsed in two steps: first into the generic wrapper, then its data part is
		// turned back into a JSON string and read as a Case, which maps the generic tree onto the
		// model type.
		AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});
			if (aaRecords.getData() != null) {						
			String caseInfo = mapper.writeValueAsString(aaRecords.getData());
			caseInstance = mapper.readValue(caseInfo, new TypeReference<Case>(){});
			// Stores the requesting user on the returned case as an extra property so later
			// consumers know who fetched it.
			caseInstance.setAdditionalProperty("currentUserId", userId);
			}
		}catch (IOException e) {
			// Parse failures from either readValue call surface as SbpmException, with the
			// IOException as cause.
			throw new SbpmException(e);
		}
		return caseInstance;	
		
	}
	
	/**
	 * Downloads an attachment by document id, taking the file name from the Content-Disposition
	 * header, and writes the bytes to a local file through createFile.
	 */
	public File downloadAttachment(String documentId, String userId) throws SbpmException, BCLocalizedException {
		File outputFile = null;
		try {
			RestContentType contentType = new RestContentType();
			contentType.setOutputContentType("multipart/form-data");
			contentType.setInputContentType("application/json");
			
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			String resourceUrl = aaServerUrl + CaseManagementConstants.getDownloadAttachmentUrl()+documentId;
			Response clientResponse = RestServiceHandler.doGet(resourceUrl, userId, SERVER_TYPE.AA, contentType);
			MultivaluedMap<String, String> headers =  clientResponse.getStringHeaders();

			String fileName = "";
	        // The pattern takes everything after filename= up to the next semicolon; for a header
	        // such as attachment; filename="report.pdf" the match is filename="report.pdf", which
	        // the next steps reduce to report.pdf.
	        Pattern p = Pattern.compile("filename=[^;]*");
	        Matcher m = p.matcher(headers.getFirst("Content-Disposition"));
	        if (m.find()) 
	        {
	            fileName = m.group();
	            // Strips the prefix, every double quote and surrounding spaces, so both quoted and
	            // unquoted file names give the bare name.
	            fileName = fileName.replace("filename=", "").replace("\"", "").trim();
	        }
	        
			InputStream input = clientResponse.readEntity(InputStream.class);
			
			// The whole body is read into memory before the name check, so the file is only
			// created once the full content is available.
			byte[] byteArrayResponse = ProviderHelper.convertToByteArray(input);
			if(fileName.isEmpty()){
				// With no usable file name nothing is written, and the caller gets a localized
				// error in the user's locale.
				throw new BCLocalizedException("SBPAPII0035", ProviderHelper.getUserLocale(userId));
			}
			outputFile = createFile(fileName,byteArrayResponse);
		} catch (IOException e) {
			throw new SbpmException(e);
		}
		return outputFile;
	}
	
	/**
	 * Writes the bytes to a file in the process's current working directory and returns that File.
	 */
	private File createFile(String fileName, byte[] fileData) throws IOException {
		File file = null;
		FileOutputStream fileOutputStream = null;
		try{
			// Only the last path element of the given name is kept, so a name such as
			// dir/sub/a.txt becomes a.txt and the file cannot be placed under another directory.
			file = new File(new File(fileName).getName());
			fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(fileData);
		}finally{
			if(fileOutputStream!=null)
				fileOutputStream.close();
		}		
		return file;
	}
	
	/**
	 * Creates a new record of the case's type and returns the record the server sends back, not
	 * the argument passed in.
	 */
	public Case addCaseRecord(Case caseInstance, String userId) throws SbpmException {
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
		if (ProviderHelper.getCaseManagementServerUrl() == null) {
			throw new SbpmException("Please configure Agile App Server URL");
		}
		String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
		String resourceURL = aaServerUrl + CaseManagementConstants.getAddCaseRecordURL(caseInstance.getCaseTypeID());

		AgileAppsRequest request = new AgileAppsRequest();
		// Only the case's additional properties are sent as the record data; other Case fields
		// reach the server only if they are among those properties.
		request.setData(caseInstance.getAdditionalProperties());

		String caseRequest = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
		
			caseRequest = mapper.writeValueAsString(request);
		} catch (IOException e) {
			throw new SbpmException(e);
		}
		Response aa_response = RestServiceHandler.doPost(resourceURL, userId, SERVER_TYPE.AA, caseRequest, contentType);
		// The input is replaced by an empty Case, so when the reply has no data part the caller
		// gets a blank Case rather than null or its own object.
		caseInstance = new Case();
		
		String responseString = aa_response.readEntity(String.class);
		try {
			ObjectMapper mapper = new ObjectMapper();
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});
				if (aaRecords.getData() != null) {						
				String caseInfo = mapper.writeValueAsString(aaRecords.getData());
				caseInstance = mapper.readValue(caseInfo, new TypeReference<Case>(){});
				}
		}catch (IOException e) {
			throw new SbpmException(e);
		}
		return caseInstance;
	}	
	
	/**
	 * Replaces the record's field values with a PUT to the record's type-and-id URL; the server
	 * reply is not read.
	 */
	public void updateCaseRecord(Case caseInstance, String userId) throws SbpmException {
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
		if (ProviderHelper.getCaseManagementServerUrl() == null) {
			throw new SbpmException("Please configure Agile App Server URL");
		}
		String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
		String resourceURL = aaServerUrl + "/networking/rest/record/" + caseInstance.getCaseTypeID() + "/" +caseInstance.getId();
		
		AgileAppsRequest request = new AgileAppsRequest();
		// As in addCaseRecord, the request body is built only from the additional properties.
		request.setData(caseInstance.getAdditionalProperties());

		String caseRequest = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
		
			caseRequest = mapper.writeValueAsString(request);
		} catch (IOException e) {
			throw new SbpmException(e);
		}		
		RestServiceHandler.doPut(resourceURL, userId, SERVER_TYPE.AA, caseRequest, contentType);
	}
	
	/**
	 * Fetches the form layout for a case type in the given mode and returns the raw JSON text
	 * unparsed.
	 */
	public String getCaseForm(String userId, String objectId, String mode) throws SbpmException {		
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
		
		String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
		String resourceURL = aaServerUrl + CaseManagementConstants.getCaseFormURL(objectId, mode);
		
		Response c_response = RestServiceHandler.doGet(resourceURL, userId, SERVER_TYPE.AA, contentType);		
		return c_response.readEntity(String.class);
	}
	
	/**
	 * Same as the three-argument form, but the URL also names a specific record so the form is for
	 * that record.
	 */
	public String getCaseForm(String userId, String objectId, String recordId, String mode) throws SbpmException {		
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
		
		String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
		String resourceURL = aaServerUrl + CaseManagementConstants.getCaseFormURL(objectId, recordId ,mode);
		
		Response c_response = RestServiceHandler.doGet(resourceURL, userId, SERVER_TYPE.AA, contentType);		
		return c_response.readEntity(String.class);
	}
	

	/**
	 * Deletes a record by type and id; the DELETE carries no body and the reply is not read.
	 */
	public void deleteCaseRecord(String caseTypeId, String caseId, String userId) throws SbpmException {
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
		String resourceURL = ProviderHelper.getCaseManagementServerUrl()+ "/networking/rest/record/"+caseTypeId+"/"+caseId;
		RestServiceHandler.doDelete(resourceURL, userId, SERVER_TYPE.AA, null, contentType);		
	}
	
	/**
	 * Fetches lookup entries from a path relative to the record endpoint, given by the caller, and
	 * returns them with record counts.
	 */
	public CaseLookupEntriesList getlookupDetails(String userId, String lookupURL) throws SbpmException {
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
			
		
		// lookupURL is appended as-is after the record path, so it must already hold the object
		// name, any record id and any query string.
		String tempLookupUrl = ProviderHelper.getCaseManagementServerUrl() + "/networking/rest/record/" +lookupURL;
		
		Response c_response = RestServiceHandler.doGet(tempLookupUrl, userId, SERVER_TYPE.AA, contentType);

		String responseString = c_response.readEntity(String.class);
		
		ObjectMapper mapper = new ObjectMapper();
		
		ArrayList<CaseLookupEntries> caseLookupEntriesList = null;
		try {
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});
			// A reply without data yields an empty result with recordCount 0 and no entries list.
			if(aaRecords.getData()==null){
				CaseLookupEntriesList allCaseLookupEntriesList = new CaseLookupEntriesList();
				allCaseLookupEntriesList.setRecordCount(0);
				return allCaseLookupEntriesList;				
			}
			String caseLookupResponseString = mapper.writeValueAsString(aaRecords.getData());			
				// The data part is a single JSON object when one entry matches and an array
				// otherwise; the object case is wrapped in a one-element list so callers always
				// get a list.
				if(aaRecords.getData().getClass().getSimpleName().equals("ObjectNode")){
					CaseLookupEntries caseLookupRecord = mapper.readValue(caseLookupResponseString, new TypeReference<CaseLookupEntries>(){});
					caseLookupEntriesList = new ArrayList<CaseLookupEntries>();
					caseLookupEntriesList.add(caseLookupRecord);
				}
				else{
					caseLookupEntriesList = mapper.readValue(caseLookupResponseString, new TypeReference<ArrayList<CaseLookupEntries>>(){});
				}
				// Counts come from the same response wrapper that held the entries.
				return getCaseLookupEntriesListAndCount(caseLookupEntriesList, aaRecords);
		} catch (IOException ie) {
			throw new SbpmException(ie);
		}
	}
	
	/**
	 * Builds the lookup result from the parsed entries and the wrapper's optional count fields.
	 */
	private CaseLookupEntriesList getCaseLookupEntriesListAndCount(List<CaseLookupEntries> caseLookupEntriesCollection, AgileAppsResponse aaRecords){
		CaseLookupEntriesList lookupEntriesList = new CaseLookupEntriesList();
		// Entries are set before the count logic, so a count failure still returns the entries.
		lookupEntriesList.setCaseLookupEntries(caseLookupEntriesCollection);		
		try {	
			// A missing recordCount gives null, and unboxing it throws; a non-integer value throws
			// on the cast; both cases land in the catch below.
			int recordCount = (Integer) aaRecords.getOptionalFields().get("recordCount");
			lookupEntriesList.setRecordCount(recordCount);
			Object totalRecrodCountEntry = aaRecords.getOptionalFields().get("totalRecordCount");
			// totalRecordCount is optional; when it is absent only recordCount is set.
			if(totalRecrodCountEntry!=null){			
				int totalRecordCount = (Integer) totalRecrodCountEntry;
				lookupEntriesList.setTotalRecordCount(totalRecordCount);
			}
		} catch (Exception e) {
			// Count problems are only logged at debug level, leaving the counts at whatever
			// default CaseLookupEntriesList gives.
			Debug.debug("Exception for record count.ignoring the exception");
		}			
		return lookupEntriesList;
	}
	
	/**
	 * Lists the table columns of a case type by reading its view-mode form layout and collecting
	 * every element that names a tableColumn.
	 */
	public InnerCaseFieldList getCaseRecordColumns(String caseTypeId, String userId) throws SbpmException {

			InnerCaseFieldList caseColumnsList = null;		
			try {
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");
			String resourceURL = ProviderHelper.getCaseManagementServerUrl() + CaseManagementConstants.getCaseFormURL(caseTypeId, "view");
			Response response = RestServiceHandler.doGet(resourceURL, userId, SERVER_TYPE.AA, contentType);
			String responseString = response.readEntity(String.class);
			ObjectMapper mapper = new ObjectMapper();
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});
				if (aaRecords.getData() != null) {						
					JsonNode jsonNode = (JsonNode)aaRecords.getData();
					List<InnerCaseField> columnsList = null;
					// Without a section element the column list stays null, but a result object is
					// still returned holding that null list.
					if(jsonNode.get("section")!=null){
						JsonNode jsonSections = jsonNode.get("section");
						columnsList = new ArrayList<InnerCaseField>();
						columnsList = recursiveReadTitleColumn(jsonSections,columnsList);				
					}
				caseColumnsList = new InnerCaseFieldList();
				caseColumnsList.setCaseColumns(columnsList);
				}	
			}catch (IOException e) {
				throw new SbpmException(e);
			}
		// Returns null only when the form reply has no data part.
		return caseColumnsList;
		
	}
	
	/**
	 * Walks a JSON tree depth-first, appending a field for each node that has a tableColumn, and
	 * returns the same list it was given.
	 */
	private List<InnerCaseField> recursiveReadTitleColumn(JsonNode myNode, List<InnerCaseField> innerList){
		// elements() yields the values of an object node and the items of an array node; for a
		// plain value node it yields nothing, which ends that branch.
		Iterator<JsonNode> jsonSectionNodes = myNode.elements();
		while(jsonSectionNodes.hasNext()){
			JsonNode jsonSectionNode = jsonSectionNodes.next();
			// Containers without a tableColumn, such as rows or nested sections, are searched
			// further; a node that has a tableColumn is taken as a field and its children are not
			// walked.
			if(jsonSectionNode.isContainerNode() && jsonSectionNode.get("tableColumn")==null){
				innerList = recursiveReadTitleColumn(jsonSectionNode,innerList);
			}
			else if(jsonSectionNode.get("tableColumn")!=null){
				// For a node like
				// {"title":"Subject","tableColumn":"subject","id":"7","displayType":"TEXT"} the
				// field gets display value Subject, content subject, id 7 and type TEXT.
				InnerCaseField innerField = new InnerCaseField();
				innerField.setDisplayValue(jsonSectionNode.get("title").asText());
				innerField.setContent(jsonSectionNode.get("tableColumn").asText());
				innerField.setId(jsonSectionNode.get("id").asText());
				
				innerField.setType(jsonSectionNode.get("displayType").asText());
				innerList.add(innerField);
			}
		}
		return innerList;
	}
	
	
	/**
	 * Starts a process activity on a case record with a POST whose body is empty; the reply is
	 * ignored.
	 */
	public void startCaseProcess(String caseTypeId, String caseRecordId, String activityId, String userId) throws SbpmException {		
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
		
		String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
		String resourceUrl = aaServerUrl + CaseManagementConstants.getStartCaseProcessUrl(caseTypeId, caseRecordId, activityId);
		String emptyRequest = "";
		RestServiceHandler.doPost(resourceUrl, userId, SERVER_TYPE.AA, emptyRequest, contentType);		
	}
	
	/**
	 * Stops a process activity on a case record, sending an empty POST body in the same way as
	 * startCaseProcess.
	 */
	public void stopCaseProcess(String caseTypeId, String caseRecordId, String activityId,String userId) throws SbpmException {		
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
		
		String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
		String resourceUrl = aaServerUrl + CaseManagementConstants.getStopCaseProcessUrl(caseTypeId, caseRecordId, activityId);
		String emptyRequest = "";
		RestServiceHandler.doPost(resourceUrl, userId, SERVER_TYPE.AA, emptyRequest, contentType);		
	}
	
	/**
	 * Lists the processes attached to a case record, paged when the query holder gives a positive
	 * page number, and returns them with recordCount.
	 */
	public CaseProcessList getCaseProcessList(String caseTypeId,String caseRecordId,  String userId, CaseSearchQueryHolder queryHolder) throws SbpmException {
		List<CaseProcess> caseProcesses = null;
		String finalUrl=null;		
		try{
			ObjectMapper mapper = new ObjectMapper();
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			int pageNumber = queryHolder.getPageNum();
			// Callers number pages from 1 while the server URL takes a 0-based index, so page 3 is
			// sent as 2; zero or a negative page number requests the whole list without paging.
			if (pageNumber > 0) {
				pageNumber--;
				finalUrl = aaServerUrl
						+ CaseManagementConstants.getCaseProcessesListPaged(caseTypeId,caseRecordId,pageNumber,
								queryHolder.getPageSize());
			} else {
				finalUrl = aaServerUrl + CaseManagementConstants.getCaseProcessesList(caseTypeId,caseRecordId);
			} 
			
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");			
			Response clientResponse = RestServiceHandler.doGet(finalUrl, userId, RestServiceHandler.SERVER_TYPE.AA, contentType);
			String responseString = clientResponse.readEntity(String.class);			
			// Null fields are left out when the data part is written back to JSON, so the model
			// types only see fields the server actually filled.
			mapper.setSerializationInclusion(Include.NON_NULL);
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});
			if(aaRecords.getData()==null){
				CaseProcessList allCaseProcessList = new CaseProcessList();
				allCaseProcessList.setRecordCount(0);
				return allCaseProcessList;				
			}
			String caseProcessResponseString = mapper.writeValueAsString(aaRecords.getData());			
			// A single process comes back as one JSON object and is wrapped in a list; an array is
			// read directly as a list.
			if(aaRecords.getData().getClass().getSimpleName().equals("ObjectNode")){
				CaseProcess caseProcessRecord = mapper.readValue(caseProcessResponseString, new TypeReference<CaseProcess>(){});
				caseProcesses = new ArrayList<CaseProcess>();
				caseProcesses.add(caseProcessRecord);
			}
			else{
				caseProcesses = mapper.readValue(caseProcessResponseString, new TypeReference<List<CaseProcess>>(){});
			}		
			return getCaseProcessListAndCount(caseProcesses, aaRecords);
		} catch (IOException e) {
			throw new SbpmException(e);
		}
	}
	
	/**
	 * Wraps processes with recordCount only; unlike the lookup helper it never sets a total count.
	 */
	private CaseProcessList getCaseProcessListAndCount(List<CaseProcess> caseProcessCollection, AgileAppsResponse aaRecords){
		CaseProcessList processList = new CaseProcessList();
		processList.setCaseProcesses(caseProcessCollection);		
		try {	
			// A missing or non-integer recordCount throws here and is only logged, leaving the
			// count unset.
			int recordCount = (Integer) aaRecords.getOptionalFields().get("recordCount");
			processList.setRecordCount(recordCount);
		} catch (Exception e) {
			Debug.debug("Exception for record count.ignoring the exception");
		}			
		return processList;
	}

	/**
	 * Lists a case record's attachments, paged the same way as getCaseProcessList, and returns
	 * them with record counts.
	 */
	public CaseAttachmentList getCaseAttachmentsList(String caseTypeId,String caseRecordId,  String userId, CaseSearchQueryHolder queryHolder) throws SbpmException {
		List<CaseAttachment> attachmentListResponse = null;
		String finalUrl=null;		
		try{
			ObjectMapper mapper = new ObjectMapper();
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			int pageNumber = queryHolder.getPageNum();
			if (pageNumber > 0) {
				pageNumber--;
				// This URL helper takes the page size before the page index, the reverse of the
				// argument order used for the process list.
				finalUrl = aaServerUrl
						+ CaseManagementConstants.getCaseAttachmentsListPaged(caseTypeId,caseRecordId,queryHolder.getPageSize(),pageNumber);
			} else {
				finalUrl = aaServerUrl + CaseManagementConstants.getCaseAttachmentsList(caseTypeId,caseRecordId);
			} 
			
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");			
			Response clientResponse = RestServiceHandler.doGet(finalUrl, userId, RestServiceHandler.SERVER_TYPE.AA, contentType);
			String responseString = clientResponse.readEntity(String.class);			
			mapper.setSerializationInclusion(Include.NON_NULL);
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});
			// A reply without data gives an empty result with recordCount 0 and no attachment
			// list.
			if(aaRecords.getData()==null){
				CaseAttachmentList caseAttachmentsList = new CaseAttachmentList();
				caseAttachmentsList.setRecordCount(0);
				return caseAttachmentsList;	
			}
			String caseAttachmentsResponseString = mapper.writeValueAsString(aaRecords.getData());			
			// A single attachment arrives as an object and is wrapped in a one-element list; an
			// array is read as a list.
			if(aaRecords.getData().getClass().getSimpleName().equals("ObjectNode")){
				CaseAttachment caseAttachment = mapper.readValue(caseAttachmentsResponseString, new TypeReference<CaseAttachment>(){});
				attachmentListResponse = new ArrayList<CaseAttachment>();
				attachmentListResponse.add(caseAttachment);
			}
			else{
				attachmentListResponse = mapper.readValue(caseAttachmentsResponseString,  new TypeReference<List<CaseAttachment>>(){});
			}
			return getCaseAttachmentsListAndCount(attachmentListResponse, aaRecords);
		} catch (IOException e) {
			throw new SbpmException(e);
		}
	}
	
	/**
	 * Adds counts to the attachment list only when both recordCount and totalRecordCount are
	 * present; if either is missing, neither is set.
	 */
	private CaseAttachmentList getCaseAttachmentsListAndCount(List<CaseAttachment> caseAttachmentsCollection,AgileAppsResponse aaRecords){
		CaseAttachmentList attachmentsList = new CaseAttachmentList();
		attachmentsList.setCaseAttachments(caseAttachmentsCollection);		
		try {		
			if(aaRecords.getOptionalFields().get("recordCount") != null
					&& aaRecords.getOptionalFields().get("totalRecordCount") != null) {
				int recordCount = (Integer) aaRecords.getOptionalFields().get("recordCount");
				attachmentsList.setRecordCount(recordCount);
				int totalRecordCount = (Integer) aaRecords.getOptionalFields().get("totalRecordCount");
				attachmentsList.setTotalRecords(totalRecordCount);
			}
		} catch (Exception e) {
			// A cast failure on either count is only logged; the attachments are still returned.
			Debug.debug("Exception for record count.ignoring the exception");
		}			
		return attachmentsList;
	}
	
	/**
	 * Deletes one attachment by file id through a DELETE with no body; the reply is not read.
	 */
	public void deleteCaseAttachment(String fileId, String userId) throws SbpmException {
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");
			String resourceURL = ProviderHelper.getCaseManagementServerUrl() + CaseManagementConstants.getDeleteCaseAttachmentUrl(fileId);
			RestServiceHandler.doDelete(resourceURL, userId, SERVER_TYPE.AA, null, contentType);
	}

	/**
	 * Fetches the actions available on a case record and removes the ones this layer does not
	 * offer before returning them.
	 */
	public CaseActionList getCaseActions(String caseTypeId, String caseRecordId, String userId) throws SbpmException {
		List<CaseAction> caseActionsResponseList = null;
		try{			
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");
			String resourceURL = ProviderHelper.getCaseManagementServerUrl() + CaseManagementConstants.getCaseRecordActions(caseTypeId,caseRecordId);
			Response clientResponse = RestServiceHandler.doGet(resourceURL, userId, SERVER_TYPE.AA, contentType);
			String responseString = clientResponse.readEntity(String.class);
			
			ObjectMapper mapper = new ObjectMapper();
			mapper.setSerializationInclusion(Include.NON_NULL);
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});
				// When the reply has no data the list stays null, and the returned CaseActionList
				// then holds a null list.
				if(aaRecords.getData()!=null){
					String caseActionsResponseString = mapper.writeValueAsString(aaRecords.getData());			
					// A single action comes back as one object and is wrapped in a list so the
					// filter always sees a list.
					if(aaRecords.getData().getClass().getSimpleName().equals("ObjectNode")){
						CaseAction caseAction = mapper.readValue(caseActionsResponseString, new TypeReference<CaseAction>(){});
						caseActionsResponseList = new ArrayList<CaseAction>();
						caseActionsResponseList.add(caseAction);
					}
					else{
						caseActionsResponseList = mapper.readValue(caseActionsResponseString,  new TypeReference<List<CaseAction>>(){});
					}
				}
		} catch (IOException e) {
			throw new SbpmException(e);
		}
		return filterActionsAndGetList(caseActionsResponseList);
		
	}

	/**
	 * Removes the print, mergeCase and convertCaseToKB actions in place and wraps what is left;
	 * for actions [edit, print, close] the result holds [edit, close].
	 */
	private CaseActionList filterActionsAndGetList(List<CaseAction> caseActionsResponseList) {
		if(caseActionsResponseList!=null && !caseActionsResponseList.isEmpty()){
			// Removal goes through the iterator, which allows deleting entries during the loop
			// without a ConcurrentModificationException.
			Iterator<CaseAction> actionsIterator = caseActionsResponseList.iterator();
			while(actionsIterator.hasNext()){
				CaseAction action = actionsIterator.next();
				// Each action is expected to have a non-null name, since equals is called on it.
				if(action.getName().equals("print") || action.getName().equals("mergeCase") || action.getName().equals("convertCaseToKB")){
					actionsIterator.remove();
				} 
			}
		}
		CaseActionList caseActionsList = new CaseActionList();
		caseActionsList.setCaseActions(caseActionsResponseList);
		return caseActionsList;
	}
	
	/**
	 * Runs an action on a case record with an empty POST, picking the URL by which assignee, if
	 * any, the action carries.
	 */
	public void executeCaseAction(String caseTypeId, String caseRecordId, CaseAction action, String userId) throws SbpmException {
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType("application/json");
		contentType.setOutputContentType("application/json");
		
		String resourceURL = null;
		// With neither user nor team set, the plain action URL is used.
		if(action.getUserId()==null && action.getTeamId()==null){
			resourceURL = ProviderHelper.getCaseManagementServerUrl() + CaseManagementConstants.getInvokeCaseActionUrl(caseTypeId,caseRecordId,action.getActionType(),action.getActionId());
		}
		else if(action.getUserId()!=null && action.getTeamId()==null){
			resourceURL = ProviderHelper.getCaseManagementServerUrl() + CaseManagementConstants.getInvokeCaseUserActionUrlForAssignUser(caseTypeId,caseRecordId,action.getActionType(),action.getActionId(),action.getUserId());
		}
		else if(action.getUserId()==null && action.getTeamId()!=null){
			resourceURL = ProviderHelper.getCaseManagementServerUrl() + CaseManagementConstants.getInvokeCaseUserActionUrlForAssignTeam(caseTypeId,caseRecordId,action.getActionType(),action.getActionId(),action.getTeamId());
		}
		String emptyRequest = "";
		RestServiceHandler.doPost(resourceURL, userId, SERVER_TYPE.AA, emptyRequest, contentType);		
	}
	
	/**
	 * Downloads the diagram image of a process instance and saves it locally as the instance id
	 * plus .jpg.
	 */
	public File downloadCaseProcessImg(String processInsId, String userId) throws SbpmException, BCLocalizedException {
		File outputFile = null;
		try {
			RestContentType contentType = new RestContentType();
			contentType.setOutputContentType("multipart/form-data");
			contentType.setInputContentType("application/json");
			
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			String resourceUrl = aaServerUrl + CaseManagementConstants.getCaseProcessImg()+processInsId;
			Response clientResponse = RestServiceHandler.doGet(resourceUrl, userId, SERVER_TYPE.AA, contentType);
	        
			// The name is built from the id rather than read from a response header, so it is
			// never null; an id of 42 gives 42.jpg.
			String fileName = processInsId+".jpg";
	        
			InputStream input = clientResponse.readEntity(InputStream.class);
			
			byte[] byteArrayResponse = ProviderHelper.convertToByteArray(input);
			if(fileName != null){				
				// createFile keeps only the last path element of the name, so an id containing
				// slashes cannot write outside the working directory.
				outputFile = createFile(fileName,byteArrayResponse);	
			}				
		} catch (IOException e) {
			throw new SbpmException(e);
		}
		return outputFile;
	}

	/**
	 * Fetches a case record's processes together with their tasks in one unpaged call and returns
	 * them with recordCount.
	 */
	public CaseProcessList getProcessTaskDetails(String caseTypeId, String caseRecordId, String userId) throws SbpmException {
		List<CaseProcess> caseProcesses = null;
		String finalUrl=null;		
		try{
			ObjectMapper mapper = new ObjectMapper();
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();			
			finalUrl = aaServerUrl + CaseManagementConstants.getCaseProcessesAndTasksList(caseTypeId,caseRecordId);			
			
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");			
			Response clientResponse = RestServiceHandler.doGet(finalUrl, userId, RestServiceHandler.SERVER_TYPE.AA, contentType);
			String responseString = clientResponse.readEntity(String.class);			
			mapper.setSerializationInclusion(Include.NON_NULL);
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});
			// A reply without data gives an empty list result with recordCount 0.
			if(aaRecords.getData()==null){
				CaseProcessList allCaseProcessList = new CaseProcessList();
				allCaseProcessList.setRecordCount(0);
				return allCaseProcessList;				
			}
			String caseProcessResponseString = mapper.writeValueAsString(aaRecords.getData());			
			// As in the other list methods, a single object is wrapped into a one-element list.
			if(aaRecords.getData().getClass().getSimpleName().equals("ObjectNode")){
				CaseProcess caseProcessRecord = mapper.readValue(caseProcessResponseString,  new TypeReference<CaseProcess>(){});
				caseProcesses = new ArrayList<CaseProcess>();
				caseProcesses.add(caseProcessRecord);
			}
			else{
				caseProcesses = mapper.readValue(caseProcessResponseString, new TypeReference<List<CaseProcess>>(){});
			}		
			// Reuses the process-list helper, so only recordCount is copied and no total count is
			// set.
			return getCaseProcessListAndCount(caseProcesses, aaRecords);
		} catch (IOException e) {
			throw new SbpmException(e);
		}
	}
	
	/**
	 * Returns the pick-list items of one field of a case type; when the field has no enumeration,
	 * the result is an empty metadata object rather than null.
	 */
	public CaseFieldMetadata getFieldMetadata(String caseTypeId, String fieldName, String user) throws SbpmException {
		CaseFieldMetadata caseFieldMetadata = new CaseFieldMetadata();
		String finalUrl=null;		
		try{			
			ObjectMapper mapper = new ObjectMapper();
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			finalUrl = aaServerUrl + CaseManagementConstants.getCaseFieldMetadataUrl(caseTypeId, fieldName);
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");			
			Response clientResponse = RestServiceHandler.doGet(finalUrl, user, RestServiceHandler.SERVER_TYPE.AA, contentType);
			String responseString = clientResponse.readEntity(String.class);			
			mapper.setSerializationInclusion(Include.NON_NULL);
			// Lets an empty string in the JSON be read as a null object instead of failing
			// deserialization.
			mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
			// Lets a single item be read where a list is expected, so one enumeration item given
			// as a bare object still becomes a one-element list.
			mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});
			// No data, no enumerationDetails, or no enumerationItems all lead to the same empty
			// metadata being returned.
			if(aaRecords.getData()==null){				
				return caseFieldMetadata;				
			}
			// The data part is used directly as a JSON tree here and walked down through
			// enumerationDetails to enumerationItems.
			JsonNode jsonNode = (JsonNode)aaRecords.getData();
			if(jsonNode.get("enumerationDetails")==null){
				return caseFieldMetadata;
			}
			else{
				jsonNode = jsonNode.get("enumerationDetails");
				if(jsonNode.get("enumerationItems")!=null){
					jsonNode = jsonNode.get("enumerationItems");
					String fieldsDataString = mapper.writeValueAsString(jsonNode);				
					// The items are written back to JSON and read as InnerCaseField entries, the
					// same model type used for table columns.
					List<InnerCaseField> fieldPickListItems = mapper.readValue(fieldsDataString, new TypeReference<List<InnerCaseField>>(){});
					caseFieldMetadata.setFieldPickListItems(fieldPickListItems);
				}
			}
		}catch (IOException e) {
			throw new SbpmException(e);
		}
		return caseFieldMetadata;
	}
}
