/*
 * Pairs a language with a title as a JAXB-bindable bean. Neither value is checked, so a list of
 * them may hold duplicates or nulls.
 */
package com.zallador.sbpm.model.BCDashboard;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The title of a dashboard in one language.
 */
@XmlRootElement
public class BCDashboardTitles {
	private String language;
	private String title;

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
