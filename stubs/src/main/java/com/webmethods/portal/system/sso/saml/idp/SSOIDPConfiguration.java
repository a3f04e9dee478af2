// Stand-in for My webMethods Server's SAML identity-provider configuration (com.webmethods.portal.system.sso.saml.idp.SSOIDPConfiguration):
// the registered SAML service providers, by URL.
package com.webmethods.portal.system.sso.saml.idp;

import com.webmethods.portal.PortalException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SSOIDPConfiguration
{
    private static final SSOIDPConfiguration INSTANCE = new SSOIDPConfiguration();

    private final Map<String, SAMLServiceProvider> providers = new ConcurrentHashMap<String, SAMLServiceProvider>();

    public static SSOIDPConfiguration getInstance()
    {
        return INSTANCE;
    }

    /** Registers a service provider (runs and tests): its URL and the relay state sent along with responses. */
    public void addServiceProvider(String url, String relayState)
    {
        providers.put(url, new SAMLServiceProvider(relayState));
    }

    /** The service provider registered for that URL; PortalException when there is none. */
    public SAMLServiceProvider getSAMLServiceProvider(String url)
    {
        SAMLServiceProvider provider = url == null ? null : providers.get(url);
        if (provider == null)
        {
            throw new PortalException("No SAML service provider registered for " + url);
        }
        return provider;
    }
}
