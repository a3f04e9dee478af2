package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.activitystream.CommentsContainerList;

public interface IProcessActivityStreamProvider {
	
	CommentsContainerList getCommentsByProcessType(String userId,String processModelId, int startIndex, int count) throws SbpmException;
	
}
