/*
 * Registers a task type with the ECP server by POSTing a hand-built JSON body through
 * RestServiceHandler as the given user. It reports success only when the reply status is exactly
 * 200; any other status, 201 included, yields false.
 */
package com.zallador.sbpm.util;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.providers.impl.ECPConstant;
import com.zallador.sbpm.providers.impl.ECPLinksProvider;
import com.zallador.sbpm.providers.impl.RestContentType;
import com.zallador.sbpm.providers.impl.RestServiceHandler;

import javax.ws.rs.core.Response;

@edu.umd.cs.findbugs.annotations.SuppressWarnings("IICU_INCORRECT_INTERNAL_CLASS_USE")
public class ECP_BC_syncUp_util {

	public static boolean createTaskType(String taskTypeID, String taskTypeName, String userId) throws SbpmException {
						
		// jsonEscape stops a quote in the ID or name from ending the JSON string early. A null ID
		// or name becomes the text null between the quotes, because string concatenation renders
		// null that way.
		String data = "{\"uniqueKey\": \""+ jsonEscape(taskTypeID) +"\" ,\"name\": \""+jsonEscape(taskTypeName)+"\"}";
		String path = ECPLinksProvider.createTaskTypeURL() ;
				
		RestContentType contentType = new RestContentType();
		contentType.setInputContentType(ECPConstant.JSON_TYPE.getValue());
		contentType.setOutputContentType(ECPConstant.ECP_EXTERNALITEM_TYPE.getValue());
		
		Response clientResponse =  RestServiceHandler.doPost(path,userId,RestServiceHandler.SERVER_TYPE.ECP,data, contentType, null);
		if(clientResponse.getStatus() == 200)
		{
			return true;
		}
		else
			return false;
		
	}

	// Escapes backslashes and quotes so the value stays inside its JSON string.
	private static String jsonEscape(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}
	
}
