package com.zallador.sbpm.providers;

import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.model.BCDashboard.BCDashboard;
import com.zallador.sbpm.model.BCDashboard.BCDashboardAliasCheck;
import com.zallador.sbpm.model.BCDashboard.DashboardContainer;
import com.zallador.sbpm.model.BCDashboard.DashboardGroup;
import com.webmethods.portal.mech.access.PortalAccessException;

import java.util.List;

/**
 * The Interface IBCDashboardProvider.
 */
public interface IBCDashboardProvider {

    /**
     * Gets the BC dashboard by alias.
     *
     * @param userId
     *            the user id
     * @param alias
     *            the alias
     * @return the BC dashboard by alias
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    DashboardGroup getBCDashboardByAlias(String userId, String alias) throws SbpmException, BCLocalizedException;

    /**
     * Gets the all BC dashboards.
     *
     * @param userId
     *            the user id
     * @param propertyList
     *            the dashboard property names (all if null)
     * @return the all BC dashboards
     * @throws PortalAccessException
     *             the portal access exception
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    DashboardContainer getAllBCDashboards(String userId, List<String> propertyList)
            throws PortalAccessException, SbpmException, BCLocalizedException;

    /**
     * Gets the BC dashboard.
     *
     * @param dashboardId
     *            the dashboard id
     * @param userId
     *            the user id
     * @return the BC dashboard
     * @throws PortalAccessException
     *             the portal access exception
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    DashboardGroup getBCDashboard(Integer dashboardId, String userId)
            throws PortalAccessException, SbpmException, BCLocalizedException;

    /**
     * Creates the BC dashboard.
     *
     * @param dashboardGroup
     *            the dashboard group
     * @param userId
     *            the user id
     * @return the dashboard group
     * @throws PortalAccessException
     *             the portal access exception
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    DashboardGroup createBCDashboard(DashboardGroup dashboardGroup, String userId)
            throws PortalAccessException, SbpmException, BCLocalizedException;

    /**
     * Update BC dashboard.
     *
     * @param dashboardGroup
     *            the dashboard group
     * @param userId
     *            the user id
     * @return the dashboard group
     * @throws PortalAccessException
     *             the portal access exception
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    DashboardGroup updateBCDashboard(DashboardGroup dashboardGroup, String userId)
            throws PortalAccessException, SbpmException, BCLocalizedException;

    /**
     * Delete BC dashboard.
     *
     * @param dashboardId
     *            the dashboard id
     * @param userId
     *            the user id
     * @throws PortalAccessException
     *             the portal access exception
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    void deleteBCDashboard(Integer dashboardId, String userId)
            throws PortalAccessException, SbpmException, BCLocalizedException;

    /**
     * Check available dashboard name.
     *
     * @param userId
     *            the user id
     * @param dashboardTitle
     *            the dashboard title
     * @param groupName
     *            the group name
     * @return true, if successful
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    boolean checkAvailableDashboardName(String userId, String dashboardTitle, String groupName)
            throws SbpmException, BCLocalizedException;

    /**
     * Gets the dashboard group names.
     *
     * @param userId
     *            the user id
     * @return the dashboard group names
     * @throws PortalAccessException
     *             the portal access exception
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    DashboardContainer getDashboardGroupNames(String userId)
            throws PortalAccessException, SbpmException, BCLocalizedException;

    /**
     * Gets all layout dashboards.
     *
     * @return The list of All layout dashboards.
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    String getDashboardLayouts() throws SbpmException, BCLocalizedException;

    /**
     * Creates a new dashboard layout.
     *
     * @param layout
     *            The layout to save to the database
     * @param userId
     *            the user id
     * @return the layout ID from the database
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    Integer createDashboardLayout(BCDashboard layout, String userId)
            throws SbpmException, BCLocalizedException;

    /**
     * Updates the dashboard layout.
     *
     * @param layout
     *            The layout to save to the database
     * @param userId
     *            the user id
     * @return the integer
     * @throws SbpmException
     *             the sbpm exception
     * @throws BCLocalizedException
     *             the BC localized exception
     */
    Integer updateDashboardLayout(BCDashboard layout, String userId)
            throws SbpmException, BCLocalizedException;

    /**
     * Check if alias exists in System Gadget Launchers or
     * Dashboard Groups.
     *
     * @param userId            the user id
     * @param aliasList the aliases
     * @return DashboardAliasCheck Object
     * @throws SbpmException            the sbpm exception
     */
    BCDashboardAliasCheck checkAvailableDashboardAlias(String userId, List<String> aliasList) throws SbpmException;

    /**
     * Exports a specific App Space
     *
     * @param gadgetLauncherId id of the exported App Space
     * @param userId           the user id
     * @return Gadget Models
     * @throws SbpmException            the sbpm exception
     * @throws BCLocalizedException the BC localized exception
     */
    String exportAppSpace(Integer gadgetLauncherId, String userId) throws SbpmException, BCLocalizedException;

    /**
     * Gets the All Dashboards(Appspace&DashboardGroups) List by Type.
     *
     * @param userId the user id
     * @param propertyList the dashboard property names (all if null)
     * @param type the type
     * @return All Dashboards(Appspace&DashboardGroups) List by Type.
     * @throws PortalAccessException the portal access exception
     * @throws SbpmException the sbpm exception
     */
    DashboardContainer getAllDashboardsByDashboardType(String userId, List<String> propertyList, String type)
            throws PortalAccessException, SbpmException;

    /**
     * Remove Dashboard Layout with given id.
     *
     * @param dbID the db ID
     * @param userId the user id
     * @throws PortalAccessException the portal access exception
     * @throws SbpmException the sbpm exception
     * @throws BCLocalizedException the BC localized exception
     */
    void deleteDashboardLayout(Integer dbID, String userId) throws PortalAccessException, SbpmException,
            BCLocalizedException;

    /**
     * Validate db ID.
     *
     * @param dbID the db ID
     * @param userId the user id
     * @return true/false
     */
    boolean validateDbID(Integer dbID, String userId);

}
