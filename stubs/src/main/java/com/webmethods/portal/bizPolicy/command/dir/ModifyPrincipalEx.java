// Stand-in for My webMethods Server's "modifyPrincipalEx" command: sets several attributes of a principal.
package com.webmethods.portal.bizPolicy.command.dir;

import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

import java.util.Map;

public class ModifyPrincipalEx
{
    /** Sets (null values: removes) each attribute, with the checks of ModifyPrincipal. */
    public void modifyPrincipalEx(IContext context, IURI principal, IThingID attributeProvider, Map<String, Object> values)
    {
        ModifyPrincipal single = new ModifyPrincipal();
        for (Map.Entry<String, Object> e : values.entrySet())
        {
            single.modifyPrincipal(context, principal, attributeProvider, e.getKey(),
                    e.getValue() == null ? null : e.getValue().toString());
        }
    }
}
