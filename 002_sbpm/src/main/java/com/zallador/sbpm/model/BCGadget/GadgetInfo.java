package com.zallador.sbpm.model.BCGadget;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A gadget: its name or module id, and the URL of its definition.
 */
@XmlRootElement
public class GadgetInfo {
	private String gadgetName;
	private String moduleId;
	private String url;

	public String getGadgetName() {
		return gadgetName;
	}

	public void setGadgetName(String gadgetName) {
		this.gadgetName = gadgetName;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
