package com.zallador.sbpm.constants;

/**
 * Names of the HTTP proxy preferences in the 'sbpmPreferences' portlet.
 */
public enum ProxySettingsConstants {

	HTTPPROXYHOST			("httpProxyHost"),
	HTTPPROXYPORT			("httpProxyPort"),
	HTTPPROXYUSER			("httpProxyUser"),
	HTTPPROXYPASSWORD		("httpProxyPassword");

	private String value;

	private ProxySettingsConstants(String value){
		this.value = value;
	}

	public String getValue(){
		return this.value;
	}

}
