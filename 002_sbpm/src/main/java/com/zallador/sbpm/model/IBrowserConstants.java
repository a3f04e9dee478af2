package com.zallador.sbpm.model;

/**  
 * This interface holds several texts which are necessary to identify browser.
 */
public interface IBrowserConstants
{
	/* IE 11 : Header */
	public static final String IE11_HEADER = "MSIE";
	public static final String USER_AGENT = "User-Agent";
	public static final String IE11_HEADER_NO_CACHE_CONTROL = "no-cache, no-store, must-revalidate";
}
