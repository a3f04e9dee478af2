package com.zallador.sbpm.constants;

/**
 * Names of the Twitter OAuth preferences in the 'sbpmPreferences' portlet.
 */
public enum TwitterSettingsConstants {

	TWITTERCONSUMERKEY			("twitterConsumerKey"),
	TWITTERCONSUMERSECRET		("twitterConsumerSecret"),
	TWITTERACCESSTOKEN			("twitterAccessToken"),
	TWITTERACCESSTOKENSECRET	("twitterAccessTokenSecret");

	private String value;

	private TwitterSettingsConstants(String value){
		this.value = value;
	}

	public String getValue(){
		return this.value;
	}

}
