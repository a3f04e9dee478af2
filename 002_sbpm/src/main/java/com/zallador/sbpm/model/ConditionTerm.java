package com.zallador.sbpm.model;

/**
 * A term of a schedule rule action: a field (task property expression) and the value to set.
 */
public class ConditionTerm {
	private String fieldName;
	private String value;

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
