package com.zallador.sbpm.constants;

/**
 * Sources of task comments, and the name of the preference
 * (in the 'sbpmPreferences' portlet) that selects one of them.
 */
public enum CommentsSourceConstants {

	TASKENGINE					("TASKENGINE"),
	ECP							("ECP"),
	COMMENTS_SOURCE_PREFERENCE	("commentsSource");

	private String value;

	private CommentsSourceConstants(String value){
		this.value = value;
	}

	public String getValue(){
		return this.value;
	}

}
