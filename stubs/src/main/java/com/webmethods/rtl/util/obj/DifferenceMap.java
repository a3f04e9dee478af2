// Stand-in for the webMethods runtime library's difference map (com.webmethods.rtl.util.obj.DifferenceMap):
// the changed fields of an object, in the order they were put, each with its old and new value.
package com.webmethods.rtl.util.obj;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class DifferenceMap
{
    private final Map<String, DifferenceEntry> entries = new LinkedHashMap<String, DifferenceEntry>();

    public DifferenceMap()
    {
    }

    /** Records a changed field; a later put for the same key replaces the earlier one. */
    public void put(String key, Object oldValue, Object newValue)
    {
        entries.put(key, new DifferenceEntry(key, oldValue, newValue));
    }

    /** Iterates over the DifferenceEntry values. */
    public Iterator<DifferenceEntry> iterator()
    {
        return entries.values().iterator();
    }
}
