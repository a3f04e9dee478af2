/*
 * Fetches case records from the case management server as JSON over REST and turns the reply into
 * a CaseList with record counts. Each method builds its own ObjectMapper, reads the reply body as
 * text into an AgileAppsResponse envelope, then writes the envelope's data back to text and reads
 * it again as the wanted model type. listCasesPaged either asks the server for one page, or, when
 * a keyword is given, fetches every case and filters and slices the page locally. caseBulkAction
 * posts a field list and reads back per-record messages. listCasesPagedBySearchCriteria pages by a
 * case number criterion. IOException is rethrown as SbpmException throughout.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Case;
import com.zallador.sbpm.model.CaseList;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.InnerCaseField;
import com.zallador.sbpm.model.InnerCaseFieldList;
import com.zallador.sbpm.model.cases.AgileAppsRequest;
import com.zallador.sbpm.model.cases.AgileAppsResponse;
import com.zallador.sbpm.model.cases.CustomBulkActionRequestSerializer;
import com.zallador.sbpm.providers.ICaseListProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public class CaseListProvider implements ICaseListProvider {

	
	
	@Override
	public CaseList listCasesPaged(String userId, CaseSearchQueryHolder queryHolder, String caseId) throws SbpmException {


		
		List<Case> caseList = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			// with a keyword all the cases are fetched, filtered, and the page is cut from the filtered ones
			boolean byKeyword = queryHolder.getKeyword() != null && !queryHolder.getKeyword().equals("");
			// With a keyword the server is asked for page 1 with size Integer.MAX_VALUE, so one
			// request returns every case and the keyword filter below sees all of them; without
			// one the caller's page number and size go straight to the server.
			String finalUrl = aaServerUrl + CaseManagementConstants.getCaseListPagedUrl(caseId, byKeyword ? 1 : queryHolder.getPageNum(), byKeyword ? Integer.MAX_VALUE : queryHolder.getPageSize());
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType(MediaType.APPLICATION_JSON);
			contentType.setOutputContentType(MediaType.APPLICATION_JSON);
			Response clientResponse = RestServiceHandler.doGet(finalUrl, userId, RestServiceHandler.SERVER_TYPE.AA,contentType);
			String responseString = clientResponse.readEntity(String.class);
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>() {});
			// With no data the result has total 0, and its cases and record count are left as
			// CaseList creates them.
			if(aaRecords.getData() == null) {
				CaseList allCasesList = new CaseList();
				allCasesList.setTotalRecords(0);
				return allCasesList;
			}
			String caseListString = mapper.writeValueAsString(aaRecords.getData());
			// The data is a Jackson tree: a JSON object (ObjectNode) is read as one Case and
			// wrapped in a list, and anything else is read as a list of cases.
			if(aaRecords.getData().getClass().getSimpleName().equals("ObjectNode")) {
				Case caseRecord = mapper.readValue(caseListString, new TypeReference<Case>() {});
				caseList = new ArrayList<>();
				caseList.add(caseRecord);
			}else { 
				caseList = mapper.readValue(caseListString, new TypeReference<List<Case>>() {});
			}
			if(byKeyword) {
				List<Case> filteredCaseList = new ArrayList<Case>();
				for(Case c : caseList) {
					// The match is a case-sensitive substring test, and a case is kept if the
					// subject, the name or the id contains the keyword; null fields are skipped.
					if((c.getSubject() != null && c.getSubject().contains(queryHolder.getKeyword())) || (c.getName() != null && c.getName().contains(queryHolder.getKeyword())) || (c.getId() != null && c.getId().contains(queryHolder.getKeyword()))) {
						filteredCaseList.add(c);
					}

				}
				// The page is cut from the filtered list. Example: page 3, size 10 and 25 matches
				// give from = min(2 * 10, 25) = 20 and end = min(30, 25) = 25, so 5 cases. A page
				// number of 0 or less counts as page 1, and a start past the end is clamped to the
				// size, which gives an empty page.
				int from = Math.min(Math.max(queryHolder.getPageNum() - 1, 0) * queryHolder.getPageSize(), filteredCaseList.size());
				CaseList filteredPage = getCaseListAndCount(new ArrayList<Case>(filteredCaseList.subList(from, Math.min(from + queryHolder.getPageSize(), filteredCaseList.size()))), aaRecords);
				// The helper fills the totals from the server's counts, which describe the
				// unfiltered fetch, so they are overwritten here with the filtered total and the
				// size of this page.
				filteredPage.setTotalRecords(filteredCaseList.size());
				filteredPage.setRecordCount(filteredPage.getCases().size());
				return filteredPage;
			}else{ //Return all cases
				Collection<Case> allCases = new ArrayList<Case>();
				if(caseList != null) {
					allCases.addAll(caseList);
				}
				return getCaseListAndCount(allCases,aaRecords);  
			}	


		}catch(IOException e) {

			throw new SbpmException(e);
		}



	}  

	/**
	 * Builds the result from the given cases and the server's totalRecordCount and recordCount
	 * optional fields. Both fields are cast to Integer and unboxed, so this relies on both being
	 * present as integers.
	 */
	private CaseList getCaseListAndCount(Collection<Case> casesCollection, AgileAppsResponse aaRecords) {
		CaseList cl = new CaseList();
		cl.setCases(casesCollection);
		int totalCount = (Integer)aaRecords.getOptionalFields().get("totalRecordCount");
		cl.setTotalRecords(totalCount);
		int recordCount = (Integer)aaRecords.getOptionalFields().get("recordCount");
		cl.setRecordCount(recordCount);
		return cl;
	}

	@Override
	public InnerCaseFieldList caseBulkAction(String userId, String recordId, String action, String user, InnerCaseFieldList caseFieldList) throws SbpmException {

		RestContentType contentType = new RestContentType();
		contentType.setInputContentType(MediaType.APPLICATION_JSON);
		contentType.setOutputContentType(MediaType.APPLICATION_JSON);
		String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
		String resourceURL = aaServerUrl + CaseManagementConstants.getCaseBulkActionUrl(recordId, user, action);
		AgileAppsRequest request = new AgileAppsRequest();
		InnerCaseFieldList respInnerCaseField = new InnerCaseFieldList();
		List<InnerCaseField> caseFields = null;
		String caseRequest = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			SimpleModule simpleModule = new SimpleModule("SimpleModule", Version.unknownVersion());
			// Null fields are left out, and the module sends InnerCaseFieldList through
			// CustomBulkActionRequestSerializer, so the request's data is written in that
			// serializer's form.
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			simpleModule.addSerializer(InnerCaseFieldList.class, new CustomBulkActionRequestSerializer());
			mapper.registerModule(simpleModule);
			request.setData(caseFieldList);
			caseRequest = mapper.writeValueAsString(request);
			Response clientResponse = RestServiceHandler.doPost(resourceURL, userId, RestServiceHandler.SERVER_TYPE.AA, caseRequest, contentType);
			String responseString = clientResponse.readEntity(String.class);
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>() {});
			// A messageArray in the reply takes priority and becomes the field list. Otherwise a
			// single message becomes a one-item list. With neither, the returned list's case
			// columns are set to null.
			if(aaRecords.getOptionalFields().get("messageArray") != null) {
				String caseBulkListString = mapper.writeValueAsString(aaRecords.getOptionalFields().get("messageArray"));
				caseFields = mapper.readValue(caseBulkListString, new TypeReference<List<InnerCaseField>>() {});
			} else if(aaRecords.getMessage() != null) {
				String caseBulkListString = mapper.writeValueAsString(aaRecords.getMessage());
				InnerCaseField innerCaseField = mapper.readValue(caseBulkListString, new TypeReference<InnerCaseField>() {});
				caseFields = new ArrayList<>();
				caseFields.add(innerCaseField);
			} 
			respInnerCaseField.setCaseColumns(caseFields);
			return respInnerCaseField; 
		} catch (IOException e) {
			throw new SbpmException(e);
		}
	}


	@Override
	public CaseList listCasesPagedBySearchCriteria(String caseId,CaseSearchQueryHolder queryHolder, String userId) throws SbpmException {
		
		List<Case> caseList =null;
		String finalUrl = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			if(queryHolder.getCriteria() != null) {
				// The criterion always compares case_number using "contains". Once the URL is
				// built, every space and single quote in the whole URL is replaced with the
				// CaseManagementConstants encodings.
				String defaultCriteria = "case_number contains "+queryHolder.getCriteria();
				finalUrl = aaServerUrl + CaseManagementConstants.getCaseListPagedByCriteriaUrl(caseId,defaultCriteria, queryHolder.getPageNum(), queryHolder.getPageSize());
				finalUrl=finalUrl.replace(" ",CaseManagementConstants.CASE_URL_EMPTY_SPACE).replace("'",CaseManagementConstants.CASE_URL_QUOTE);
			}else {
				finalUrl = aaServerUrl + CaseManagementConstants.getCaseListPagedUrl(caseId, queryHolder.getPageNum(), queryHolder.getPageSize()); 
			}
			
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType(MediaType.APPLICATION_JSON);
			contentType.setOutputContentType(MediaType.APPLICATION_JSON);
			Response clientResponse = RestServiceHandler.doGet(finalUrl, userId, RestServiceHandler.SERVER_TYPE.AA, contentType);
			String responseString = clientResponse.readEntity(String.class);
			// Accepting a single value as an array lets a one-object data block read straight into
			// List<Case>, so no ObjectNode check is needed here. Empty strings are read as null
			// objects.
			mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
			mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>() {});
			if (aaRecords.getData() == null) {
				CaseList allCasesList = new CaseList();
				allCasesList.setTotalRecords(0);
				return allCasesList;
			}
			String caseListString = mapper.writeValueAsString(aaRecords.getData());
			caseList = new ArrayList<>();
			caseList = mapper.readValue(caseListString, new TypeReference<List<Case>>() {});


			Collection<Case> allCases = new ArrayList<Case>();
			if(caseList != null) {
				allCases.addAll(caseList);
			}
			// Counts come straight from the server's optional fields, because no local filtering
			// is done here.
			return getCaseListAndCount(allCases,aaRecords);  

		} catch (IOException e) {
			throw new SbpmException(e);
		}
	}
}
