// Stand-in for My webMethods Server's portal system services (the type PortalSystem.getPortalSystem() returns).
package com.webmethods.portal.system;

public interface IPortalSystem
{
    /** The URI for a URI text, alias or database id, or null (a thing the host installs is made on first use). */
    IURI acquireURI(String uri);

    /** The directory principal behind a principal URI, or null. */
    Object lookup(IURI uri);

    /** The URI for a URI text, alias or database id, or null. */
    IURI resolveURIByPath(String path);
}
