/*
 * Comment categories, each carrying the lowercase string that JAXB writes as its XML value and
 * getValue returns, e.g. CASE_TASK maps to "casetask".
 */
package com.zallador.sbpm.model.activitystream;

import javax.xml.bind.annotation.XmlEnumValue;

public enum CommentsCategory {

	@XmlEnumValue("task") task("task"), @XmlEnumValue("case") CASE("case"), @XmlEnumValue("casetask") CASE_TASK("casetask"), @XmlEnumValue("process") process(
			"process"), @XmlEnumValue("all") all("all");

	private final String value;

	CommentsCategory(String newValue) {
		value = newValue;
	}

	public String getValue() {
		return value;
	}
}
