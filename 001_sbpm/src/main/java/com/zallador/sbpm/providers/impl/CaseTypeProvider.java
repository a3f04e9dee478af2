/*
 * Fetches the case types visible to a user from the case management server's REST endpoint and
 * turns the JSON reply into CaseType objects. A GET with JSON content types goes through
 * RestServiceHandler, the body is read as a string and parsed into AgileAppsResponse, and its data
 * field is re-serialized and bound again as one or many CaseType values.
 */
package com.zallador.sbpm.providers.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.CaseType;
import com.zallador.sbpm.model.cases.AgileAppsResponse;
import com.zallador.sbpm.providers.ICaseTypeProvider;
import com.zallador.sbpm.providers.impl.RestServiceHandler.SERVER_TYPE;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.Response;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public class CaseTypeProvider implements ICaseTypeProvider{

	public List<CaseType> getAllCaseTypes(String userId) throws SbpmException{
		List<CaseType> caseTypeList = null;
		try{
			RestContentType contentType = new RestContentType();
			contentType.setInputContentType("application/json");
			contentType.setOutputContentType("application/json");
			String aaServerUrl = ProviderHelper.getCaseManagementServerUrl();
            String resourceUrl = aaServerUrl+"/networking/rest/application/casetypes";
			Response clientResponse = RestServiceHandler.doGet(resourceUrl, userId, SERVER_TYPE.AA, contentType);
			String responseString = clientResponse.readEntity(String.class);
			
			ObjectMapper mapper = new ObjectMapper();
			AgileAppsResponse response = mapper.readValue(responseString, new TypeReference<AgileAppsResponse>(){});
			// Writing data back to JSON lets Jackson bind the untyped value to CaseType in a
			// second pass.
			String caseTypeListString  = mapper.writeValueAsString(response.getData());
			// A single JSON object as data becomes a one-element list; anything else is read as an
			// array.
			if (response.getData().getClass().getSimpleName().equals("ObjectNode")) {
				CaseType caseType = mapper.readValue(caseTypeListString, new TypeReference<CaseType>(){});
				caseTypeList = new ArrayList<CaseType>();
				caseTypeList.add(caseType);
			}else{
				caseTypeList = mapper.readValue(caseTypeListString, new TypeReference<List<CaseType>>(){});
			}
			return caseTypeList;
		}catch(IOException e){
			throw new SbpmException(e);
		}
		
	}//end of getAllCaseTypes()
	
	
}//end of CaseTypeProvider class
