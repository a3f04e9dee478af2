// Stand-in for My webMethods Server's mechanics message resources (used as a class literal only).
package com.webmethods.portal.resources;

public class Mech
{
}
