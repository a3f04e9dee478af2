/*
 * Returns a user's landing page as a String, given preferences and dashboard providers supplied by
 * the caller.
 */
package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.SbpmException;

public interface ILandingPageProvider {
	String getLandingPage(String userId, IUserPreferencesProvider preferencesProvider, IBCDashboardProvider dashboardProvider) throws SbpmException;
}
