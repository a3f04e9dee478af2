// Stand-in for My webMethods Server's context traits: ACCESS_FREE_TRAITS lifts the access checks.
package com.webmethods.portal.bizPolicy.impl;

import com.webmethods.portal.bizPolicy.ITraits;

public class Traits implements ITraits
{
    public static final ITraits ACCESS_FREE_TRAITS = new Traits(false);
    public static final ITraits DEFAULT_TRAITS = new Traits(true);

    private final boolean access;

    private Traits(boolean access)
    {
        this.access = access;
    }

    public boolean hasAccess()
    {
        return access;
    }
}
