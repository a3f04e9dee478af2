// Stand-in for the configuration of a My webMethods Server directory service (returned by IDirService.getDirConfig()).
package com.webmethods.portal.service.dir;

import java.util.Map;

public interface IDirConfig
{
    /** Common attribute name (email, firstName, lastName) to the directory's own attribute name. */
    Map<String, String> getCommonUserAttributeMap();
}
