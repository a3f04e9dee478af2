// Stand-in for My webMethods Server's thing service: the in-memory store of every thing
// (users, groups, folders, tasks, dashboards, comments, ...), found by database id, URI text or alias.
package com.webmethods.portal.service.meta2.impl;

import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;
import com.webmethods.portal.system.IURI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ThingService
{
    private static final ThingService INSTANCE = new ThingService();

    private final AtomicInteger nextDbID = new AtomicInteger(1000);
    private final Map<Integer, Thing> byDbID = new ConcurrentHashMap<Integer, Thing>();
    private final Map<String, Thing> byURI = new ConcurrentHashMap<String, Thing>();
    private final Map<String, Thing> byAlias = new ConcurrentHashMap<String, Thing>();

    public static ThingService getInstance()
    {
        return INSTANCE;
    }

    public IThingID getThingIDFromDbID(int dbID)
    {
        Thing thing = byDbID.get(dbID);
        return thing == null ? null : thing.getID();
    }

    public Object getThingIDFromDbID(Integer dbID)
    {
        return dbID == null ? null : getThingIDFromDbID(dbID.intValue());
    }

    /** The thing with this URI text, alias or database id, or null. */
    public ThingID resolve(String path)
    {
        if (path == null)
        {
            return null;
        }
        Thing thing = byURI.get(path);
        if (thing == null)
        {
            thing = byAlias.get(path);
        }
        if (thing == null && path.matches("\\d+"))
        {
            thing = byDbID.get(Integer.valueOf(path));
        }
        return thing == null ? null : thing.getID();
    }

    /** The thing with this URI text, alias or database id; a new thing with that URI when there is none. */
    public ThingID acquire(String path)
    {
        ThingID id = resolve(path);
        return id != null ? id : create(path, path, null, null).getID();
    }

    /** Creates a thing under a parent (or none); a null URI gets one made from the new database id. */
    public synchronized Thing create(String uri, String name, String xtype, IThingID parent)
    {
        int dbID = nextDbID.incrementAndGet();
        String text = uri != null ? uri : "thing:" + dbID;
        Thing thing = new Thing(new ThingID(dbID, text), name);
        thing.setXType(xtype);
        thing.setParent(parent == null ? null : getThing(parent).getID());
        byDbID.put(dbID, thing);
        byURI.put(text, thing);
        return thing;
    }

    public Thing getThing(IURI uri)
    {
        if (uri instanceof IThingID)
        {
            return byDbID.get(((IThingID) uri).getDbID());
        }
        return uri == null ? null : byURI.get(uri.toString());
    }

    public List<Thing> children(IURI parent)
    {
        Thing p = getThing(parent);
        List<Thing> result = new ArrayList<Thing>();
        if (p == null)
        {
            return result;
        }
        for (Thing thing : byDbID.values())
        {
            if (p.getID().equals(thing.getParent()))
            {
                result.add(thing);
            }
        }
        result.sort((a, b) -> a.getDbID().compareTo(b.getDbID()));
        return result;
    }

    /** Replaces the aliases of a thing. */
    public synchronized void setAliases(IURI uri, List<String> aliases)
    {
        Thing thing = getThing(uri);
        for (String old : thing.getAliases())
        {
            byAlias.remove(old);
        }
        thing.getAliases().clear();
        for (String alias : aliases)
        {
            thing.getAliases().add(alias);
            byAlias.put(alias, thing);
        }
    }

    /** Deletes a thing and everything below it. */
    public synchronized void delete(IURI uri)
    {
        Thing thing = getThing(uri);
        if (thing == null)
        {
            return;
        }
        for (Thing child : children(thing.getID()))
        {
            delete(child.getID());
        }
        byDbID.remove(thing.getDbID());
        byURI.remove(thing.getID().toString());
        for (String alias : thing.getAliases())
        {
            byAlias.remove(alias);
        }
    }
}
