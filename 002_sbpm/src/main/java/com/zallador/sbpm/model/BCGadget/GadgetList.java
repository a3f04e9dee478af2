/*
 * JAXB-bindable bundle of gadget entries with a version string and the user's display name; each
 * field starts null and the gadget list is stored by reference as passed.
 */
package com.zallador.sbpm.model.BCGadget;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class GadgetList {
	private String version;
	private List<GadgetInfo> gadgets;
	private String userDisplayName;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public List<GadgetInfo> getGadgets() {
		return gadgets;
	}

	public void setGadgets(List<GadgetInfo> gadgets) {
		this.gadgets = gadgets;
	}

	public String getUserDisplayName() {
		return userDisplayName;
	}

	public void setUserDisplayName(String userDisplayName) {
		this.userDisplayName = userDisplayName;
	}
}
