/*
 * Reads and manages saved searches (case views) on the case management server over REST.
 * getCaseViewRecords fetches one page of a view's records and passes along the view's selected
 * columns. getSavedSearchesList lists the views of a case type. getSavedSearchCriteria loads one
 * view's criteria, adds display labels from the CaseManagementConstants lookup maps, and trims the
 * available field metadata to supported types. deleteCaseSavedSearch and createCaseView send a
 * DELETE or a POST and return nothing. Every reply goes through the AgileAppsResponse envelope,
 * whose data is written back to text and read again as the typed model, and IOException is
 * rethrown as SbpmException.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.Case;
import com.zallador.sbpm.model.CaseList;
import com.zallador.sbpm.model.CaseSavedSearch;
import com.zallador.sbpm.model.CaseSavedSearchCriteria;
import com.zallador.sbpm.model.CaseSavedSearchList;
import com.zallador.sbpm.model.CaseSearchQueryHolder;
import com.zallador.sbpm.model.InnerCaseField;
import com.zallador.sbpm.model.cases.AgileAppsRequest;
import com.zallador.sbpm.model.cases.AgileAppsResponse;
import com.zallador.sbpm.providers.ICaseSavedSearchProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public class CaseSavedSearchProvider implements ICaseSavedSearchProvider {

	@Override
	public CaseList getCaseViewRecords(String viewId,String userId,CaseSearchQueryHolder queryHolder) throws SbpmException {

		RestContentType contentType = new RestContentType();
		contentType.setInputContentType(MediaType.APPLICATION_JSON);
		contentType.setOutputContentType(MediaType.APPLICATION_JSON);
		String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
		// Callers count pages from 1 and the view endpoint counts from 0, so the number drops by
		// one: 1 becomes 0 and 3 becomes 2, while 0 and negatives are left unchanged. Note that
		// the size comes before the page number in the URL helper's arguments.
		int pageNumber = queryHolder.getPageNum();
		if(pageNumber > 0) {
			pageNumber--;
		}
		String finalUrl = aaServerUrl + CaseManagementConstants.getRecordsForaCaseView(viewId, queryHolder.getPageSize(), pageNumber);
		// The request and body read happen outside the try, so only JSON mapping failures are
		// wrapped as SbpmException here.
		Response clientResponse = RestServiceHandler.doGet(finalUrl, userId, RestServiceHandler.SERVER_TYPE.AA,contentType);
		String responseString = clientResponse.readEntity(String.class);
		try {
			ObjectMapper mapper = new ObjectMapper();
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>() {});

			if(aaRecords.getData() != null) {
				String caseListString = mapper.writeValueAsString(aaRecords.getData());
				// A JSON object means a single record, so it is read as one Case and wrapped in a
				// list, and any other data shape is read as a list.
				if(aaRecords.getData().getClass().getSimpleName().equals("ObjectNode")) {
					Case caseRecord = mapper.readValue(caseListString, new TypeReference<Case>() {});
					Collection<Case> caseList = new ArrayList<>();
					caseList.add(caseRecord);
					return getCaseListAndCount(caseList, aaRecords);

				}else { 
					Collection<Case> caseList = mapper.readValue(caseListString, new TypeReference<List<Case>>() {});
					return getCaseListAndCount(caseList,aaRecords);
				}
			}else{ 
				CaseList allCasesList = new CaseList();
				allCasesList.setTotalRecords(0);
				return allCasesList;
			}

		}catch(IOException e) {
			throw new SbpmException(e);
		}

	}

	/**
	 * Unlike the list provider's helper, the counts are set only when both recordCount and
	 * totalRecordCount are present; otherwise they keep CaseList's defaults. The view's
	 * selectedColumns value is copied as it is into an additional property of the same name.
	 */
	private CaseList getCaseListAndCount(Collection<Case> casesCollection, AgileAppsResponse aaRecords) {
		CaseList cl = new CaseList();
		cl.setCases(casesCollection);
		if(aaRecords.getOptionalFields().get("recordCount") != null && aaRecords.getOptionalFields().get("totalRecordCount") != null) {
			int recordCount = (Integer)aaRecords.getOptionalFields().get("recordCount");
			cl.setRecordCount(recordCount);
			int totalRecordCount = (Integer)aaRecords.getOptionalFields().get("totalRecordCount");
			cl.setTotalRecords(totalRecordCount);
		}
		if(aaRecords.getOptionalFields().get("selectedColumns") != null) {
			cl.setAdditionalProperty("selectedColumns", aaRecords.getOptionalFields().get("selectedColumns"));
		}
		return cl;
	}

	@Override
	public CaseSavedSearchList getSavedSearchesList(String caseTypeId, String userId) throws SbpmException {

		List<CaseSavedSearch> caseSavedSearches = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			String finalUrl = aaServerUrl + CaseManagementConstants.getCaseSavedSearchesUrl(caseTypeId);
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType(MediaType.APPLICATION_JSON);
			contentType.setOutputContentType(MediaType.APPLICATION_JSON);
			Response clientResponse = RestServiceHandler.doGet(finalUrl, userId, RestServiceHandler.SERVER_TYPE.AA, contentType);
			String responseString = clientResponse.readEntity(String.class);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>() {});
			// When the reply has no data, the list stays null, and the result then carries a null
			// list and a record count of 0.
			if(aaRecords.getData() != null) {
				String caseViewsResponseString = mapper.writeValueAsString(aaRecords.getData());
				if(aaRecords.getData().getClass().getSimpleName().equals("ObjectNode")) {
					CaseSavedSearch caseSavedSearch = mapper.readValue(caseViewsResponseString, new TypeReference<CaseSavedSearch>() {});

					caseSavedSearches = new ArrayList<>();
					caseSavedSearches.add(caseSavedSearch);
				}else {
					caseSavedSearches = mapper.readValue(caseViewsResponseString, new TypeReference<List<CaseSavedSearch>>() {});
				}
			}
			return getCaseSavedSearchListAndCount(caseSavedSearches,aaRecords);
		}catch (IOException e) {
			throw new SbpmException(e);
		}
	}

	/**
	 * The record count is the size of the parsed list, not a server-supplied count, so a single
	 * object gives 1 and no data gives 0.
	 */
	private CaseSavedSearchList getCaseSavedSearchListAndCount(List<CaseSavedSearch> caseSavedSearches, AgileAppsResponse aaRecords) {
		CaseSavedSearchList savedSearchList = new CaseSavedSearchList();
		savedSearchList.setCaseSavedSearches(caseSavedSearches);
		if(caseSavedSearches != null) {
			int recordCount = caseSavedSearches.size();
			savedSearchList.setRecordCount(recordCount);
		}else {
			savedSearchList.setRecordCount(0);
		}
		return savedSearchList;
	}

	@Override
	public void deleteCaseSavedSearch(String viewId, String layoutId, String caseTypeId, String userId) throws SbpmException {

		RestContentType contentType = new RestContentType();
		contentType.setInputContentType(MediaType.APPLICATION_JSON);
		contentType.setOutputContentType(MediaType.APPLICATION_JSON);
		String resourceURL = ProviderHelper.getCaseManagementServerUrl() + CaseManagementConstants.getDeleteCaseViewUrl(viewId, layoutId, caseTypeId);
		// The request sends no body and the response is not read, so this method reports nothing
		// about the outcome itself.
		RestServiceHandler.doDelete(resourceURL, userId, RestServiceHandler.SERVER_TYPE.AA, null, contentType);
	}

	@Override
	public CaseSavedSearchCriteria getSavedSearchCriteria(String savedSearchId, String caseTypeId, String userId) throws SbpmException {
		try {
			ObjectMapper mapper = new ObjectMapper();
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType(MediaType.APPLICATION_JSON);
			contentType.setOutputContentType(MediaType.APPLICATION_JSON);
			// This empty criteria object is what is returned when the reply has no data.
			CaseSavedSearchCriteria savedSearchCriteria = new CaseSavedSearchCriteria();

			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
			String finalUrl = aaServerUrl+CaseManagementConstants.getCaseSavedSearchCriteriaUrl(savedSearchId, caseTypeId);
			Response clientResponse = RestServiceHandler.doGet(finalUrl, userId, RestServiceHandler.SERVER_TYPE.AA, contentType);			
			String responseString = clientResponse.readEntity(String.class);
			mapper.configure(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true);
			mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
			mapper.configure(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT, true);
			AgileAppsResponse aaRecords = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>() {});
			if (aaRecords.getData() != null) {
				String savedSearchCriteriaResponseString = mapper.writeValueAsString(aaRecords.getData());
				savedSearchCriteria = mapper.readValue(savedSearchCriteriaResponseString, new TypeReference<CaseSavedSearchCriteria>() {});
				// The stored ownership code is looked up in the display-value map, and the label
				// is set only when the map has an entry.
				String recordOwnershipDisplayValue = CaseManagementConstants.caseFieldsDisplayValues.get(savedSearchCriteria.getRecordOwnership());
				if (recordOwnershipDisplayValue != null) {
					savedSearchCriteria.setRecordOwnerShipDisplayValue(recordOwnershipDisplayValue);
				}
				// The data is a JsonNode, so the cast lets the code walk availableFieldsMeta then
				// availableFieldMeta. Both levels must exist, or no field metadata is attached and
				// the date criteria labels are not filled.
				JsonNode jsonNode = (JsonNode) aaRecords.getData();
				if(jsonNode.get("availableFieldsMeta") != null) {
					JsonNode parentJsonNode = jsonNode.get("availableFieldsMeta");
					if (parentJsonNode.get("availableFieldMeta") != null) {
						parentJsonNode = parentJsonNode.get("availableFieldMeta");
						String fieldsDataString = mapper.writeValueAsString(parentJsonNode);
						List<InnerCaseField> allFieldsList = mapper.readValue(fieldsDataString, new TypeReference<List<InnerCaseField>>() {});
						// To get the list of supported fields for criteria search
						getAvailableFieldsList(allFieldsList);
						// Date criteria labels are filled only on this path, after the field list
						// has been trimmed.
						getFieldDisplayValue(savedSearchCriteria);
						savedSearchCriteria.setAvailableFieldMetaData(allFieldsList);
					}
				}

			}
			return savedSearchCriteria;
		} catch (IOException ioe) {
			throw new SbpmException(ioe);
		}
	}

	// To get the list of supported fields for criteria search
	private void getAvailableFieldsList(List<InnerCaseField> allFieldsList) {
		// Removes every field whose type is listed in unsupportedCaseFieldTypes, in place through
		// the iterator so that removing during the loop is allowed. The caller then stores this
		// same trimmed list on the criteria.
		if(allFieldsList != null) {
			Iterator<InnerCaseField> listIterator = allFieldsList.iterator();
			while(listIterator.hasNext()) {
				InnerCaseField field = listIterator.next();
				if(CaseManagementConstants.unsupportedCaseFieldTypes.contains(field.getType())) {
					listIterator.remove();
				}
			}
		}
	}

	/**
	 * Each date criterion's display value is set to the map entry for its criteria function. A
	 * function with no entry sets the value to null, replacing whatever was there.
	 */
	private void getFieldDisplayValue(CaseSavedSearchCriteria savedSearchCriteria) {
		if (savedSearchCriteria.getDateCriteria() != null) {
			List<InnerCaseField> dateCriteria = savedSearchCriteria.getDateCriteria();
			if (dateCriteria != null) {
				Iterator<InnerCaseField> criteriaIterator = dateCriteria.iterator();
				while (criteriaIterator.hasNext()) {
					InnerCaseField field = criteriaIterator.next();
					field.setDisplayValue(CaseManagementConstants.caseFieldsDisplayValues.get(field.getCriteriaFunction()));
				}
			}
		}
	}

	@Override
	public void createCaseView(String viewId, String caseTypeId, String userId,
			CaseSavedSearch caseViewCriteria) throws SbpmException {
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType(MediaType.APPLICATION_JSON);
		contentType.setOutputContentType(MediaType.APPLICATION_JSON);
		ObjectMapper mapper;
		try {
			mapper = new ObjectMapper();
			String caseViewRequest = "";
			// The view criteria go into the envelope's data field, and the default mapper writes
			// null fields too, unlike the bulk action request.
			AgileAppsRequest request = new AgileAppsRequest();
			request.setData(caseViewCriteria);
			caseViewRequest = mapper.writeValueAsString(request);
			String resourceURL = ProviderHelper.getCaseManagementServerUrl() + CaseManagementConstants.getCreateCaseViewUrl(viewId, caseTypeId);
			// The POST response is not read, so a successful return only means no exception was
			// raised.
			RestServiceHandler.doPost(resourceURL, userId, RestServiceHandler.SERVER_TYPE.AA, caseViewRequest, contentType);
		} catch (IOException e) {
			throw new SbpmException(e); 
		}
	}

}
