/*
 * Holds one dashboard's data for JAXB XML binding: its ID, structure, title, info, internal flag,
 * display name, array of titles, types, user aliases and access permission. All state is plain
 * fields behind getters and setters. The one piece of logic is compareTo, which orders dashboards
 * by dashboardTitle so a collection of them can be sorted by title.
 */
package com.zallador.sbpm.model.BCDashboard;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class BCDashboard implements Comparable<BCDashboard> {
	public BCDashboardTitles[] getDashboardTitles() {
		return dashboardTitles;
	}

	public void setDashboardTitles(BCDashboardTitles[] dashboardTitles) {
		this.dashboardTitles = dashboardTitles;
	}

	private Integer dbID;

	private String structure;
	private String dashboardTitle;
	private String dashboardInfo;
	private Boolean isInternal;

	private BCDashboardTitles[] dashboardTitles;

	public String getDashboardDisplayName() {
		return dashboardDisplayName;
	}

	public void setDashboardDisplayName(String dashboardDisplayName) {
		this.dashboardDisplayName = dashboardDisplayName;
	}

	private String dashboardDisplayName;

	/**
	 * Starts as a new AccessPermission, so the getter returns a non-null object unless the setter
	 * is given null.
	 */
	private AccessPermission accessPermission = new AccessPermission();
	private List<String> userAlias;

	public List<String> getDashboardTypes() {
		return dashboardTypes;
	}

	public void setDashboardTypes(List<String> dashboardTypes) {
		this.dashboardTypes = dashboardTypes;
	}

	private List<String> dashboardTypes;

	public Integer getDbID() {
		return dbID;
	}

	public void setDbID(Integer dbID) {
		this.dbID = dbID;
	}

	public String getStructure() {
		return structure;
	}

	public void setStructure(String structure) {
		this.structure = structure;
	}

	public String getDashboardTitle() {
		return dashboardTitle;
	}

	public void setDashboardTitle(String title) {
		this.dashboardTitle = title;
	}

	public String getDashboardInfo() {
		return dashboardInfo;
	}

	public void setDashboardInfo(String info) {
		this.dashboardInfo = info;
	}

	public Boolean getIsInternal() {
		return isInternal;
	}

	public void setIsInternal(Boolean isInternal) {
		this.isInternal = isInternal;
	}

	public AccessPermission getAccessPermission() {
		return accessPermission;
	}

	public void setAccessPermission(AccessPermission acp) {
		this.accessPermission = acp;
	}

	public List<String> getUserAlias() {
		return userAlias;
	}

	public void setUserAlias(List<String> userAlias) {
		this.userAlias = userAlias;
	}

	@Override
	public int compareTo(BCDashboard oBcDashboard) {

		// Uses case-sensitive String.compareTo, so "Zeta" sorts before "alpha" because uppercase
		// code points are lower. Both dashboards must have a non-null title.
		return getDashboardTitle().compareTo(oBcDashboard.getDashboardTitle());

	}

}
