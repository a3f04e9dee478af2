// Stand-in for a SAML service provider registered with My webMethods Server's identity provider:
// its relay state and the attributes it receives for a signed-in user.
package com.webmethods.portal.system.sso.saml.idp;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.service.dir.impl.DirectoryStore;

import java.util.LinkedHashMap;
import java.util.Map;

public class SAMLServiceProvider
{
    private final String relayState;

    public SAMLServiceProvider(String relayState)
    {
        this.relayState = relayState;
    }

    public String getRelayState()
    {
        return relayState;
    }

    /** The user's name and directory attributes (those with a value), one value each. */
    public Map<String, String[]> getAttributeMap(IContext context)
    {
        Map<String, String[]> map = new LinkedHashMap<String, String[]>();
        map.put("name", new String[] {context.getUserName()});
        for (Map.Entry<String, Object> e : DirectoryStore.getInstance().attributes(context.getUserID()).entrySet())
        {
            if (e.getValue() != null)
            {
                map.put(e.getKey(), new String[] {e.getValue().toString()});
            }
        }
        return map;
    }
}
