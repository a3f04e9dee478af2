/*
 * Serves the dashboards, dashboard groups and dashboard layouts of the business console, all
 * stored as portal things under two container aliases. Read methods list a container's children
 * sorted by name and treat "folder" children as groups and other children as dashboards. They
 * check the caller's rights item by item and turn each thing's properties into BCDashboard and
 * DashboardGroup beans through buildBCDashBoard. Write methods create, move, update or delete
 * things through container policies and commands, and dashboard changes then touch the container's
 * modified stamp. Portal errors mostly surface as SbpmException, although several write paths
 * rethrow PortalAccessException unchanged. The class has no instance fields, and its only static
 * map is filled once at class load.
 */
package com.zallador.sbpm.providers.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallador.sbpm.exceptions.BCLocalizedException;
import com.zallador.sbpm.exceptions.SbpmException;
import com.zallador.sbpm.export.ExportAppSpace;
import com.zallador.sbpm.model.BCDashboard.AccessPermission;
import com.zallador.sbpm.model.BCDashboard.BCDashboard;
import com.zallador.sbpm.model.BCDashboard.BCDashboardAliasCheck;
import com.zallador.sbpm.model.BCDashboard.BCDashboardTitles;
import com.zallador.sbpm.model.BCDashboard.DashboardContainer;
import com.zallador.sbpm.model.BCDashboard.DashboardGroup;
import com.zallador.sbpm.providers.IBCDashboardProvider;
import com.webmethods.caf.common.ObjectUtil;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.bizPolicy.biz.IBizPolicyManager;
import com.webmethods.portal.bizPolicy.biz.meta.IContainerPolicy;
import com.webmethods.portal.bizPolicy.command.ICommandManager;
import com.webmethods.portal.bizPolicy.command.alias.ListAliases2;
import com.webmethods.portal.bizPolicy.command.alias.SetThingAliases;
import com.webmethods.portal.bizPolicy.command.meta.UpdateProperties;
import com.webmethods.portal.bizPolicy.impl.ContextFactory;
import com.webmethods.portal.mech.access.IAccessMechanics;
import com.webmethods.portal.mech.access.PortalAccessException;
import com.webmethods.portal.mech.storage.IContainerMechanics;
import com.webmethods.portal.resources.Mech;
import com.webmethods.portal.service.bcgadget.IBCGadgetProvider;
import com.webmethods.portal.service.meta2.IMetaManager;
import com.webmethods.portal.service.meta2.access.IRightSet;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThing;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.service.meta2.thing.impl.ThingNameInfo;
import com.webmethods.portal.service.meta2.view.impl.ThingView;
import com.webmethods.portal.service.view.IListView;
import com.webmethods.portal.service.view.IPagingCookie;
import com.webmethods.portal.service.view.impl.BasePagingCookie;
import com.webmethods.portal.service.view.impl.ListView;
import com.webmethods.portal.system.IURI;
import com.webmethods.portal.system.PortalSystem;
import com.webmethods.rtl.encode.Base64;
import com.webmethods.rtl.util.Debug;
import com.webmethods.rtl.util.StringTools;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Holds no instance state: each call resolves the containers by alias again, so calls share
 * nothing but the static tables below.
 */
public class BCDashboardProvider implements IBCDashboardProvider {

    /**
     * Structure strings that layout creation and update refuse. Only the presence of a key
     * matters, because both callers test get(...) against null, so the Boolean values carry no
     * meaning. Lookups are exact and case-sensitive: "12/6-6" is reserved, but "12/6-6 " with a
     * trailing space is not.
     */
    private static final Map<String, Boolean> RESERVED_DB_LAYOUTS;

    static {
        // Filled once in this static block and only read afterwards, so concurrent readers see a
        // fixed table.
        RESERVED_DB_LAYOUTS = new HashMap<>();
        RESERVED_DB_LAYOUTS.put("12/0", true);
        RESERVED_DB_LAYOUTS.put("12/4/8", true);
        RESERVED_DB_LAYOUTS.put("12/12/12", true);
        RESERVED_DB_LAYOUTS.put("12/6-6", true);
        RESERVED_DB_LAYOUTS.put("6-6", true);
        RESERVED_DB_LAYOUTS.put("5-4-3", true);
        RESERVED_DB_LAYOUTS.put("5-4-3", true);
        RESERVED_DB_LAYOUTS.put("4-4-4", true);
        RESERVED_DB_LAYOUTS.put("4-8", true);
        RESERVED_DB_LAYOUTS.put("12/4-4-4", true);
        RESERVED_DB_LAYOUTS.put("12/6-6", true);
        RESERVED_DB_LAYOUTS.put("12/9-3", true);
        RESERVED_DB_LAYOUTS.put("12/3-6-3", true);
        RESERVED_DB_LAYOUTS.put("12/3-6-3/12", true);
    }

    /**
     * Alias of the parent container of every dashboard and dashboard group. Its name also marks
     * "no group" when a parent name is compared, and its modified stamp is touched after dashboard
     * changes.
     */
    private static final String BC_WIDGET_DASHBOARD_CONTAINER = "bc.dashboard.container";
    /**
     * Alias of the separate container that holds layouts, used only by the layout methods.
     */
    private static final String BC_DASHBOARD_LAYOUT_CONTAINER = "bc.dashboard.layout.container";
    /**
     * Keys of the widget JSON, nested as rows, then columns, then a widgets array whose entries
     * name their gadget under "type". getBCDashboard and getGadgetsList walk this nesting.
     */
    public static final String PAYLOAD_ATTRIBUTE_ROWS = "rows";
    public static final String PAYLOAD_ATTRIBUTE_COLUMNS = "columns";
    public static final String PAYLOAD_ATTRIBUTE_GADGETS = "widgets";
    public static final String PAYLOAD_ATTRIBUTE_GADGETS_TYPE = "type";
    /**
     * xtype given both to new dashboards and to new layouts, so the two kinds differ only by the
     * container they live in.
     */
    public static final String DASHBOARD_XTYPE_NAME = "wm_xt_bc_dashboard";
    public static final String GROUPNAME = "groupName";
    /**
     * Key in a thing's view-properties map under which the parent appears; callers cast the value
     * to ThingID or IThingID.
     */
    public static final String PARENT_ID = "parentID";
    /**
     * Group name of the synthetic group that collects dashboards sitting directly in the dashboard
     * container rather than in a folder.
     */
    public static final String ROOT_GROUP = "@root";
    /**
     * Stored as a CSV list in the dashboardTypes property. Create and update write "desktop" when
     * the caller leaves the list null, and getAllDashboardsByDashboardType filters on exact
     * entries.
     */
    public static final String DASHBOARD_TYPE_DESKTOP = "desktop";
    public static final String DASHBOARD_TYPE_MOBILE = "mobile";

    /**
     * Thing property names used by this provider. buildBCDashBoard uses each value both as the key
     * in the thing's properties and, except for "names", as the BCDashboard bean property passed
     * to ObjectUtil.setProperty, so changing a value changes both sides at once.
     */
    public enum eDashBoardProperties {
        TITLE("dashboardTitle"),
        STRUCTURE("structure"),
        WIDGETSINFO("dashboardInfo"),
        ISINTERNAL("isInternal"),
        DBID("dbID"),
        USERALIAS("userAlias"),
        DASHBOARDTYPES("dashboardTypes"),
        /**
         * Holds the collection of localized names; buildBCDashBoard maps it onto the bean's
         * "dashboardTitles" property instead of a "names" property.
         */
        NAMES("names");

        private String value;

        eDashBoardProperties(String strValue) {
            this.value = strValue;
        }

        public String getValue() {
            return this.value;
        }
    }

    // Access rights: 0 = view, 1 = create, 4 = modify, 7 = delete
    private static final int[] DASHBOARD_CONTAINER_ACCESS_PERMISSION_SET = new int[]{1, 0};
    /**
     * These arrays choose which flags getAccessPermission fills in; flags left out keep whatever
     * AccessPermission starts with. Groups get all four, dashboards get view, edit and delete, and
     * the container array has create and view. Order inside an array does not matter.
     */
    private static final int[] GROUP_ACCESS_PERMISSION_SET = new int[]{1, 0, 4, 7};
    private static final int[] DASHBOARD_ACCESS_PERMISSION_SET = new int[]{0, 4, 7};

    /**
     * Method used to return all Business console Dashboards.
     *
     * @param userID
     * @return
     * @throws PortalAccessException
     * @throws SbpmException
     */

    @Override
    public DashboardContainer getAllBCDashboards(String userID, List<String> propertyList) throws PortalAccessException, SbpmException {
        try {
            // Resolved on each call, so a renamed or replaced container alias takes effect without
            // restarting.
            IThingID containerId = (IThingID) PortalSystem.getPortalSystem().acquireURI(BC_WIDGET_DASHBOARD_CONTAINER);
            IThingID oUserId = ProviderHelper.getCurrentContext(userID).getUserID();
            IRightSet businessConsoleDashboardAccessSet = ProviderHelper.getAccessMechanics(containerId).getAccessEx(containerId, oUserId);
            // The caller must hold the view right on the container itself. The
            // PortalAccessException thrown here is a PortalException, so the catch below turns it
            // into an SbpmException before it reaches the caller.
            if (!businessConsoleDashboardAccessSet.hasRight(0)) {
                throw new PortalAccessException(Mech.class, "POP.003.0025", oUserId, containerId);
            }
            // One permission object is shared by the root group and the container result, so both
            // report the same flags.
            AccessPermission containerAccessPermission = this.getAccessPermission(containerId, userID, DASHBOARD_CONTAINER_ACCESS_PERMISSION_SET);
            DashboardContainer dashboardContainer = new DashboardContainer();
            DashboardGroup rootGroup = new DashboardGroup();
            rootGroup.setGroupName(ROOT_GROUP);
            rootGroup.setAccessPermission(containerAccessPermission);
            dashboardContainer.setAccessPermission(containerAccessPermission);
            // Children come back sorted by name ascending, so the groups and the root dashboards
            // keep that order in the result.
            IListView oThingViewList = this.getDashBoardViewList(containerId, oUserId);
            IListView oChildThingViewList = null;
            for (int i = 0; i < oThingViewList.size(); i++) {
                ThingView oThingView = (ThingView) oThingViewList.get(i);
                // Groups are recognized only by XTypeName "folder", the xtype that
                // getDashBoardGroup gives new groups. Every other child is treated as a dashboard
                // in the root group.
                if ("folder".equals(oThingView.getProperties().get("XTypeName"))) {
                    Debug.debug("Fetching content of DashBoard Group : " + oThingView.getProperties().get("name"));
                    IRightSet groupAccessSet = ProviderHelper.getAccessMechanics(oThingView.getThingID()).getAccessEx(oThingView.getThingID(),
                            oUserId);
                    // A group without the view right is dropped along with all of its dashboards,
                    // even dashboards the user could view on their own.
                    if (groupAccessSet.hasRight(0)) {
                        DashboardGroup dashboardGroup = new DashboardGroup();
                        dashboardGroup.setAccessPermission(this.getAccessPermission(oThingView.getThingID(), userID, GROUP_ACCESS_PERMISSION_SET));
                        dashboardGroup.setGroupName((String) oThingView.getProperties().get("name"));
                        dashboardGroup.setDbID((Integer) oThingView.getProperties().get("dbID"));
                        // Only this one extra level is read. Children of a group go to
                        // buildBCDashBoard without a folder test, so a folder nested in a group
                        // would be built as if it were a dashboard.
                        oChildThingViewList = this.getDashBoardViewList(oThingView.getThingID(), oUserId);

                        if (oChildThingViewList != null && oChildThingViewList.size() != 0) {
                            for (int j = 0; j < oChildThingViewList.size(); j++) {
                                ThingView oChildThingView = (ThingView) oChildThingViewList.get(j);
                                IRightSet childDashboardAccessSet = ProviderHelper.getAccessMechanics(oChildThingView.getThingID()).getAccessEx(oChildThingView.getThingID(),
                                        oUserId);
                                if (childDashboardAccessSet.hasRight(0)) {
                                    BCDashboard oChildDashboard = this.buildBCDashBoard(oChildThingView, propertyList);
                                    // Visibility rule: a dashboard with isInternal false needs the
                                    // view right on the container, and one with isInternal true
                                    // needs the modify right (4) on the container. For example, a
                                    // user with only view on the container sees internal=false
                                    // dashboards, and internal=true ones are skipped.
                                    if (oChildDashboard != null && (!oChildDashboard.getIsInternal() && businessConsoleDashboardAccessSet.hasRight(0) || oChildDashboard.getIsInternal() && businessConsoleDashboardAccessSet.hasRight(4))) {
                                        oChildDashboard.setAccessPermission(this.getAccessPermission(oChildThingView.getThingID(), userID, DASHBOARD_ACCESS_PERMISSION_SET));
                                        dashboardGroup.add(oChildDashboard);
                                    }

                                }
                            }
                        }
                        // Groups are added even when none of their dashboards passed the checks,
                        // so a viewable empty group still appears with its permissions.
                        dashboardContainer.add(dashboardGroup);
                    }
                } else {
                    // Top-level dashboards go through the same per-item view check and internal
                    // rule as grouped ones, but land in the synthetic root group.
                    IRightSet dashboardAccessSet = ProviderHelper.getAccessMechanics(oThingView.getThingID()).getAccessEx(oThingView.getThingID(), oUserId);
                    if (dashboardAccessSet.hasRight(0)) {
                        BCDashboard oDashboard = this.buildBCDashBoard(oThingView, propertyList);
                        if (oDashboard != null && (!oDashboard.getIsInternal() && businessConsoleDashboardAccessSet.hasRight(0) || oDashboard.getIsInternal() && businessConsoleDashboardAccessSet.hasRight(4))) {
                            oDashboard.setAccessPermission(this.getAccessPermission(oThingView.getThingID(), userID, DASHBOARD_ACCESS_PERMISSION_SET));
                            rootGroup.add(oDashboard);
                        }
                    }
                }
            }
            // The root group is appended after the named groups, and only if it received at least
            // one dashboard.
            if (rootGroup.getDashboardList() != null && rootGroup.getDashboardList().size() > 0) {
                dashboardContainer.add(rootGroup);
            }
            return dashboardContainer;
        } catch (PortalException e) {
            Debug.debug(e.getMessage());
            throw new SbpmException(e);
        } catch (Exception e) {
            Debug.debug(e.getMessage());
            throw new SbpmException(e);
        }
    }

    /**
     * This method will return all dashboard for the specified dashboard type.
     *
     * @param userID
     * @param propertyList
     * @param dashboardType
     * @return
     * @throws PortalAccessException
     * @throws SbpmException
     */

    @Override
    public DashboardContainer getAllDashboardsByDashboardType(String userID, List<String> propertyList, String dashboardType)
            throws PortalAccessException, SbpmException {

        try {
            // Same walk and rights rules as getAllBCDashboards, plus a filter that keeps only
            // dashboards whose dashboardTypes list contains the requested type.
            IThingID containerId = (IThingID) PortalSystem.getPortalSystem().acquireURI(BC_WIDGET_DASHBOARD_CONTAINER);
            IThingID oUserId = ProviderHelper.getCurrentContext(userID).getUserID();
            IRightSet businessConsoleDashboardAccessSet = ProviderHelper.getAccessMechanics(containerId).getAccessEx(containerId, oUserId);

            if (!businessConsoleDashboardAccessSet.hasRight(0)) {
                throw new PortalAccessException(Mech.class, "POP.003.0025", oUserId, containerId);
            }
            AccessPermission containerAccessPermission = this.getAccessPermission(containerId, userID, DASHBOARD_CONTAINER_ACCESS_PERMISSION_SET);
            DashboardContainer dashboardContainer = new DashboardContainer();
            DashboardGroup rootGroup = new DashboardGroup();
            rootGroup.setGroupName(ROOT_GROUP);
            rootGroup.setAccessPermission(containerAccessPermission);
            dashboardContainer.setAccessPermission(containerAccessPermission);
            IListView oThingViewList = this.getDashBoardViewList(containerId, oUserId);
            IListView oChildThingViewList = null;
            for (int i = 0; i < oThingViewList.size(); i++) {
                ThingView oThingView = (ThingView) oThingViewList.get(i);
                if ("folder".equals(oThingView.getProperties().get("XTypeName"))) {
                    Debug.debug("Fetching content of DashBoard Group : " + oThingView.getProperties().get("name"));
                    IRightSet groupAccessSet = ProviderHelper.getAccessMechanics(oThingView.getThingID()).getAccessEx(oThingView.getThingID(),
                            oUserId);
                    if (groupAccessSet.hasRight(0)) {
                        DashboardGroup dashboardGroup = new DashboardGroup();
                        dashboardGroup.setAccessPermission(this.getAccessPermission(oThingView.getThingID(), userID, GROUP_ACCESS_PERMISSION_SET));
                        dashboardGroup.setGroupName((String) oThingView.getProperties().get("name"));
                        dashboardGroup.setDbID((Integer) oThingView.getProperties().get("dbID"));
                        oChildThingViewList = this.getDashBoardViewList(oThingView.getThingID(), oUserId);

                        if (oChildThingViewList != null && oChildThingViewList.size() != 0) {
                            for (int j = 0; j < oChildThingViewList.size(); j++) {
                                ThingView oChildThingView = (ThingView) oChildThingViewList.get(j);
                                IRightSet childDashboardAccessSet = ProviderHelper.getAccessMechanics(oChildThingView.getThingID()).getAccessEx(oChildThingView.getThingID(),
                                        oUserId);
                                if (childDashboardAccessSet.hasRight(0)) {
                                    BCDashboard oChildDashboard = this.buildBCDashBoard(oChildThingView, propertyList);
                                    // dashboardTypes is filled only when propertyList is null or
                                    // contains "dashboardTypes". With a propertyList of just
                                    // ["dashboardTitle"], the list stays null and every dashboard
                                    // is filtered out.
                                    List<String> enabledDashboardTypes = oChildDashboard.getDashboardTypes();
                                    // Matching uses List.contains, so it is exact and
                                    // case-sensitive: a stored CSV "desktop,mobile" matches
                                    // "mobile" but not "Mobile".
                                    if (oChildDashboard != null && enabledDashboardTypes != null && enabledDashboardTypes.contains(dashboardType)
                                            && (!oChildDashboard.getIsInternal() && businessConsoleDashboardAccessSet.hasRight(0) || oChildDashboard.getIsInternal() && businessConsoleDashboardAccessSet.hasRight(4))) {
                                        oChildDashboard.setAccessPermission(this.getAccessPermission(oChildThingView.getThingID(), userID, DASHBOARD_ACCESS_PERMISSION_SET));
                                        dashboardGroup.add(oChildDashboard);
                                    }

                                }
                            }
                        }
                        // Unlike getAllBCDashboards, a group is added only if at least one of its
                        // dashboards survived the type filter, so groups with no matching
                        // dashboards vanish from the result.
                        if (dashboardGroup.getDashboardList().isEmpty() == false){
                            dashboardContainer.add(dashboardGroup);
                        }
                    }
                } else {

                    IRightSet dashboardAccessSet = ProviderHelper.getAccessMechanics(oThingView.getThingID()).getAccessEx(oThingView.getThingID(),
                            oUserId);
                    if (dashboardAccessSet.hasRight(0)) {
                        BCDashboard oDashboard = this.buildBCDashBoard(oThingView, propertyList);
                        List<String> enabledDashboardTypes = oDashboard.getDashboardTypes();
                        // The same type filter and internal rule apply to dashboards at the
                        // container root.
                        if (oDashboard != null && enabledDashboardTypes != null && enabledDashboardTypes.contains(dashboardType)
                                && (!oDashboard.getIsInternal() && businessConsoleDashboardAccessSet.hasRight(0) || oDashboard.getIsInternal() && businessConsoleDashboardAccessSet.hasRight(4))) {
                            oDashboard.setAccessPermission(this.getAccessPermission(oThingView.getThingID(), userID, DASHBOARD_ACCESS_PERMISSION_SET));
                            rootGroup.add(oDashboard);
                        }
                    }
                }
            }

            if (rootGroup.getDashboardList() != null && rootGroup.getDashboardList().size() > 0) {
                dashboardContainer.add(rootGroup);
            }
            return dashboardContainer;
        } catch (PortalException e) {
            Debug.debug(e.getMessage());
            throw new SbpmException(e);
        } catch (Exception e) {
            Debug.debug(e.getMessage());
            throw new SbpmException(e);
        }
    }


    /**
     * Method used for validate DbId
     *
     * @param dashboardId
     * @param userID
     * @return
     */
    @Override
    public boolean validateDbID(Integer dashboardId, String userID) {
        // Any exception, whether a denied view right, an unknown dbID, a parent check failure or a
        // portal error, collapses into a plain false, so callers cannot tell the causes apart.
        try{
            IThingID oUserThingID = ProviderHelper.getCurrentContext(userID).getUserID();
            // Turns the numeric dbID into the thing's URI; validateDashboardThingID then casts it
            // to ThingID.
            IURI thingId = ProviderHelper.getURI(dashboardId.intValue());
            // Requires the view right (0) and the location rule enforced in
            // validateDashboardThingID.
            validateDashboardThingID(thingId, userID, 0);
            return true;
        }catch (Exception e){
            return false;
        }
    }



    /**
     * Method used to return a business console dashboard
     *
     * @param userID
     * @param dashboardId
     * @return
     * @throws PortalAccessException
     * @throws SbpmException
     */

    @Override
    public DashboardGroup getBCDashboard(Integer dashboardId, String userID) throws PortalAccessException, SbpmException {
        // The result is a group holding exactly one dashboard, carrying the parent's dbID, group
        // name and group permissions.
        DashboardGroup dashboardGroup = new DashboardGroup();
        BCDashboard oBCDashboard = new BCDashboard();
        IThingID oUserThingID;
        try {
            oUserThingID = ProviderHelper.getCurrentContext(userID).getUserID();
            IURI thingId = ProviderHelper.getURI(dashboardId.intValue());
            // The thing view feeds the bean, while the separate properties map supplies structure,
            // widget JSON and parent ID below.
            ThingView oBCDashBoardThingView = ProviderHelper.getThingView(thingId, userID);
            Map properties = ProviderHelper.getIViewPropertiesMap(thingId, userID);
            // A null property list makes buildBCDashBoard copy every enum property, including
            // aliases and localized titles.
            oBCDashboard = buildBCDashBoard(oBCDashBoardThingView, null);
            // Requires the view right; without it a BCLocalizedException is thrown, which the
            // final catch wraps into SbpmException.
            validateDashboardThingID(thingId, userID, 0);
            oBCDashboard.setAccessPermission(this.getAccessPermission((IThingID) thingId, userID, DASHBOARD_ACCESS_PERMISSION_SET));
            oBCDashboard.setStructure((String) properties.get(eDashBoardProperties.STRUCTURE.getValue()));
            IBCGadgetProvider oBCGadgetProvider = (IBCGadgetProvider) PortalSystem.getBCGadgetProvider();
            // Only the keys of this map are consulted below, so a gadget listed with the value
            // false still counts as accessible.
            Map<String, Boolean> oGadgetModule_AccessibleMap = oBCGadgetProvider.getAccessibleGadgets(oUserThingID);
            Debug.debug(userID + " : Accessiable Gadgets : " + oGadgetModule_AccessibleMap);
            // Decodes Base64 if needed, so the stored value may be either encoded or plain JSON.
            String strDashboard = processAppSpaceInfo((String) properties.get(eDashBoardProperties.WIDGETSINFO.getValue()));
            JsonParser parser = new JsonParser();
            JsonObject json = (JsonObject) parser.parse(strDashboard);
            JsonArray oRows = json.getAsJsonArray(PAYLOAD_ATTRIBUTE_ROWS);
            // Walks rows, then columns, then widgets. For example, a column with widgets
            // [{"type":"a"},{"type":"b"}] and accessible keys {a} ends up with [{"type":"a"}]; a
            // column whose widgets array is empty is left as it is.
            for (int iRows = 0; iRows < oRows.size(); iRows++) {
                JsonObject oRow = (JsonObject) oRows.get(iRows);
                JsonArray oColumns = oRow.getAsJsonArray(PAYLOAD_ATTRIBUTE_COLUMNS);
                for (int iColumns = 0; iColumns < oColumns.size(); iColumns++) {
                    JsonObject oColumn = (JsonObject) oColumns.get(iColumns);
                    JsonArray oGadgets = oColumn.getAsJsonArray(PAYLOAD_ATTRIBUTE_GADGETS);
                    if (oGadgets.size() > 0) {
                        // The widgets array is removed and the filtered one added under the same
                        // key. Gson's JsonObject keeps insertion order, so "widgets" moves to the
                        // end of that column object.
                        oColumn.remove(PAYLOAD_ATTRIBUTE_GADGETS);
                        JsonArray oAccessibleGadgetArray = new JsonArray();
                        for (int iGadget = 0; iGadget < oGadgets.size(); iGadget++) {
                            JsonObject oGadget = (JsonObject) oGadgets.get(iGadget);
                            String strGadgetName = oGadget.get(PAYLOAD_ATTRIBUTE_GADGETS_TYPE).getAsString();
                            if (oGadgetModule_AccessibleMap.containsKey(strGadgetName)) {
                                oAccessibleGadgetArray.add(oGadget);
                            }
                        }
                        oColumn.add(PAYLOAD_ATTRIBUTE_GADGETS, oAccessibleGadgetArray);
                    }
                }
            }
            // The bean receives the filtered plain JSON, replacing any Base64-decoded value that
            // buildBCDashBoard set earlier.
            oBCDashboard.setDashboardInfo(json.toString());
            dashboardGroup.add(oBCDashboard);

            // The parent may be a group folder or the dashboard container itself.
            ThingID parentThingID = (ThingID) properties.get(PARENT_ID);
            dashboardGroup.setDbID(parentThingID.getThing().getDbID());
            String groupName = parentThingID.getThing().getName();
            // The container's name is read with the admin user ID, independent of the caller's
            // rights on the container.
            String dashboardContainerName = String.valueOf(ProviderHelper.getIViewPropertiesMap((IThingID) PortalSystem.getPortalSystem().acquireURI(BC_WIDGET_DASHBOARD_CONTAINER), ProviderHelper.getAdminUserID()).get("name"));
            // A dashboard whose parent is the container itself reports an empty group name, the
            // same "no group" form that updateBCDashboard compares against.
            dashboardGroup.setGroupName(groupName.equals(dashboardContainerName) ? "" : groupName);
            dashboardGroup.setAccessPermission(this.getAccessPermission(parentThingID, userID, GROUP_ACCESS_PERMISSION_SET));
            return dashboardGroup;
        } catch (PortalException e) {
            Debug.debug(e.getMessage());
            // Access denials reach the caller unwrapped; every other portal error becomes an
            // SbpmException.
            if (e instanceof PortalAccessException) {
                throw (PortalAccessException) e;
            } else {
                throw new SbpmException(e);
            }
        } catch (Exception e) {
            Debug.debug(e.getMessage());
            throw new SbpmException(e);
        }
    }

    /**
     * Method used to create a Business console dashboard.
     *
     * @param input
     * @param userID
     * @return
     * @throws PortalAccessException
     * @throws SbpmException
     */

    @Override
    public DashboardGroup createBCDashboard(DashboardGroup input, String userID) throws PortalAccessException, SbpmException {
        try {
            // Reused across loop iterations; each iteration puts the same seven keys again, so no
            // values carry over from the previous dashboard.
            Map<String, Object> properties = new HashMap<>(16);
            IThingID oGroupID = null;
            // A null group or null dashboard list is rejected with the same localized error as an
            // empty list.
            if (input == null || input.getDashboardList() == null) {
                throw new BCLocalizedException("SBPAPII0027", ProviderHelper.getUserLocale(userID));
            }
            // The list must be an ArrayList; any other List type fails the cast, and the catch-all
            // turns that into an SbpmException.
            ArrayList<BCDashboard> dashboards = (ArrayList<BCDashboard>) input.getDashboardList();
            if (dashboards.size() <= 0) {
                throw new BCLocalizedException("SBPAPII0027", ProviderHelper.getUserLocale(userID));
            } else {
                // All dashboards in the input go to the same group. The first one lacking
                // dashboardInfo or a title stops the loop with an error, and dashboards created
                // before it stay created.
                for (BCDashboard dashboard : dashboards) {
                    if (dashboard.getDashboardInfo() != null && dashboard.getDashboardTitle() != null) {
                        // The admin context performs the creation; the caller's own create right
                        // is checked separately just before createChild.
                        IContext context = ContextFactory.acquireAdminContext();
                        IThingID containerId = (IThingID) PortalSystem.getPortalSystem().acquireURI(BC_WIDGET_DASHBOARD_CONTAINER);
                        // A named group is looked up, or created if it is missing, and its dbID is
                        // written back onto the input group.
                        if (!StringTools.isEmpty(input.getGroupName())) {
                            oGroupID = getDashBoardGroup(containerId, context, input.getGroupName(), userID);
                            input.setDbID(oGroupID.getThing().getDbID());
                        }
                        IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
                        IContainerPolicy oContainerPolicy = null;
                        // Without a group name the dashboard goes straight under the container;
                        // otherwise containerId is switched to the group so that the rights check
                        // and createChild target the group.
                        if (oGroupID == null) {
                            oContainerPolicy = (IContainerPolicy) bpm.getBizPolicy(containerId);
                        } else {
                            containerId = oGroupID;
                            oContainerPolicy = (IContainerPolicy) bpm.getBizPolicy(oGroupID);
                        }
                        String name = dashboard.getDashboardTitle();
                        properties.put("xtype", DASHBOARD_XTYPE_NAME);
                        properties.put("name", dashboard.getDashboardTitle());
                        properties.put(eDashBoardProperties.TITLE.getValue(), dashboard.getDashboardTitle());
                        properties.put(eDashBoardProperties.STRUCTURE.getValue(), dashboard.getStructure());
                        properties.put(eDashBoardProperties.WIDGETSINFO.getValue(), dashboard.getDashboardInfo());
                        // Stored as the string "true" or "false"; getIsInternal must be non-null
                        // here, otherwise the catch-all wraps the resulting exception.
                        properties.put(eDashBoardProperties.ISINTERNAL.getValue(), dashboard.getIsInternal().toString());
                        // Defaults to the desktop type and writes the default back onto the input
                        // bean, so the returned object shows what was stored.
                        if (dashboard.getDashboardTypes() == null) {
                            List<String> dashboardTypes = new ArrayList<>();
                            dashboardTypes.add(DASHBOARD_TYPE_DESKTOP);
                            dashboard.setDashboardTypes(dashboardTypes);
                        }
                        properties.put(eDashBoardProperties.DASHBOARDTYPES.getValue(), StringTools.getCsvFromList(dashboard.getDashboardTypes()));
                        // Needs the create right (1) on the target container or group; without it
                        // a localized error names the container and nothing is created for this
                        // dashboard.
                        checkAccessPermission(containerId, userID, 1);
                        IThingID newDashboard = oContainerPolicy.createChild(context, containerId, properties);
                        IThing thing = newDashboard.getThing();

                        // Localized titles
                        BCDashboardTitles[] dashboardTitles = dashboard.getDashboardTitles();

                        // Each title sets the thing's name for its language, applied after
                        // creation so that the base "name" property from the map stays the main
                        // title.
                        if (dashboardTitles != null) {
                            for (BCDashboardTitles dTitle : dashboardTitles) {
                                thing.setName(dTitle.getTitle(), dTitle.getLanguage());
                            }
                        }
                        // Aliases are set through the setThingAliases command with admin contexts;
                        // a null list leaves the new dashboard without aliases.
                        List<String> aliasList = dashboard.getUserAlias();
                        if (aliasList != null) {
                            String aliasCsv = StringTools.getCsvFromList(aliasList);
                            SetThingAliases oSetThingAliases = (SetThingAliases) ProviderHelper.getCommandManager().getCommand(ContextFactory.acquireAdminContext(), "setThingAliases");
                            oSetThingAliases.setThingAliases(ContextFactory.acquireAdminContext(), newDashboard, aliasCsv);
                        }
                        // Grants the requesting user an access entry on the new dashboard, using
                        // the same literal arguments as new groups in getDashBoardGroup.
                        ProviderHelper.setAccessPermission(context, newDashboard, userID, false, 511, 0, 0, 0, 0);
                        // The new dbID is written back into the input bean so the caller can
                        // address the dashboard afterwards.
                        dashboard.setDbID(newDashboard.getDbID());
                        // Touched once per created dashboard, after all of its properties, aliases
                        // and rights are set.
                        setAppSpaceContainerTimeStamp();
                    } else {
                        // The error parameter is the literal "Dashboard", since a new dashboard
                        // has no dbID to report yet.
                        throw new BCLocalizedException("SBPAPIE0011", ProviderHelper.getUserLocale(userID), new String[]{"Dashboard"});
                    }
                }
                // Returns the input group, now carrying the new dbIDs, the group dbID and any
                // defaulted dashboard types.
                return input;
            }
        } catch (PortalException e) {
            Debug.debug(e.getMessage());
            if (e instanceof PortalAccessException) {
                throw (PortalAccessException) e;
            } else {
                throw new SbpmException(e);
            }
        } catch (Exception e) {
            Debug.debug(e.getMessage());
            throw new SbpmException(e);
        }
    }

    /**
     * Method used to update a BC dashboard
     *
     * @param input
     * @param userID
     * @return
     * @throws PortalAccessException
     * @throws SbpmException
     * @throws BCLocalizedException
     */

    @Override
    public DashboardGroup updateBCDashboard(DashboardGroup input, String userID) throws PortalAccessException, SbpmException, BCLocalizedException {
        // This check runs outside any try, so its BCLocalizedException reaches the caller as-is
        // rather than being wrapped.
        if (input == null || input.getDashboardList() == null || input.getDashboardList().size() <= 0) {
            throw new BCLocalizedException("SBPAPII0027", ProviderHelper.getUserLocale(userID));
        } else {
            ArrayList<BCDashboard> dashboards = (ArrayList<BCDashboard>) input.getDashboardList();
            // The default meta context's ThingService turns each bean's dbID back into a thing ID.
            IMetaManager metaManager = (IMetaManager) PortalSystem.getMetaProvider();
            ThingService thingService = (ThingService) metaManager.getDefaultContext().getThingService();
            for (BCDashboard dashboard : dashboards) {
                // Names the dashboard in the error below by its dbID, or by the word "dashboard"
                // when no dbID was supplied.
                String exceptionMessage = dashboard.getDbID() == null ? "dashboard" : String.valueOf(dashboard.getDbID());
                if (dashboard.getDashboardInfo() != null && dashboard.getDashboardTitle() != null) {
                    IThingID oDashboardThing = (IThingID) thingService.getThingIDFromDbID(dashboard.getDbID());
                    IContext context = null;
                    try {
                        // Requires the modify right (4) on the dashboard and the location rule of
                        // validateDashboardThingID.
                        validateDashboardThingID(oDashboardThing, userID, 4);
                        context = ProviderHelper.getCurrentContext(userID);
                        // A null or empty group name is normalized to "" on the input itself, so
                        // the comparison below treats both as "no group".
                        if (StringTools.isEmpty(input.getGroupName())) {
                            input.setGroupName("");
                        }
                        Map<?, ?> oPropertiesMap = ProviderHelper.getIViewPropertiesMap(oDashboardThing, userID);
                        ThingID parentThingID = (ThingID) oPropertiesMap.get(PARENT_ID);
                        String strOldGroupName = parentThingID.getThing().getName();
                        String dashboardContainerName = String.valueOf(ProviderHelper.getIViewPropertiesMap((IThingID) PortalSystem.getPortalSystem().acquireURI(BC_WIDGET_DASHBOARD_CONTAINER), ProviderHelper.getAdminUserID()).get("name"));
                        // A parent that is the container itself counts as group "", matching the
                        // normalized input.
                        if (dashboardContainerName.equals(strOldGroupName)) {
                            strOldGroupName = "";
                        }
                        // Moves the dashboard only when the group changes. Example: old parent is
                        // the container ("") and the input says "Sales", so the "Sales" group is
                        // found or created and the dashboard is moved into it; "" to "" moves
                        // nothing.
                        if (!strOldGroupName.equals(input.getGroupName())) {
                            IThingID oContainerId = (IThingID) PortalSystem.getPortalSystem().acquireURI(BC_WIDGET_DASHBOARD_CONTAINER);
                            IContainerMechanics oContainerMechanics = null;
                            IThingID oGroupID = null;
                            // An empty target leaves oContainerId at the container, so the
                            // dashboard moves back to the root.
                            if (!StringTools.isEmpty(input.getGroupName())) {
                                oGroupID = getDashBoardGroup(oContainerId, context, input.getGroupName(), userID);
                            }
                            if (oGroupID != null) {
                                oContainerId = oGroupID;
                            }
                            // Moving needs the create right (1) on the destination, checked before
                            // moveChild runs.
                            checkAccessPermission(oContainerId, userID, 1);
                            oContainerMechanics = ProviderHelper.getContainerMechanics(oContainerId);
                            oContainerMechanics.moveChild(oContainerId, oDashboardThing);
                        }
                        ICommandManager commandManager = (ICommandManager) PortalSystem.getCommandProvider();
                        // The command runs in the caller's context. Only the six keys below are
                        // written; xtype and the base "name" property are not changed here.
                        UpdateProperties command = (UpdateProperties) commandManager.getCommand(context, "updateProperties", oDashboardThing);
                        Map<String, String> propMap = new HashMap<>();

                        propMap.put(eDashBoardProperties.TITLE.getValue(), dashboard.getDashboardTitle());
                        propMap.put(eDashBoardProperties.STRUCTURE.getValue(), dashboard.getStructure());
                        propMap.put(eDashBoardProperties.WIDGETSINFO.getValue(), dashboard.getDashboardInfo());
                        propMap.put(eDashBoardProperties.ISINTERNAL.getValue(), dashboard.getIsInternal().toString());
                        if (dashboard.getDashboardTypes() == null) {
                            List<String> dashboardTypes = new ArrayList<>();
                            dashboardTypes.add(DASHBOARD_TYPE_DESKTOP);
                            dashboard.setDashboardTypes(dashboardTypes);
                        }
                        propMap.put(eDashBoardProperties.DASHBOARDTYPES.getValue(), StringTools.getCsvFromList(dashboard.getDashboardTypes()));

                        // A null alias list stores an empty userAlias property and, further down,
                        // clears the thing's aliases.
                        List<String> aliasList = dashboard.getUserAlias();
                        if (aliasList != null) {
                            String csvAliases = StringTools.getCsvFromList(aliasList);
                            propMap.put(eDashBoardProperties.USERALIAS.getValue(), csvAliases);
                        } else {
                            propMap.put(eDashBoardProperties.USERALIAS.getValue(), "");
                        }

                        command.updateProperties(context, oDashboardThing, propMap);

                        // Localized titles
                        IThing thing = oDashboardThing.getThing();
                        // Localized names are applied after the property update, one setName per
                        // language entry; a null array leaves existing localized names untouched.
                        BCDashboardTitles[] dashboardTitles = dashboard.getDashboardTitles();
                        if (dashboardTitles != null) {
                            for (BCDashboardTitles dTitle : dashboardTitles) {
                                thing.setName(dTitle.getTitle(), dTitle.getLanguage());
                            }
                        }

                        // Replaces the alias set with the given CSV, or with "" when no list was
                        // supplied, always through an admin context.
                        if (aliasList != null) {
                            String aliasCsv = StringTools.getCsvFromList(aliasList);
                            SetThingAliases oSetThingAliases = (SetThingAliases) ProviderHelper.getCommandManager().getCommand(ContextFactory.acquireAdminContext(), "setThingAliases");
                            oSetThingAliases.setThingAliases(ContextFactory.acquireAdminContext(), oDashboardThing, aliasCsv);
                        } else {
                            SetThingAliases oSetThingAliases = (SetThingAliases) ProviderHelper.getCommandManager().getCommand(ContextFactory.acquireAdminContext(), "setThingAliases");
                            oSetThingAliases.setThingAliases(ContextFactory.acquireAdminContext(), oDashboardThing, "");
                        }
                        setAppSpaceContainerTimeStamp();
                        Debug.debug("Dashboard - " + dashboard.getDashboardTitle() + " has been updated.");
                    } catch (PortalException e) {
                        Debug.debug(e.getMessage());
                        if (e instanceof PortalAccessException) {
                            throw (PortalAccessException) e;
                        } else {
                            throw new SbpmException(e);
                        }
                    } catch (Exception e) {
                        Debug.debug(e.getMessage());
                        throw new SbpmException(e);
                    }
                } else {
                    // Raised when a dashboard lacks info or title; like the earlier check it is
                    // not wrapped.
                    throw new BCLocalizedException("SBPAPIE0011", ProviderHelper.getUserLocale(userID), new String[]{exceptionMessage});
                }
            }
            return input;
        }
    }

    /**
     * Method  used to delete a Business console dashboard
     *
     * @param userID
     * @param dashboardId
     * @throws PortalAccessException
     * @throws SbpmException
     * @throws BCLocalizedException
     */

    @Override
    public void deleteBCDashboard(Integer dashboardId, String userID) throws PortalAccessException, SbpmException, BCLocalizedException {
        try {
            // The dbID is mapped to a URI; a null layout or dashboard ID fails at intValue before
            // any portal call.
            IURI thingId = ProviderHelper.getURI(dashboardId.intValue());
            // Requires the delete right (7); a failure throws BCLocalizedException, which no catch
            // here handles, so it reaches the caller unchanged.
            validateDashboardThingID(thingId, userID, 7);
            IContext context = ProviderHelper.getCurrentContext(userID);
            IThingID containerId = (IThingID) PortalSystem.getPortalSystem().acquireURI(BC_WIDGET_DASHBOARD_CONTAINER);
            IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
            // The policy is taken from the container root even when the dashboard sits inside a
            // group folder.
            IContainerPolicy cp = (IContainerPolicy) bpm.getBizPolicy(containerId);
            // Deletes in the caller's context, then the container stamp is touched so readers can
            // notice the change.
            cp.delete(context, thingId);
            setAppSpaceContainerTimeStamp();
            Debug.debug("Dashboard - " + dashboardId + " has been deleted.");
        } catch (PortalException e) {
            Debug.debug(e.getMessage());
            if (e instanceof PortalAccessException) {
                throw (PortalAccessException) e;
            } else {
                throw new SbpmException(e);
            }
        }
    }

    /**
     * Method  used to get a Business console dashboard by Alias
     *
     * @param userID
     * @param alias
     * @throws SbpmException
     */
    @Override
    public DashboardGroup getBCDashboardByAlias(String userID, String alias) throws SbpmException {
        try {
            // The argument is first tried as a URI alias; only when that yields null is it read as
            // a numeric dbID.
            IThingID containerId = (IThingID) PortalSystem.getPortalSystem().acquireURI(alias);
            if (containerId == null) {
                // Example: "42" with no alias of that name loads dashboard 42, while "abc" fails
                // to parse, prints the trace and ends with a null result.
                try {
                    return this.getBCDashboard(Integer.parseInt(alias), userID);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
            if (containerId != null) {
                // Exceptions from getBCDashboard, including PortalAccessException, are caught
                // below and wrapped into SbpmException.
                return this.getBCDashboard(containerId.getDbID(), userID);
            }
            return null;
        } catch (PortalException e) {
            throw new SbpmException(e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
    }

    @Override
    public BCDashboardAliasCheck checkAvailableDashboardAlias(String userID, List<String> aliasList) throws SbpmException {
        try {

            // An alias counts as taken when acquireURI resolves it to anything, not only to a
            // dashboard. A null alias list gives an empty result.
            List<String> duplicateAlias = new ArrayList<>();
            BCDashboardAliasCheck aliasCheck = new BCDashboardAliasCheck();

            if (aliasList != null) {
                for (String alias : aliasList) {
                    IThingID containerId = (IThingID) PortalSystem.getPortalSystem().acquireURI(alias);
                    if (containerId != null) {
                        duplicateAlias.add(alias);
                    }
                }
            }

            aliasCheck.setDuplicateAliases(duplicateAlias);
            return aliasCheck;

        } catch (PortalException e) {
            throw new SbpmException(e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
    }

    /**
     * @param userID
     * @param dashboardTitle
     * @param groupName
     * @return
     * @throws SbpmException
     */
    @Override
    public boolean checkAvailableDashboardName(String userID, String dashboardTitle, String groupName) throws SbpmException {
        // Stays true unless a child's title matches; a failure raises SbpmException instead of
        // returning false.
        boolean availableName = true;
        try {
            IContext oContext = ContextFactory.acquireAdminContext();
            IThingID oContainerId = (IThingID) PortalSystem.getPortalSystem().acquireURI(BC_WIDGET_DASHBOARD_CONTAINER);
            // A named group that does not exist is not created; the search falls back to the
            // children of the container root.
            if (!StringTools.isEmpty(groupName)) {
                IThingID oDashBoardGroup = ProviderHelper.getFolder(oContainerId, groupName);
                oContainerId = oDashBoardGroup != null ? oDashBoardGroup : oContainerId;
            }
            // Children are listed and read under the admin user's name, so titles the caller
            // cannot see still count as taken.
            IThingIDList listChildren = ProviderHelper.getChildThings(oContainerId, oContext.getUserName());
            IThingID thingid;
            for (int i = 0; i < listChildren.size(); i++) {
                thingid = listChildren.getThingID(i);
                Map<?, ?> properties = ProviderHelper.getIViewPropertiesMap(thingid, oContext.getUserName());
                // Uses dashboardTitle, then the thing's name, then "". Group folders carry a title
                // too, so a group named like the new dashboard also makes the name unavailable.
                String strTitle = (String) properties.get(eDashBoardProperties.TITLE.getValue());
                if(strTitle == null) {
                    strTitle = properties.containsKey("name") ? (String)properties.get("name") : "";
                }
                // Case-insensitive: with an existing "Sales", checking "sales" returns false.
                if (strTitle.equalsIgnoreCase(dashboardTitle)) {
                    availableName = false;
                    break;
                }
            }
        } catch (PortalException e) {
            throw new SbpmException(e);
        } catch (Exception e) {
            throw new SbpmException(e);
        }
        return availableName;
    }

    public String getDashboardLayouts() throws SbpmException {
        // Builds one JSON object keyed by each layout's structure string; each value is the
        // layout's stored JSON with its dbID added.
        JsonObject oDashboardLayoutsJson = new JsonObject();
        JsonParser oJsonParser = new JsonParser();
        try {
            IThingID containerId = (IThingID) PortalSystem.getPortalSystem().acquireURI(BC_DASHBOARD_LAYOUT_CONTAINER);
            IContext oContext = ContextFactory.acquireAdminContext();
            // Layouts are listed under the admin user's ID and sorted by name, so the caller's
            // rights do not limit the result.
            IListView oThingViewList = this.getDashBoardViewList(containerId, oContext.getUserID());
            for (int i = 0; i < oThingViewList.size(); i++) {
                ThingView oThingView = (ThingView) oThingViewList.get(i);
                String strDBLayout = (String) oThingView.getProperties().get(eDashBoardProperties.WIDGETSINFO.getValue());
                // Layouts with no widget info are skipped. The stored value is parsed directly,
                // without the Base64 handling used for dashboards.
                if (StringTools.notEmpty(strDBLayout)) {
                    JsonObject oJsonObj = (JsonObject) oJsonParser.parse(strDBLayout);
                    oJsonObj.addProperty("dbID", oThingView.getThingID().getDbID());
                    // JsonObject.add replaces an existing key, so if two layouts share a structure
                    // string, the one later in name order wins.
                    oDashboardLayoutsJson.add((String) oThingView.getProperties().get(eDashBoardProperties.STRUCTURE.getValue()), oJsonObj);
                }

            }
        } catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
        return oDashboardLayoutsJson.toString();
    }

    public Integer createDashboardLayout(BCDashboard inLayout, String userID) throws SbpmException, BCLocalizedException {
        try {
            // Reserved structures are refused. Either catch below wraps this BCLocalizedException
            // into an SbpmException.
            if (RESERVED_DB_LAYOUTS.get(inLayout.getStructure()) != null) {
                throw new BCLocalizedException("SBPAPIE0012", ProviderHelper.getUserLocale(userID), new String[]{"Layout"});
            }
            IThingID containerId = (IThingID) PortalSystem.getPortalSystem().acquireURI(BC_DASHBOARD_LAYOUT_CONTAINER);
            IBizPolicyManager oBizPolicyManager = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
            IContainerPolicy oContainerPolicy = (IContainerPolicy) oBizPolicyManager.getBizPolicy(containerId);
            // The layout is created in the caller's context, not an admin context.
            IContext oContext = ProviderHelper.getCurrentContext(userID);
            Map<String, String> oPropertiesMap = new HashMap<>(16);
            oPropertiesMap.put("xtype", DASHBOARD_XTYPE_NAME);
            // The name is set to the structure string, which is how updateDashboardLayout finds
            // the layout again.
            oPropertiesMap.put("name", inLayout.getStructure());
            oPropertiesMap.put(eDashBoardProperties.STRUCTURE.getValue(), inLayout.getStructure());
            oPropertiesMap.put(eDashBoardProperties.WIDGETSINFO.getValue(), inLayout.getDashboardInfo());
            IThingID childThingID = oContainerPolicy.createChild(oContext, containerId, oPropertiesMap);
            return childThingID.getDbID();
        } catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
    }

    public Integer updateDashboardLayout(BCDashboard inLayout, String userID) throws SbpmException, BCLocalizedException {
        try {
            // Only non-reserved structures can be updated; a reserved one leads to the localized
            // error in the else branch, which is then wrapped into an SbpmException.
            if (RESERVED_DB_LAYOUTS.get(inLayout.getStructure()) == null) {
                IURI containerId = PortalSystem.getPortalSystem().acquireURI(BC_DASHBOARD_LAYOUT_CONTAINER);
                IBizPolicyManager oBizPolicyManager = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
                IContainerPolicy oContainerPolicy = (IContainerPolicy) oBizPolicyManager.getBizPolicy(containerId);
                IContext oContext = ProviderHelper.getCurrentContext(userID);

                Map<String, String> oPropertiesMap = new HashMap<>(16);

                // Children are listed by the caller's user name, so layouts hidden from the caller
                // cannot be matched.
                IThingIDList listChildren = ProviderHelper.getChildThings(containerId, oContext.getUserName());
                IThingID thingid;
                for (int i = 0; i < listChildren.size(); i++) {
                    thingid = listChildren.getThingID(i);
                    Map<?, ?> properties = ProviderHelper.getIViewPropertiesMap(thingid, oContext.getUserName());
                    String layoutName = properties.containsKey("name") ? (String) properties.get("name") : "";
                    // Case-insensitive match on name. Example: stored "Custom-1" and input
                    // structure "custom-1" match, and the layout's name and structure are
                    // rewritten as "custom-1".
                    if (layoutName.equalsIgnoreCase(inLayout.getStructure())) {
                        oPropertiesMap.put("xtype", DASHBOARD_XTYPE_NAME);
                        oPropertiesMap.put("name", inLayout.getStructure());
                        oPropertiesMap.put(eDashBoardProperties.STRUCTURE.getValue(), inLayout.getStructure());
                        oPropertiesMap.put(eDashBoardProperties.WIDGETSINFO.getValue(), inLayout.getDashboardInfo());
                        oContainerPolicy.updateProperties(oContext, thingid, oPropertiesMap);
                        // Only the first matching layout is updated; its dbID is returned, and
                        // null means no layout had that name.
                        return thingid.getDbID();
                    }
                }
                return null;
            } else {
                throw new BCLocalizedException("SBPAPIE0012", ProviderHelper.getUserLocale(userID), new String[]{"Layout"});
            }
        } catch (PortalException e) {
            e.printStackTrace();
            throw new SbpmException(e);
        } catch (Exception e) {
            e.printStackTrace();
            throw new SbpmException(e);
        }
    }

    /**
     * Finds a group folder by name under the container, or creates it. A new group needs the
     * create right (1) on the container, checked by checkRights; an existing one needs the view
     * right, checked by checkAccessPermission.
     */
    private IThingID getDashBoardGroup(IThingID oContainerId, IContext oContext, String strDashBoardGroup, String userID) throws SbpmException, BCLocalizedException {
        IThingID oDashBoardGroup = null;
        // Runs outside the try, so any error from the lookup is not turned into an SbpmException
        // here.
        oDashBoardGroup = ProviderHelper.getFolder(oContainerId, strDashBoardGroup);
        try {
            if (oDashBoardGroup == null) {
                checkRights(oContainerId, userID, 1);
                IBizPolicyManager oBizPolicyManager = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
                IContainerPolicy oContainerPolicy = (IContainerPolicy) oBizPolicyManager.getBizPolicy(oContainerId);
                Map<String, String> properties = new HashMap<>(16);
                // Created as a "folder", the xtype the listing methods use to tell groups from
                // dashboards; its title equals its name, so name checks also see it.
                properties.put("xtype", "folder");
                properties.put("name", strDashBoardGroup);
                properties.put(eDashBoardProperties.TITLE.getValue(), strDashBoardGroup);
                oDashBoardGroup = oContainerPolicy.createChild(oContext, oContainerId, properties);
                // The creating user gets the same access entry that new dashboards receive in
                // createBCDashboard.
                ProviderHelper.setAccessPermission(oContext, oDashBoardGroup, userID, false, 511, 0, 0, 0, 0);
            } else {
                checkAccessPermission(oDashBoardGroup, userID, 0);
            }
        } catch (PortalException e) {
            throw new SbpmException(e);
        }
        return oDashBoardGroup;
    }

    private IListView getDashBoardViewList(IThingID oContainerId, IThingID oUserId) throws SbpmException {
        IListView oDashBoardViewList = new ListView();
        try {
            // Start 0 and end Integer.MAX_VALUE make the page cover every child, sorted ascending
            // by name.
            IPagingCookie oCookie = new BasePagingCookie();
            oCookie.setOrder("ascending");
            oCookie.setSort("name");
            oCookie.setEnd(Integer.MAX_VALUE);
            oCookie.setStart(0);
            IContainerMechanics oContainerMechanics = ProviderHelper.getContainerMechanics(oContainerId);
            // The literal flags passed to listDescendants decide which children come back; every
            // caller in this class treats the result as a mix of group folders and dashboards.
            oDashBoardViewList = oContainerMechanics.listDescendants(oContainerId, oUserId, oCookie, 0x03, 0x00, 1, true);
        } catch (PortalException e) {
            throw new SbpmException(e);
        }
        return oDashBoardViewList;
    }

    /**
     * Fills a BCDashboard from a thing view, copying only the requested property names. Example:
     * ["dashboardTitle","userAlias"] sets the title and aliases and leaves isInternal and
     * dashboardTypes at the bean's defaults.
     */
    private BCDashboard buildBCDashBoard(ThingView oBCDashBoardThingView, List<String> oPropertyList) throws SbpmException {
        BCDashboard oBCDashBoard = new BCDashboard();
        try {
            Map<?, ?> oPropertiesMap = oBCDashBoardThingView.getProperties();
            // A null list means every enum property, as used by getBCDashboard.
            if (oPropertyList == null) {
                oPropertyList = Stream.of(eDashBoardProperties.values())
                        .map(eDashBoardProperties::getValue)
                        .collect(Collectors.toList());
            }

            for (String strProperty : oPropertyList) {
                if (oPropertiesMap.containsKey(strProperty)) {
                    if (eDashBoardProperties.WIDGETSINFO.getValue().equals(strProperty)) {
                        // dashboardInfo is decoded from Base64 when it is encoded, so the bean
                        // always receives the JSON text.
                        String strDashboard = processAppSpaceInfo((String) oPropertiesMap.get(strProperty));
                        ObjectUtil.setProperty(oBCDashBoard, strProperty, strDashboard);
                    } else if (eDashBoardProperties.DASHBOARDTYPES.getValue().equals(strProperty)) {
                        String strDashboardTypes = (String) oPropertiesMap.get(strProperty);
                        // The CSV "desktop,mobile" becomes a two-element list, which the type
                        // filter in getAllDashboardsByDashboardType searches.
                        List<String> dashboardTypes = StringTools.getListFromCsv(strDashboardTypes);
                        ObjectUtil.setProperty(oBCDashBoard, strProperty, dashboardTypes);
                    }// Localized titles
                    else if (eDashBoardProperties.NAMES.getValue().equals(strProperty)) {
                        List<BCDashboardTitles> dashboardTitlesList = new ArrayList<>();
                        ThingNameInfo.Atom dashboardProp = null;
                        BCDashboardTitles dashboardTitle = null;
                        // Each element is a ThingNameInfo.Atom whose language and name become one
                        // BCDashboardTitles entry.
                        Collection dashBoardTitles = (Collection) oPropertiesMap.get(strProperty);
                        // Holds the collection's monitor while iterating, which shields the loop
                        // only from other code that locks the same collection.
                        synchronized (dashBoardTitles) {
                            Iterator iterator = dashBoardTitles.iterator();
                            while (iterator.hasNext()) {
                                dashboardTitle = new BCDashboardTitles();
                                dashboardProp = (ThingNameInfo.Atom) iterator.next();
                                dashboardTitle.setLanguage(dashboardProp.getLang());
                                dashboardTitle.setTitle(dashboardProp.getName());
                                dashboardTitlesList.add(dashboardTitle);
                            }
                        }
                        // Stored under "dashboardTitles", the bean property, rather than under the
                        // thing's "names" key.
                        ObjectUtil.setProperty(oBCDashBoard, "dashboardTitles", dashboardTitlesList.toArray(new BCDashboardTitles[dashboardTitlesList.size()]));
                    } else {
                        ObjectUtil.setProperty(oBCDashBoard, strProperty, oPropertiesMap.get(strProperty));
                    }
                } else if (eDashBoardProperties.USERALIAS.getValue().equals(strProperty)) {
                    ListAliases2 oListAliases2 = (ListAliases2) ProviderHelper.getCommandManager().getCommand(ContextFactory.acquireAdminContext(), "listAliases2");
                    String[] aliases = oListAliases2.listAliases(ContextFactory.acquireAdminContext(), oBCDashBoardThingView.getThingID());
                    List<String> aliasList = new ArrayList<>();
                    // Copies the alias array into a list in the order the command returned it.
                    for (int index = 0; index < aliases.length; index++) {
                        String alias = aliases[index];
                        aliasList.add(alias);
                    }
                    ObjectUtil.setProperty(oBCDashBoard, strProperty, aliasList);
                }
            }
            return oBCDashBoard;
        } catch (PortalException e) {
            throw new SbpmException(e);
        } catch (Exception e) {
            throw new SbpmException(e);
        }
    }

    /**
     * Fills only the group's name and dbID; unlike the listing methods, no access permission is
     * attached.
     */
    private DashboardGroup buildBCDashBoardGroup(ThingView oThingView) throws PortalException {
        DashboardGroup dashboardGroup = new DashboardGroup();
        dashboardGroup.setGroupName((String) oThingView.getProperties().get("name"));
        dashboardGroup.setDbID((Integer) oThingView.getProperties().get("dbID"));
        return dashboardGroup;
    }

    /**
     * Rules: the URI must be non-null and the user must hold the given right. A thing without
     * dashboardInfo must be a direct child of the dashboard container, which admits group folders
     * at the root but rejects deeper folders. A thing with dashboardInfo passes wherever it sits.
     */
    private void validateDashboardThingID(IURI poDashboardThingURI, String pstrUserID, int piAccessRight) throws PortalException, SbpmException, BCLocalizedException {
        if (poDashboardThingURI != null) {
            // The URI is cast to ThingID, so callers must pass a thing URI such as one from getURI
            // or getThingIDFromDbID.
            IThingID oDashboardThing = (ThingID) poDashboardThingURI;
            checkAccessPermission(oDashboardThing, pstrUserID, piAccessRight);
            Map<?, ?> oPropertiesMap = ProviderHelper.getIViewPropertiesMap(poDashboardThingURI, pstrUserID);
            if (!oPropertiesMap.containsKey(eDashBoardProperties.WIDGETSINFO.getValue())) {
                Object containerParentThing = oPropertiesMap.get(PARENT_ID);

                if (containerParentThing == null) {
                    throw new BCLocalizedException("SBPAPIE0010", ProviderHelper.getUserLocale(pstrUserID));
                }
                // Parents are compared by dbID, so two different URI objects that point to the
                // same container still count as equal.
                Integer containerParentDbID = ((IThingID) containerParentThing).getDbID();
                Integer dashboardContainerDbID = ((IThingID) PortalSystem.getPortalSystem().acquireURI(BC_WIDGET_DASHBOARD_CONTAINER)).getDbID();
                if (!containerParentDbID.equals(dashboardContainerDbID)) {
                    throw new BCLocalizedException("SBPAPIE0010", ProviderHelper.getUserLocale(pstrUserID));
                }
            }
        } else {
            throw new BCLocalizedException("SBPAPIE0010", ProviderHelper.getUserLocale(pstrUserID));
        }
    }

    /**
     * Leaves the check to the access mechanics' checkAccess, with none of the localized messages
     * that checkAccessPermission raises.
     */
    private void checkRights(IThingID poThingID, String pstrUserID, int piAccessRight) throws PortalException {
        IThingID oUserThingID = ProviderHelper.getCurrentContext(pstrUserID).getUserID();
        IAccessMechanics oAccessMechanics = ProviderHelper.getAccessMechanics(poThingID);
        oAccessMechanics.checkAccess(poThingID, oUserThingID, piAccessRight, null);
    }

    @Override
    public DashboardContainer getDashboardGroupNames(String userID) throws PortalAccessException, SbpmException {
        // Lists only the group folders at the container root, with names and dbIDs. It applies no
        // view check and sets no permissions, unlike the dashboard listings.
        DashboardContainer dashboardContainer = new DashboardContainer();
        try {
            IThingID containerId = (IThingID) PortalSystem.getPortalSystem().acquireURI(BC_WIDGET_DASHBOARD_CONTAINER);
            IThingID oUserId = ProviderHelper.getCurrentContext(userID).getUserID();
            IListView oThingViewList = this.getDashBoardViewList(containerId, oUserId);
            for (int i = 0; i < oThingViewList.size(); i++) {
                ThingView oThingView = (ThingView) oThingViewList.get(i);
                if ("folder".equals(oThingView.getProperties().get("XTypeName"))) {
                    DashboardGroup oDashboardGroup = this.buildBCDashBoardGroup(oThingView);
                    if (oDashboardGroup != null) {
                        dashboardContainer.add(oDashboardGroup);
                    }
                }
            }
            return dashboardContainer;
        } catch (PortalException e) {
            Debug.debug(e.getMessage());
            throw new SbpmException(e);
        } catch (Exception e) {
            Debug.debug(e.getMessage());
            throw new SbpmException(e);
        }
    }

    /**
     * Reads the user's full right set once. Each of the four rights used in this class (view 0,
     * create 1, modify 4, delete 7) has its own localized message, with the thing's display name
     * as the parameter.
     */
    private void checkAccessPermission(IThingID thingID, String userID, int accessRights) throws PortalException, SbpmException, BCLocalizedException {
        IThingID oUserThingID = ProviderHelper.getCurrentContext(userID).getUserID();
        IRightSet rightSet = ProviderHelper.getAccessMechanics(thingID).getAccessEx(thingID, oUserThingID);
        if (!rightSet.hasRight(accessRights)) {
            if (accessRights == 0)
                throw new BCLocalizedException("SBPAPIE0013", ProviderHelper.getUserLocale(userID), new String[]{thingID.getThing().getName()});
            else if (accessRights == 4)
                throw new BCLocalizedException("SBPAPIE0014", ProviderHelper.getUserLocale(userID), new String[]{thingID.getThing().getName()});
            else if (accessRights == 7)
                throw new BCLocalizedException("SBPAPIE0015", ProviderHelper.getUserLocale(userID), new String[]{thingID.getThing().getName()});
            else if (accessRights == 1)
                throw new BCLocalizedException("SBPAPIE0016", ProviderHelper.getUserLocale(userID), new String[]{thingID.getThing().getName()});
        }
    }

    /**
     * Fetches the right set once, then sets only the flags named in accessSet. Example: the group
     * set {1,0,4,7} for a user with view and modify gives canCreate false, canView true, canEdit
     * true and canDelete false.
     */
    private AccessPermission getAccessPermission(IThingID thingID, String userID, int[] accessSet) throws PortalException {
        IThingID oUserThingID = ProviderHelper.getCurrentContext(userID).getUserID();
        IRightSet rightSet = ProviderHelper.getAccessMechanics(thingID).getAccessEx(thingID, oUserThingID);
        AccessPermission accessPermission = new AccessPermission();
        for (int value : accessSet) {
            if (value == 1)
                accessPermission.setCanCreate(rightSet.hasRight(1));
            else if (value == 0)
                accessPermission.setCanView(rightSet.hasRight(0));
            else if (value == 4)
                accessPermission.setCanEdit(rightSet.hasRight(4));
            else if (value == 7)
                accessPermission.setCanDelete(rightSet.hasRight(7));
        }
        return accessPermission;
    }

    /**
     * Method used for processing Base64 encoded app space information.
     *
     * @param p_strAppSpaceInfo AppSpace info
     * @return AppSpace info in JSON
     * @throws UnsupportedEncodingException
     */
    private static String processAppSpaceInfo(String p_strAppSpaceInfo) throws UnsupportedEncodingException {
        // Returns the input unchanged unless its UTF-8 bytes pass the Base64 test, in which case
        // it returns the decoded bytes read as UTF-8. A null input fails at getBytes.
        String strAppSpace = null;
        if (com.webmethods.rtl.encode.Base64.isBase64(p_strAppSpaceInfo.getBytes(StandardCharsets.UTF_8))) {
            strAppSpace = new String(Base64.decode(p_strAppSpaceInfo.getBytes(StandardCharsets.UTF_8)), "UTF-8");
        } else {
            strAppSpace = p_strAppSpaceInfo;
        }
        return strAppSpace;
    }

    /**
     * Method used for exporting app space info.
     *
     * @param p_iAppSpaceId AppSpace ID
     */
    public String exportAppSpace(Integer p_iAppSpaceId, String p_strUserID) throws SbpmException, BCLocalizedException {
        // Only members of the admin role may export; anyone else gets a localized error without
        // any portal call.
        if (ProviderHelper.hasAdminRoleMembership(p_strUserID)) {
            try {
                IContext oContext = ContextFactory.acquireAdminContext();
                IURI oAppSpaceThingId = ProviderHelper.getURI(p_iAppSpaceId.intValue());
                Map<String, String> oPropertiesMap = new HashMap<>();
                // Export options: the root is the thing's URI string, with content and ACLs
                // included, content refs, subscriptions and versions excluded, and the package
                // marked auto-deployable.
                oPropertiesMap.put("exportRoot", oAppSpaceThingId.toString());
                oPropertiesMap.put("depth", "0");
                oPropertiesMap.put("exportContent", "true");
                oPropertiesMap.put("exportContentRefs", "false");
                oPropertiesMap.put("exportAcls", "true");
                oPropertiesMap.put("exportSubscriptions", "false");
                oPropertiesMap.put("exportVersions", "false");
                oPropertiesMap.put("autoDeployable", "true");
                // Runs under the admin context and returns whatever string the exporter produces;
                // any failure becomes an SbpmException.
                return ExportAppSpace.getInstance().export(oContext, oPropertiesMap);
            } catch (Exception e) {
                e.printStackTrace();
                throw new SbpmException(e);
            }
        } else {
            throw new BCLocalizedException("SBPAPIE0048", ProviderHelper.getUserLocale(p_strUserID));
        }
    }

    /**
     * Method  used to delete a dashboard layout
     *
     * @param layoutId Layout Id
     * @param userID   User Id
     * @throws PortalAccessException
     * @throws SbpmException
     */

    @Override
    public void deleteDashboardLayout(Integer layoutId, String userID) throws PortalAccessException, SbpmException {
        try {
            // Makes no reserved-name or rights check of its own; deletion goes through the layout
            // container's policy with the caller's context.
            IURI thingId = ProviderHelper.getURI(layoutId.intValue());
            IContext context = ProviderHelper.getCurrentContext(userID);
            IThingID containerId = (IThingID) PortalSystem.getPortalSystem().acquireURI(BC_DASHBOARD_LAYOUT_CONTAINER);
            IBizPolicyManager bpm = (IBizPolicyManager) PortalSystem.getBizPolicyProvider();
            IContainerPolicy cp = (IContainerPolicy) bpm.getBizPolicy(containerId);
            // Unlike dashboard deletion, the dashboard container's stamp is not touched after
            // removing a layout.
            cp.delete(context, thingId);
            Debug.debug("Layout - " + layoutId + " has been deleted.");
        } catch (PortalException e) {
            Debug.debug(e.getMessage());
            if (e instanceof PortalAccessException) {
                throw (PortalAccessException) e;
            } else {
                throw new SbpmException(e);
            }
        }
    }

    /**
     * Method used for getting gadget list of specific space id.
     *
     * @param p_AppSpaceID AppSpace ID
     * @return List of gadget IDs
     */
    public static List<String> getGadgetsList(Integer p_AppSpaceID) throws SbpmException {
        // Lists every widget type of a stored dashboard in row, column and widget order, keeping
        // duplicates and applying no access filter. Example: columns holding types [a,b] and [a]
        // give [a,b,a].
        Debug.debug("BCDashboardProvider:getGadgetsList() - AppSpaceID : " + p_AppSpaceID);
        List<String> oGadgetsIDList = new ArrayList<String>();
        try {
            IURI thingId = ProviderHelper.getURI(p_AppSpaceID.intValue());
            // Properties are read under the fixed user name "sysadmin", so the caller's rights are
            // not consulted.
            Map<?, ?> properties = ProviderHelper.getIViewPropertiesMap(thingId, "sysadmin");
            String strDashboard = processAppSpaceInfo((String) properties.get(eDashBoardProperties.WIDGETSINFO.getValue()));
            JsonParser parser = new JsonParser();
            JsonObject json = (JsonObject) parser.parse(strDashboard);
            JsonArray oRows = json.getAsJsonArray(PAYLOAD_ATTRIBUTE_ROWS);
            for (int iRows = 0; iRows < oRows.size(); iRows++) {
                JsonObject oRow = (JsonObject) oRows.get(iRows);
                JsonArray oColumns = oRow.getAsJsonArray(PAYLOAD_ATTRIBUTE_COLUMNS);
                for (int iColumns = 0; iColumns < oColumns.size(); iColumns++) {
                    JsonObject oColumn = (JsonObject) oColumns.get(iColumns);
                    // Unlike getBCDashboard, empty widget arrays need no special case here,
                    // because the inner loop simply does not run.
                    JsonArray oGadgets = oColumn.getAsJsonArray(PAYLOAD_ATTRIBUTE_GADGETS);
                    for (int iGadget = 0; iGadget < oGadgets.size(); iGadget++) {
                        JsonObject oGadget = (JsonObject) oGadgets.get(iGadget);
                        String strGadgetID = oGadget.get(PAYLOAD_ATTRIBUTE_GADGETS_TYPE).getAsString();
                        oGadgetsIDList.add(strGadgetID);
                    }
                }
            }
        } catch (PortalException e) {
            Debug.debug(e.getMessage());
            throw new SbpmException(e);
        } catch (Exception e) {
            Debug.debug(e.getMessage());
            throw new SbpmException(e);
        }
        Debug.debug("BCDashboardProvider:getGadgetsList() - Return : " + oGadgetsIDList);
        return oGadgetsIDList;
    }

    /**
     * Method used to set timestamp to the dashboard container.
     *
     * @throws PortalException
     */
    private void setAppSpaceContainerTimeStamp() throws PortalException {
        // Marks the dashboard container as modified by the admin user, after dashboard create,
        // update and delete, so the container's modification stamp reflects dashboard changes.
        IThingID oAppSpaceContainer = (IThingID) PortalSystem.getPortalSystem().acquireURI(BC_WIDGET_DASHBOARD_CONTAINER);
        IThingID oSysadminThing = ContextFactory.acquireAdminContext().getUserID();
        oAppSpaceContainer.getThing().setModified(oSysadminThing);
    }

}
