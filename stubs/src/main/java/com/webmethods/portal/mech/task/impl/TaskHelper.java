// Stand-in for My webMethods Server's task helpers (com.webmethods.portal.mech.task.impl.TaskHelper):
// status and priority codes, principal lookup and naming over the in-memory directory, task definitions.
package com.webmethods.portal.mech.task.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.dir.impl.DirPrincipal;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.task.ITaskDefinition;
import com.webmethods.portal.service.task.ITaskDefinitionService;
import com.webmethods.portal.service.task.impl.TaskDefinitionService;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TaskHelper
{
    /** Status names by code: 0 new, 1 active, 2 completed, 3 cancelled, 4 expired, 5 suspended, 6 error, 7 undefined. */
    private static final String[] STATUS = { "new", "active", "completed", "cancelled", "expired", "suspended", "error",
        "undefined" };

    /** Priority names by code (the bundle's codes: 1 critical ... 4 low; 0 normal). */
    private static final String[] PRIORITY = { "Normal", "Critical", "High", "Medium", "Low" };

    private TaskHelper()
    {
    }

    public static String getStringStatus(int status)
    {
        return status >= 0 && status < STATUS.length ? STATUS[status] : "undefined";
    }

    /** The code of a status name (or of a number text); PortalException for an unknown status. */
    public static int getIntStatus(String status)
    {
        for (int i = 0; i < STATUS.length; i++)
        {
            if (STATUS[i].equalsIgnoreCase(status == null ? null : status.trim()))
            {
                return i;
            }
        }
        try
        {
            return Integer.parseInt(status.trim());
        }
        catch (RuntimeException e)
        {
            throw new PortalException("Unknown task status: " + status);
        }
    }

    /** Active, suspended, error and undefined tasks are active; new, completed, cancelled and expired are not. */
    public static boolean isActiveStatus(int status)
    {
        return status == 1 || status == 5 || status == 6 || status == 7 || status < 0 || status >= STATUS.length;
    }

    public static String getStringPriority(int priority)
    {
        return priority >= 0 && priority < PRIORITY.length ? PRIORITY[priority] : String.valueOf(priority);
    }

    /** The code of a priority (a Number, a name or a number text); 0 for null or an unknown name. */
    public static int getIntPriority(Object priority)
    {
        if (priority instanceof Number)
        {
            return ((Number) priority).intValue();
        }
        String text = priority == null ? "" : priority.toString().trim();
        for (int i = 0; i < PRIORITY.length; i++)
        {
            if (PRIORITY[i].equalsIgnoreCase(text))
            {
                return i;
            }
        }
        return text.matches("-?\\d+") ? Integer.parseInt(text) : 0;
    }

    /** The URI of a thing by URI text, alias or database id, or null. */
    public static IURI getURI(String id)
    {
        return ThingService.getInstance().resolve(id);
    }

    public static ITaskDefinitionService getTaskDefinitionService()
    {
        return new TaskDefinitionService();
    }

    /** The class loader for a task type's business data class. */
    public static ClassLoader getClassLoader(ITaskDefinition definition)
    {
        return TaskHelper.class.getClassLoader();
    }

    /** The rule things (IThingID) in a delegation rules folder. */
    public static List getRulesList(IThingID folder, boolean includeDisabled, boolean includeExpired)
    {
        List<IThingID> rules = new ArrayList<IThingID>();
        for (Thing rule : ThingService.getInstance().children(folder))
        {
            rules.add(rule.getID());
        }
        return rules;
    }

    /** A user, group or role by name, URI text or database id; null when there is none. */
    public static IURI lookupPrincipal(String name)
    {
        for (int type = 0; type <= 2; type++)
        {
            IURI uri = lookupPrincipal(name, type);
            if (uri != null)
            {
                return uri;
            }
        }
        return null;
    }

    /** A principal of a type (0 user, 1 group, 2 role) by name, or any principal by URI text or database id. */
    public static IURI lookupPrincipal(String name, int type)
    {
        if (name == null)
        {
            return null;
        }
        IThingID byURI = ThingService.getInstance().resolve(name);
        if (byURI != null && DirectoryStore.getInstance().principal(byURI) != null)
        {
            return byURI;
        }
        DirPrincipal principal = DirectoryStore.getInstance().find(name, type);
        return principal == null ? null : principal.getDirectoryPrincipalID();
    }

    /** The user (its thing id) with this name, or null. */
    public static Object lookupUser(String name)
    {
        return DirectoryStore.getInstance().findUser(name);
    }

    /** The name of a principal; the thing's name or URI text when the directory does not know it; null for null. */
    public static String principalName(IURI uri)
    {
        if (uri == null)
        {
            return null;
        }
        DirPrincipal principal = DirectoryStore.getInstance().principal(uri);
        if (principal != null)
        {
            return principal.getName();
        }
        Thing thing = ThingService.getInstance().getThing(uri);
        return thing != null && thing.getName() != null ? thing.getName() : uri.toString();
    }

    /** A principal as a thing id: an IURI, or a name, URI text or database id; PortalException when unknown. */
    public static IThingID toPrincipal(Object value)
    {
        IURI uri = value instanceof IURI ? (IURI) value : lookupPrincipal(value == null ? null : value.toString());
        IThingID id = uri == null ? null : ThingService.getInstance().resolve(uri.toString());
        if (id == null)
        {
            throw new PortalException("Unknown principal: " + value);
        }
        return id;
    }

    /** Whether a principal is the one named by a value (an IURI, or a name, URI text or database id). */
    public static boolean principalMatches(IURI principal, Object value)
    {
        if (principal == null || value == null)
        {
            return false;
        }
        Integer id = dbID(principal);
        if (value instanceof IURI)
        {
            return id != null && id.equals(dbID((IURI) value));
        }
        String text = value.toString();
        return text.equals(principal.toString()) || text.equals(String.valueOf(id))
            || text.equalsIgnoreCase(principalName(principal));
    }

    /** Database ids of a principal and of the groups and roles it belongs to (directly or not). */
    public static Set<Integer> principalKeys(IURI principal)
    {
        Set<Integer> keys = new LinkedHashSet<Integer>();
        Integer own = dbID(principal);
        if (own != null)
        {
            keys.add(own);
            for (int type : new int[] { DirectoryStore.GROUP, DirectoryStore.ROLE })
            {
                for (DirPrincipal membership : DirectoryStore.getInstance().memberships(principal, type))
                {
                    keys.add(membership.getDirectoryPrincipalID().getDbID());
                }
            }
        }
        return keys;
    }

    /** The database id behind a URI, or null. */
    public static Integer dbID(IURI uri)
    {
        if (uri instanceof IThingID)
        {
            return ((IThingID) uri).getDbID();
        }
        IThingID id = uri == null ? null : ThingService.getInstance().resolve(uri.toString());
        return id == null ? null : id.getDbID();
    }
}
