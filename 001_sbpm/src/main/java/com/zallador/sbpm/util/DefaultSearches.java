/*
 * Lists the default saved searches, each fixed at construction with an alias string and a
 * user-required flag that are only read back through getters.
 */
package com.zallador.sbpm.util;

public enum DefaultSearches {

	MY_TASKS("saved.search.all.my.tasks", true),
	MY_ACCEPTED_TASKS("saved.search.my.accepted.tasks", true),
	MY_CRITICAL_TASKS("saved.search.my.critical.tasks", true),
	NEW_TASKS_THIS_WEEK("saved.search.new.tasks.this.week", true),
	TASKS_EXPIRING_TODAY("saved.search.tasks.expire.today", true)
	;
	
	private String alias;
	/**
	 * True for every constant declared here.
	 */
	private boolean userRequired;
	
	DefaultSearches(String alias, boolean userRequired)
	{
		this.alias = alias;
		this.userRequired = userRequired;
	}

	public String getAlias() {
		return alias;
	}

	public boolean isUserRequired() {
		return userRequired;
	}
	
	
	
}
