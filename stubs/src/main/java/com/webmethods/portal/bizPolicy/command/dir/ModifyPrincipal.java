// Stand-in for My webMethods Server's "modifyPrincipal" command: sets one attribute of a principal.
package com.webmethods.portal.bizPolicy.command.dir;

import com.webmethods.portal.bizPolicy.BizException;
import com.webmethods.portal.bizPolicy.IContext;
import com.webmethods.portal.mech.dir.impl.PrincipalAttributeMechanics;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.thing.IThingID;
import com.webmethods.portal.system.IURI;

public class ModifyPrincipal
{
    /** Sets (null: removes) the attribute; BizException when the context's user may not modify the principal. */
    public void modifyPrincipal(IContext context, IURI principal, IThingID attributeProvider, String name, String value)
    {
        if (!new PrincipalAttributeMechanics().canModifyPrincipal(context.getUserID(), principal, attributeProvider))
        {
            throw new BizException(ModifyPrincipal.class, "modifyPrincipal.denied",
                    new Object[] {context.getUserName(), String.valueOf(principal)});
        }
        DirectoryStore.getInstance().principal(principal).setAttribute(name, value);
    }
}
