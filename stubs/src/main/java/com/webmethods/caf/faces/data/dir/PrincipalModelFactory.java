// Stand-in for the CAF principal model factory (com.webmethods.caf.faces.data.dir.PrincipalModelFactory):
// a model for a principal of the in-memory DirectoryStore, named by principal ID, URI text or thing id.
package com.webmethods.caf.faces.data.dir;

import com.webmethods.portal.service.dir.impl.DirPrincipal;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.service.meta2.impl.ThingService;
import com.webmethods.portal.service.meta2.thing.impl.ThingID;

public class PrincipalModelFactory
{
    private PrincipalModelFactory()
    {
    }

    /** The model of the user, group or role with that name (or URI text), or null when there is none. */
    public static IPrincipalProvider createPrincipalModel(String principal)
    {
        DirectoryStore store = DirectoryStore.getInstance();
        for (int type = DirectoryStore.USER; type <= DirectoryStore.ROLE && principal != null; type++)
        {
            DirPrincipal p = store.find(principal, type);
            if (p != null)
            {
                return model(p);
            }
        }
        ThingID id = ThingService.getInstance().resolve(principal);
        return id == null ? null : createPrincipalModel(id);
    }

    /** The model of the principal with that thing id, or null when it is no principal. */
    public static IPrincipalProvider createPrincipalModel(ThingID principal)
    {
        DirPrincipal p = DirectoryStore.getInstance().principal(principal);
        return p == null ? null : model(p);
    }

    private static UserModel model(DirPrincipal p)
    {
        UserModel model = new UserModel();
        model.setPrincipalURI(p.getDirectoryURI());
        return model;
    }
}
