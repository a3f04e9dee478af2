/*
 * Hands out the ITaskCommentsProvider to use for a given user id.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;

public interface ICommentsProvider
{
	ITaskCommentsProvider getTaskCommentsProvider(String userId) throws SbpmException;
}
