// Stand-in for My webMethods Server's container mechanics over the in-memory ThingService. Listings hold the
// children the user may view (right 0), sorted by the cookie's sort property ("ascending"/"descending";
// by database id otherwise) and paged by its 0-based start, exclusive end and page size.
package com.webmethods.portal.mech.storage.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.mech.access.impl.AccessMechanics;
import com.webmethods.portal.mech.storage.IContainerMechanics;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.IThingIDList;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.meta2.thing.impl.ThingIDList;
import com.webmethods.portal.service.meta2.view.impl.ThingView;
import com.webmethods.portal.service.view.IListView;
import com.webmethods.portal.service.view.IPagingCookie;
import com.webmethods.portal.service.view.impl.BasePagingCookie;
import com.webmethods.portal.service.view.impl.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContainerMechanics implements IContainerMechanics
{
    public IThingID getPrimaryChild(IThingID parent, String name)
    {
        for (Thing child : ThingService.getInstance().children(parent))
        {
            if (name != null && name.equals(child.getName()))
            {
                return child.getID();
            }
        }
        return null;
    }

    /** Children the user may view, from start; count < 0 means all. */
    public IThingIDList listChildren(IThingID parent, IThingID user, int start, int count)
    {
        ThingIDList result = new ThingIDList();
        List<Thing> children = visible(parent, user, 1);
        for (int i = Math.max(start, 0); i < children.size() && (count < 0 || result.size() < count); i++)
        {
            result.add(children.get(i).getID());
        }
        return result;
    }

    public IListView listChildren(IThingID parent, IThingID user, BasePagingCookie cookie, int flags, int depth)
    {
        return page(visible(parent, user, 1), cookie);
    }

    /** Descendants down to depth levels (depth <= 0: all), as ThingViews. */
    public IListView listDescendants(IThingID parent, IThingID user, IPagingCookie cookie, int typeMask, int flags,
        int depth, boolean checkAccess)
    {
        return page(visible(parent, checkAccess ? user : null, depth <= 0 ? -1 : depth), cookie);
    }

    /** The name itself when no child has it, else the first free "name_n". */
    public String makeUniqueName(IThingID parent, String name)
    {
        String candidate = name;
        for (int n = 1; getPrimaryChild(parent, candidate) != null; n++)
        {
            candidate = name + "_" + n;
        }
        return candidate;
    }

    public void moveChild(IThingID newParent, IThingID child)
    {
        Thing thing = ThingService.getInstance().getThing(child);
        Thing parent = ThingService.getInstance().getThing(newParent);
        if (thing == null || parent == null)
        {
            throw new PortalException("No such thing: " + (thing == null ? child : newParent));
        }
        thing.setParent(parent.getID());
    }

    /** Things below parent (levels deep, -1 = all) that the user may view; a null user sees all. */
    private static List<Thing> visible(IThingID parent, IThingID user, int levels)
    {
        List<Thing> result = new ArrayList<Thing>();
        AccessMechanics access = new AccessMechanics();
        for (Thing child : ThingService.getInstance().children(parent))
        {
            if (user == null || access.getAccessEx(child.getID(), user).hasRight(0))
            {
                result.add(child);
                if (levels != 1)
                {
                    result.addAll(visible(child.getID(), user, levels - 1));
                }
            }
        }
        return result;
    }

    private static IListView page(List<Thing> things, IPagingCookie cookie)
    {
        List<ThingView> views = new ArrayList<ThingView>();
        for (Thing thing : things)
        {
            views.add(new ThingView(thing));
        }
        if (cookie != null && cookie.getSort() != null)
        {
            final String sort = cookie.getSort();
            Comparator<ThingView> byProperty = (a, b) -> compare(a.getProperty(sort), b.getProperty(sort));
            views.sort(byProperty.thenComparing(v -> v.getThingID().getDbID()));
            if ("descending".equalsIgnoreCase(cookie.getOrder()))
            {
                Collections.reverse(views);
            }
        }
        int start = cookie == null ? 0 : Math.max(cookie.getStart(), 0);
        int end = views.size();
        if (cookie != null && cookie.getEnd() >= 0)
        {
            end = Math.min(end, cookie.getEnd());
        }
        if (cookie != null && cookie.getPageSize() > 0)
        {
            end = (int) Math.min(end, (long) start + cookie.getPageSize());
        }
        ListView result = new ListView();
        for (int i = start; i < end; i++)
        {
            result.add(views.get(i));
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b)
    {
        if (a == null || b == null)
        {
            return a == null ? (b == null ? 0 : 1) : -1;
        }
        if (a instanceof String && b instanceof String)
        {
            return ((String) a).compareToIgnoreCase((String) b);
        }
        if (a instanceof Comparable && a.getClass() == b.getClass())
        {
            return ((Comparable) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
