// Stand-in for the query provider of a My webMethods Server directory service (returned by IDirService.getDirQueryProvider()).
// Principal types: 0 = user, 1 = group, 2 = role.
package com.webmethods.portal.service.dir;

import com.webmethods.common.search.query.impl.SearchQuery;
import com.webmethods.portal.service.view.IPagingCookie;

public interface IDirQueryProvider
{
    IDirPrincipal lookupByID(int type, String name);

    IDirPrincipalList search(int type, SearchQuery query, IPagingCookie cookie);
}
