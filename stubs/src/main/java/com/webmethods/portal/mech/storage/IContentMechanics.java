// Stand-in for My webMethods Server's content mechanics (com.webmethods.portal.mech.storage.IContentMechanics).
package com.webmethods.portal.mech.storage;

import com.webmethods.portal.mech.IMechanics;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.service.view.IView;

public interface IContentMechanics extends IMechanics
{
    String getLink(IThingID thing, String linkType);

    IView view(IThingID thing);
}
