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
    /** Things a Business Console host has installed, made on first use: preference portlets, containers, the PAP. */
    private static final List<String> INSTALLED = Arrays.asList("sbpmPreferences", "processSbpUserPreferences",
        "taskSbpUserPreferences", "caseSbpUserPreferences", "dashboardSbpUserPreferences", "bc.dashboard.container",
        "bc.dashboard.layout.container", "pap.user.profile", "group.task.template.container",
        "webm.apps.data.security.data");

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
