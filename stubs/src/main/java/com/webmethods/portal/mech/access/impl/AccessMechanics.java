// Stand-in for My webMethods Server's access mechanics: rights of a user on a thing from the access lists
// (AclStore): the entries of the user and of his groups and roles, granted minus denied. The Administrator and
// members of the administrators role have every right; a thing with no list on it or above it is open to all.
package com.webmethods.portal.mech.access.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.mech.access.IAccessMechanics;
import com.webmethods.portal.mech.access.PortalAccessException;
import com.webmethods.portal.resources.Mech;
import com.webmethods.portal.service.dir.impl.DirPrincipal;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.access.IRightSet;
import com.webmethods.portal.service.meta2.access.RightSet;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AccessMechanics implements IAccessMechanics
{
    public static final int ALL_RIGHTS = -1;

    public int getAccess(IThingID thing, IThingID user, Object attributes)
    {
        DirectoryStore dir = DirectoryStore.getInstance();
        if (user != null && (user.equals(dir.findUser("Administrator")) || dir.isAdministrator(user)))
        {
            return ALL_RIGHTS;
        }
        Map<Integer, int[]> acl = AclStore.getInstance().effectiveAcl(thing);
        if (acl == null)
        {
            return ALL_RIGHTS;
        }
        if (user == null)
        {
            return 0;
        }
        List<IURI> principals = new ArrayList<IURI>();
        principals.add(user);
        for (DirPrincipal p : dir.memberships(user, DirectoryStore.GROUP))
        {
            principals.add(p.getDirectoryPrincipalID());
        }
        for (DirPrincipal p : dir.memberships(user, DirectoryStore.ROLE))
        {
            principals.add(p.getDirectoryPrincipalID());
        }
        int grant = 0;
        int deny = 0;
        for (IURI principal : principals)
        {
            Thing t = ThingService.getInstance().getThing(principal);
            int[] ace = t == null ? null : acl.get(t.getDbID());
            if (ace != null)
            {
                grant |= ace[0];
                deny |= ace[1];
            }
        }
        return grant & ~deny;
    }

    public IRightSet getAccessEx(IThingID thing, IThingID user)
    {
        return new RightSet(getAccess(thing, user, null));
    }

    public void checkAccess(IThingID thing, IThingID user, int right, Object attributes)
    {
        if (!getAccessEx(thing, user).hasRight(right))
        {
            throw new PortalAccessException(Mech.class, "POP.003.0025", user, thing);
        }
    }

    /** Checks a right of the context's user, unless the context's traits lift access checks. */
    public static void check(IContext context, IURI thing, int right)
    {
        if (context != null && context.getTraits() != null && !context.getTraits().hasAccess())
        {
            return;
        }
        Thing t = ThingService.getInstance().getThing(thing);
        if (t == null)
        {
            throw new PortalException("No such thing: " + thing);
        }
        new AccessMechanics().checkAccess(t.getID(), context == null ? null : context.getUserID(), right, null);
    }
}
