/*
 * Holds the string constants for an ECP REST client, namely property keys, their literal defaults,
 * an auth path and media types, each read through getValue.
 */
package com.zallador.sbpm.providers.impl;

public enum ECPConstant {
	
	/**
	 * The entries without the _DEFAULT suffix hold property keys, while the _DEFAULT entries hold
	 * literal values.
	 */
	ECP_URL							("business.console.ecp.url"),
	ECP_URL_DEFAULT					("http://localhost:18301"),
	ECP_REST_PATH					("business.console.ecp.rest.path"),
	ECP_REST_PATH_DEFAULT			("/collaboration/rest"),
	ECP_AUTH_PATH					("index"),
	ECP_EXTERNALITEM_TYPE			("application/vnd.zallador.ecp.external-item-v1.0+json"),
	ECP_TAGASSIGNMENTS_TYPE			("application/vnd.zallador.ecp.tag-assignment-v1.0+json"),
	ECP_GROUP_TYPE					("application/vnd.zallador.ecp.group-v1.0+json"),
	ECP_ACTIVITY_TYPE				("application/vnd.zallador.ecp.activity-v1.0+json"),
	JSON_TYPE						("application/json");
	
	private String value;
	
	private ECPConstant(String value){
		this.value = value;
	}
	
	public String getValue(){
		return this.value;
	}
	
}
