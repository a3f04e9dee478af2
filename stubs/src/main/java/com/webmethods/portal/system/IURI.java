// Stand-in for My webMethods Server's resource identifier (com.webmethods.portal.system.IURI).
// In the stand-in every IURI is a ThingID of the in-memory ThingService; toString() gives its URI text.
package com.webmethods.portal.system;

public interface IURI
{
}
