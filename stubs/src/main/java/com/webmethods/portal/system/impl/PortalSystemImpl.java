// Stand-in for My webMethods Server's portal system services over the in-memory ThingService and directory.
package com.webmethods.portal.system.impl;

import com.webmethods.caf.faces.search.saved.SavedSearchFolders;
import com.webmethods.portal.service.dir.impl.DirSystem;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.system.IPortalSystem;
import com.webmethods.portal.system.IURI;

import java.util.Arrays;
import java.util.List;

public class PortalSystemImpl implements IPortalSystem
{
    /**
     * Things a Business Console host has installed, made on first use: the preference portlets, the dashboard and
     * template containers, the user profile PAP, the process instance details portlet, the task and security folders
     * and the console's privileges (with no access list: open to all).
     */
    private static final List<String> INSTALLED = Arrays.asList("sbpmPreferences", "processSbpUserPreferences",
        "taskSbpUserPreferences", "caseSbpUserPreferences", "dashboardSbpUserPreferences", "bc.dashboard.container",
        "bc.dashboard.layout.container", "pap.user.profile", "group.task.template.container",
        "webm.apps.mon.biz.process.instance.bpmdetail.info", "webm.apps.data.security.data", "webm.apps.workflow",
        "webm.apps.workflow.monitor", "webm.apps.workflow.inbox", "webm.apps.config.ws.mgmt.task.engine",
        "webm.apps.config.process.admin", "webm.apps.mon.biz.process.instance.list", "group.task.template.create",
        "group.task.template.read", "group.task.create", "group.task.details.view", "bc.customize",
        "bc.general.priv.analytics", "bc.general.priv.processes", "bc.general.priv.whn", "bc.general.priv.instanttask",
        "bc.task.priv.summarytab", "bc.task.priv.inboxmenu", "bc.task.priv.inboxsavedsearchfilter",
        "bc.task.priv.lm.actions", "bc.task.priv.details.actions", "bc.task.priv.details.priority",
        "bc.process.priv.summarytab", "bc.process.priv.lm.actions", "bc.process.priv.details.actions",
        "bc.case.priv.summarytab", "bc.case.priv.lm.actions", "bc.case.priv.details.actions",
        "bc.dashboard.priv.dashboardmenu");

    /** The thing with this URI text, alias or database id; null when there is none (installed things are made). */
    public IURI acquireURI(String uri)
    {
        IURI found = resolveURIByPath(uri);
        return found != null || !INSTALLED.contains(uri) ? found : ThingService.getInstance().acquire(uri);
    }

    public Object lookup(IURI uri)
    {
        return new DirSystem().lookup(uri);
    }

    /** The thing with this URI text, alias or database id, or null; the host's directory and saved searches exist. */
    public IURI resolveURIByPath(String path)
    {
        DirectoryStore.getInstance();
        SavedSearchFolders.root();
        return ThingService.getInstance().resolve(path);
    }
}
