/*
 * Four independent boolean flags in a JAXB-bindable bean. None implies another, so a caller must
 * set canView itself even when canEdit is true.
 */
package com.zallador.sbpm.model.BCDashboard;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * What the current user may do with a dashboard item: create, view, edit, delete.
 */
@XmlRootElement
public class AccessPermission {
	/**
	 * All four flags start false, so a fresh instance grants nothing until a setter is called.
	 */
	private boolean canCreate;
	private boolean canView;
	private boolean canEdit;
	private boolean canDelete;

	public boolean isCanCreate() {
		return canCreate;
	}

	public void setCanCreate(boolean canCreate) {
		this.canCreate = canCreate;
	}

	public boolean isCanView() {
		return canView;
	}

	public void setCanView(boolean canView) {
		this.canView = canView;
	}

	public boolean isCanEdit() {
		return canEdit;
	}

	public void setCanEdit(boolean canEdit) {
		this.canEdit = canEdit;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

}
