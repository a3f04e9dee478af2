/*
 * JAXB-bindable named group of dashboards with a database id and an access permission. Each add
 * re-sorts the dashboards using BCDashboard's own ordering, and groups compare by name so a
 * container can keep them sorted.
 */
package com.zallador.sbpm.model.BCDashboard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DashboardGroup implements Comparable<DashboardGroup> {
	private String groupName;
	private Integer dbID;
	private AccessPermission accessPermission = new AccessPermission();

	private Collection<BCDashboard> dashboardList = new ArrayList<BCDashboard>();

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String name) {
		this.groupName = name;
	}

	public Integer getDbID() {
		return dbID;
	}

	public void setDbID(Integer dbID) {
		this.dbID = dbID;
	}

	public AccessPermission getAccessPermission() {
		return accessPermission;
	}

	public void setAccessPermission(AccessPermission acp) {
		this.accessPermission = acp;
	}

	public Collection<BCDashboard> getDashboardList() {
		return dashboardList;
	}

	public void setDashboardList(Collection<BCDashboard> dashboardList) {
		this.dashboardList = dashboardList;
	}

	public void add(BCDashboard oBCDashboard) {

		dashboardList.add(oBCDashboard);
		// Like the container, this needs an ArrayList; a different Collection installed through
		// setDashboardList fails this cast.
		Collections.sort((ArrayList<BCDashboard>) dashboardList);

	}

	/*
	 * Based on Group Name
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(DashboardGroup oDashbaordGroup) {

		// Throws NullPointerException when this group's name is null; String order compares char
		// values, so "Beta" sorts before "alpha".
		return getGroupName().compareTo(oDashbaordGroup.getGroupName());

	}

}
