/*
 * Returns comments for a process model and user, with the number of container instances and the
 * number of comments per instance passed as ints.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.activitystream.CommentsContainerList;

public interface IProcessActivityStreamProvider {
	
	CommentsContainerList getCommentsByProcessType(String processModelId,String userId, int numOfContainerInstances, int numOfCommentPerInstance) throws SbpmException;
	
}
