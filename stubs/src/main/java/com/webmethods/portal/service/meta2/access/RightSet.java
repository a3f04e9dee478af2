// Stand-in for My webMethods Server's right set: right n is bit n of a mask (0 view, 1 create, 4 modify, 7 delete).
package com.webmethods.portal.service.meta2.access;

public class RightSet implements IRightSet
{
    private final int mask;

    public RightSet(int mask)
    {
        this.mask = mask;
    }

    public boolean hasRight(int right)
    {
        return (mask & (1 << right)) != 0;
    }

    public int getMask()
    {
        return mask;
    }
}
