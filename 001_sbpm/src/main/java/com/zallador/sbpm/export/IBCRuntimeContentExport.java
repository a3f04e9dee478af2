/*
 * Declares an export operation that takes a portal context and string properties and returns a
 * string result.
 */
package com.zallador.sbpm.export;

import com.webmethods.portal.bizPolicy.IContext;

import java.util.Map;

public interface IBCRuntimeContentExport {

	public static final String APP_SPACE_XTYPE = "wm_xt_bc_dashboard";
	public static final String APP_SPACE_CONTAINER_ALIAS = "bc.dashboard.container";

	public String export(IContext p_Context, Map<String, String> p_PropertiesMap);

}
