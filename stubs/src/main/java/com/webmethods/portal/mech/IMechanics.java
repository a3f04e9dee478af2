// Stand-in for My webMethods Server's mechanics marker (com.webmethods.portal.mech.IMechanics).
package com.webmethods.portal.mech;

public interface IMechanics
{
}
