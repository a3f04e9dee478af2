/*
 * Fixed catalogue of access privileges, each pairing the key used in the JSON that the privileges
 * provider returns with the alias that TaskUtil.hasAccess checks for the user. The provider
 * iterates values() and makes one entry per constant, so adding a constant adds a key to that
 * output with no other change.
 */
package com.zallador.sbpm.util;

public enum AccessPrivilege {
	
	TASK_LIST_MANAGEMENT("tlmViewPrivilege","webm.apps.workflow.monitor"),
	MY_INBOX("inboxViewPrivilege","webm.apps.workflow.inbox"),
	TASK_ENGINE_ADMINSTRATOR("taskEngineAdminPrivilege","webm.apps.config.ws.mgmt.task.engine"),
	BUSINESS_PROCESSES_ACCESS("businessProcessesAccessPrivilege","webm.apps.config.process.admin"),
	PROCESSES_INSTANCES_ACCESS("processInstancesAccessPrivilege","webm.apps.mon.biz.process.instance.list"),
	GROUP_TASK_TEMPLATE_CREATE("createGroupTaskTemplatePrivilege","group.task.template.create"),
	GROUP_TASK_TEMPLATE_READ("readPublicGroupTaskTemplatePrivilege","group.task.template.read"),
	GROUP_TASK_CREATE("createGroupTaskPrivilege", "group.task.create"),
	GROUP_TASK_VIEW_IN_DETAILS("canViewGroupTaskInDetails", "group.task.details.view"),
	CUSTOMIZATION("canCustomizeBusinessConsole", "bc.customize"),
	ANALYTICS_DASHBOARD("canViewAnalyticsDashboard", "bc.general.priv.analytics"),
	PROCESSES_DASHBOARD("canViewProcessDashboard", "bc.general.priv.processes"),
	WHN("canViewWHN", "bc.general.priv.whn"),
	INSTANTTASK("canViewInstantTask", "bc.general.priv.instanttask"),
	VIEW_TASK_SUMMARY_TAB("canViewTaskSummaryTab", "bc.task.priv.summarytab"),
	TASK_INBOX("canViewTaskInbox", "bc.task.priv.inboxmenu"),
	INBOX_SAVED_SEARCH_FILTER("canViewInboxSavedSearchFilter", "bc.task.priv.inboxsavedsearchfilter"),
	TASK_LIST_ACTIONS("canViewTaskListActions", "bc.task.priv.lm.actions"),
	TASK_DETAIL_ACTIONS("canViewTaskDetailActions", "bc.task.priv.details.actions"),
	TASK_DETAIL_PRIORITY("canViewTaskDetailPriority", "bc.task.priv.details.priority"),
	VIEW_PROCESS_SUMMARY_TAB("canViewProcessSummaryTab", "bc.process.priv.summarytab"),
	PROCESS_LIST_ACTIONS("canViewProcessListActions", "bc.process.priv.lm.actions"),
	PROCESS_DETAIL_ACTIONS("canViewProcessDetailActions", "bc.process.priv.details.actions"),
	VIEW_CASE_SUMMARY_TAB("canViewCaseSummaryTab", "bc.case.priv.summarytab"),
	CASE_LIST_ACTIONS("canViewCaseListActions", "bc.case.priv.lm.actions"),
	CASE_DETAIL_ACTIONS("canViewCaseDetailActions", "bc.case.priv.details.actions"),
	/**
	 * The semicolon after the last constant ends the list, so new constants go before it,
	 * separated by commas.
	 */
	DASHBOARD("canViewDashboards", "bc.dashboard.priv.dashboardmenu")
	;
	
	
	/**
	 * Output key. It must be unique across constants, since a repeated name would overwrite the
	 * earlier entry in the provider's map.
	 */
	private String privilegeName;
	/**
	 * Alias passed to TaskUtil.hasAccess. Two constants may share one without clashing, because
	 * only the name is used as a key.
	 */
	private String alias;
	
	private AccessPrivilege(String privilegeName,String alias)
	{
		this.privilegeName = privilegeName;
		this.alias = alias;
	}
	
	public String getPrivilegeName()
	{
		return this.privilegeName;
	}
	
	public String getAlias()
	{
		return this.alias;
	}
	
}
