/*
 * Chooses a user's task comments provider by reading that user's comments-source preference from
 * the "sbpmPreferences" set and passing it to a factory.
 */
package com.zallador.sbpm.providers.impl;

import com.zallador.sbpm.constants.CommentsSourceConstants;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.factory.TaskCommentsProviderFactory;
import com.zallador.sbpm.providers.ICommentsProvider;
import com.zallador.sbpm.providers.ITaskCommentsProvider;

public class CommentsProvider implements ICommentsProvider {

	public ITaskCommentsProvider getTaskCommentsProvider(String user)
			throws SbpmException {
		
		// The preference comes back untyped, so a stored value that is not a String fails here
		// with a ClassCastException.
		String commentsSourcePreferenceValue =  (String) ProviderHelper.getUserPreference(
				CommentsSourceConstants.COMMENTS_SOURCE_PREFERENCE.getValue(), user,
				"sbpmPreferences");

		// return factory based on user comments source preference value
		return TaskCommentsProviderFactory
				.getTaskCommentsProvider(commentsSourcePreferenceValue);

	
	}

}
