// Stand-in for the webMethods runtime library's field difference (com.webmethods.rtl.util.obj.DifferenceEntry):
// one changed field with its old and new value.
package com.webmethods.rtl.util.obj;

public class DifferenceEntry
{
    private final String key;
    private final Object oldValue;
    private final Object newValue;

    public DifferenceEntry(String key, Object oldValue, Object newValue)
    {
        this.key = key;
        this.oldValue = oldValue;
        this.newValue = newValue;
    }

    public String getKey()
    {
        return key;
    }

    public Object getOldValue()
    {
        return oldValue;
    }

    public Object getNewValue()
    {
        return newValue;
    }

    /** "key: old -> new". */
    @Override
    public String toString()
    {
        return key + ": " + oldValue + " -> " + newValue;
    }
}
