package com.zallador.sbpm.resources;

import java.util.Locale;

/**
 * This Class defines the Resource bundles and the locales that we use in this application.
 *
 * There is a default (not-locale specific) Resource Bundle that has strings in English for the respective error codes.
 * These are used when no match is found in the specific locale resource bundle.
 */
public enum ResourceBundles {
	/**
	 * MESSAGES and ERRORS both carry en_US, so a lookup by locale alone cannot tell them apart;
	 * pick the constant directly.
	 */
	MESSAGES("messages", new Locale("en", "US")),
	MESSAGES_JA_JP("messages_ja_JP" , new Locale("ja", "JP")),
	MESSAGES_AR_IQ("messages_ar_IQ" , new Locale("ar", "IQ")),
	MESSAGES_AR("messages_ar" , new Locale("ar")),
	MESSAGES_DE("messages_de" , new Locale("de")),
	MESSAGES_ES("messages_es" , new Locale("es")),
	MESSAGES_FR("messages_fr" , new Locale("fr")),
	MESSAGES_JA("messages_ja" , new Locale("ja")),
	MESSAGES_RU("messages_ru" , new Locale("ru")),
	MESSAGES_TR("messages_tr" , new Locale("tr")),
	MESSAGES_ZH("messages_zh" , new Locale("zh")),
	MESSAGES_PL("messages_pl" , new Locale("pl")),
	MESSAGES_PT_BR("messages_pt_BR" , new Locale("pt", "BR")),
	ERRORS("errors", new Locale("en", "US"));
	private String bundleName;
	private Locale locale;
	ResourceBundles(String bundleName, Locale locale) {
		this.bundleName = bundleName;
		this.locale = locale;
	} 
	public String getBundleName() {
		return bundleName;
	}
	public Locale getLocale() {
		return locale;
	}
	/**
	 * Returns the bundle name, so concatenation yields "messages_ja_JP" rather than
	 * "MESSAGES_JA_JP".
	 */
	public String toString() {
		return bundleName;
	}
}
