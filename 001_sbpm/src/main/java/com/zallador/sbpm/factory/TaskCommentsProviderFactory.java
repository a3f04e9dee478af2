/*
 * Chooses one of two comments providers from a source type string and hands out one shared
 * instance of each. Each instance sits in its own holder class, so it is built only when that
 * holder is first touched, and JVM class initialization makes the creation happen once.
 */
package com.zallador.sbpm.factory;

import com.zallador.sbpm.constants.CommentsSourceConstants;
import com.zallador.sbpm.providers.ITaskCommentsProvider;
import com.zallador.sbpm.providers.impl.ECPCommentsProvider;
import com.zallador.sbpm.providers.impl.TaskCommentsProvider;

public final class TaskCommentsProviderFactory {

	private TaskCommentsProviderFactory() {

	}

	private static class SingletonTCPHolder {

		private static final ITaskCommentsProvider INSTANCE = new TaskCommentsProvider();
	}

	private static class SingletonECPHolder {
		private static final ITaskCommentsProvider INSTANCE = new ECPCommentsProvider();
	}

	private static ITaskCommentsProvider getTaskEngineCommentsProvider() {
		return SingletonTCPHolder.INSTANCE;

	}

	private static ITaskCommentsProvider getEcpCommentsProvider() {
		return SingletonECPHolder.INSTANCE;

	}

	/**
	 * This will decide which provider instance to be returned based on the
	 * input provided
	 * 
	 * @param type , defaults to task engine
	 * @return the matching comments provider
	 */
	public static ITaskCommentsProvider getTaskCommentsProvider(String type) {

		// The constant comes first in the comparison, so a null type does not throw. Null and any
		// value that is not recognised both get the task engine provider.
		if (CommentsSourceConstants.TASKENGINE.getValue().equals(type)) {
			return getTaskEngineCommentsProvider();
		} else if (CommentsSourceConstants.ECP.getValue().equals(type)) {
			return getEcpCommentsProvider();
		} else {
			return getTaskEngineCommentsProvider();
		}

	}
}
