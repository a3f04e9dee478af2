// Stand-in for My webMethods Server's context traits (com.webmethods.portal.bizPolicy.ITraits).
package com.webmethods.portal.bizPolicy;

public interface ITraits
{
    /** Whether access checks apply under these traits. */
    boolean hasAccess();
}
