/*
 * Three administrator saved searches, each carrying a string key, returned by getAlias, that the
 * constructor parameter calls an i18n value.
 */
package com.zallador.sbpm.util;

public enum AdministratorSearches {

	ALL_TASKS("saved.search.all.tasks"),
	ALL_CRITICAL_TASKS("saved.search.critical.tasks"),
	ALL_TASKS_THIS_WEEK("saved.search.tasks.this.week")
	;
	
	private String alias;
	
	AdministratorSearches(String i18nValue)
	{
		alias = i18nValue;
	}

	public String getAlias() {
		return alias;
	}
	
	
	
}
