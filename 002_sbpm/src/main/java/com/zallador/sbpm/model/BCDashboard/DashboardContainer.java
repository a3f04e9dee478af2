/*
 * JAXB-bindable root that holds dashboard groups plus one access permission. Groups added through
 * add are kept sorted by name, while setDashboardGroupList installs a collection exactly as given.
 */
package com.zallador.sbpm.model.BCDashboard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DashboardContainer {
	private Collection<DashboardGroup> dashboardGroupList;
	private AccessPermission accessPermission = new AccessPermission();

	public DashboardContainer() {

		dashboardGroupList = new ArrayList<DashboardGroup>();
	}

	public Collection<DashboardGroup> getDashboardGroupList() {
		return dashboardGroupList;
	}

	public void setDashboardGroupList(Collection<DashboardGroup> list) {
		this.dashboardGroupList = list;
	}

	public AccessPermission getAccessPermission() {
		return accessPermission;
	}

	public void setAccessPermission(AccessPermission acp) {
		accessPermission = acp;
	}

	public void add(DashboardGroup oDashboardGroup) {

		dashboardGroupList.add(oDashboardGroup);
		// The cast requires an ArrayList, so a different Collection passed to the setter makes
		// this throw ClassCastException; ordering comes from DashboardGroup.compareTo, by group
		// name.
		Collections.sort((ArrayList<DashboardGroup>) dashboardGroupList);

	}

}
