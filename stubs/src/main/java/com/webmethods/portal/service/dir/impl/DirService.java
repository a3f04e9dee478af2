// Stand-in for a My webMethods Server directory service over the in-memory DirectoryStore: attributes, its config,
// memberships (IDirPrincipalProvider) and search (IDirQueryProvider) in one object.
package com.webmethods.portal.service.dir.impl;

import com.webmethods.common.search.query.impl.SearchQuery;
import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.dir.IDirConfig;
import com.webmethods.portal.service.dir.IDirPrincipal;
import com.webmethods.portal.service.dir.IDirPrincipalList;
import com.webmethods.portal.service.dir.IDirPrincipalProvider;
import com.webmethods.portal.service.dir.IDirQueryProvider;
import com.webmethods.portal.service.dir.IDirService;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.service.view.IPagingCookie;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DirService implements IDirService, IDirConfig, IDirPrincipalProvider, IDirQueryProvider
{
    private final Thing thing;
    private final boolean ldap;
    private final boolean system;

    public DirService(Thing thing, boolean ldap, boolean system)
    {
        this.thing = thing;
        this.ldap = ldap;
        this.system = system;
    }

    public ThingID getID()
    {
        return thing.getID();
    }

    public String getComponentName()
    {
        return thing.getName();
    }

    public boolean isLdapDirectory()
    {
        return ldap;
    }

    public boolean isSystemDirectory()
    {
        return system;
    }

    public Object getAttribute(IURI principal, String name)
    {
        DirPrincipal p = DirectoryStore.getInstance().principal(principal);
        return p == null ? null : p.getProperty(name);
    }

    public void setAttribute(IURI principal, String name, String value)
    {
        DirPrincipal p = DirectoryStore.getInstance().principal(principal);
        if (p == null)
        {
            throw new PortalException("No such principal: " + principal);
        }
        p.setAttribute(name, value);
    }

    public IDirConfig getDirConfig()
    {
        return this;
    }

    /** LDAP directories name the attributes mail, givenName and sn. */
    public Map<String, String> getCommonUserAttributeMap()
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("email", ldap ? "mail" : "email");
        map.put("firstName", ldap ? "givenName" : "firstName");
        map.put("lastName", ldap ? "sn" : "lastName");
        return map;
    }

    public IDirPrincipalProvider getDirPrincipalProvider()
    {
        return this;
    }

    public IDirPrincipalList getGroupMembership(IURI principal)
    {
        return new DirPrincipalList(DirectoryStore.getInstance().memberships(principal, DirectoryStore.GROUP));
    }

    public IDirPrincipalList getRoleMembership(IURI principal)
    {
        return new DirPrincipalList(DirectoryStore.getInstance().memberships(principal, DirectoryStore.ROLE));
    }

    public IDirQueryProvider getDirQueryProvider()
    {
        return this;
    }

    /** The principal of this directory with that name; PortalException when there is none. */
    public IDirPrincipal lookupByID(int type, String name)
    {
        DirPrincipal p = DirectoryStore.getInstance().find(getID(), name, type);
        if (p == null)
        {
            throw new PortalException("No such principal in directory " + getComponentName() + ": " + name);
        }
        return p;
    }

    /**
     * Principals of a type whose name, display name, first/last name or email contains the query text
     * (case-insensitive, '*' ignored; the whole name when the query is exact). Sorted by name ("descending" reverses);
     * the cookie's start is 1-based, its page size (and the query's maximum) limit the result.
     */
    public IDirPrincipalList search(int type, SearchQuery query, IPagingCookie cookie)
    {
        String text = query == null || query.getText() == null ? "" : query.getText().replace("*", "").trim();
        text = text.toLowerCase(Locale.ROOT);
        List<DirPrincipal> hits = new ArrayList<DirPrincipal>();
        for (DirPrincipal p : DirectoryStore.getInstance().list(getID(), type))
        {
            if (text.isEmpty() || (query.isExact() ? p.getName().equalsIgnoreCase(text) : matches(p, text)))
            {
                hits.add(p);
            }
        }
        if (cookie != null && "descending".equalsIgnoreCase(cookie.getOrder()))
        {
            Collections.reverse(hits);
        }
        int from = cookie == null ? 0 : Math.max(0, cookie.getStart() - 1);
        int count = cookie == null || cookie.getPageSize() <= 0 ? Integer.MAX_VALUE : cookie.getPageSize();
        if (query != null && query.getMaxResults() > 0)
        {
            count = Math.min(count, query.getMaxResults());
        }
        int to = (int) Math.min(hits.size(), (long) from + count);
        return new DirPrincipalList(from >= to ? Collections.<DirPrincipal>emptyList() : hits.subList(from, to));
    }

    private static boolean matches(DirPrincipal p, String text)
    {
        String[] fields = {p.getName(), p.getDisplayName(), p.text("firstName"), p.text("lastName"), p.text("email")};
        for (String field : fields)
        {
            if (field.toLowerCase(Locale.ROOT).contains(text))
            {
                return true;
            }
        }
        return false;
    }
}
