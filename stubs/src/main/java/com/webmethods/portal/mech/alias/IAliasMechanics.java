// Stand-in for My webMethods Server's alias mechanics (com.webmethods.portal.mech.alias.IAliasMechanics).
package com.webmethods.portal.mech.alias;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.service.meta2.thing.IThingID;

import java.util.Collection;

public interface IAliasMechanics extends IMechanics
{
    Collection<?> lookupAliasKeys(IThingID thing);
}
