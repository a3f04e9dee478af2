// Stand-in for the CAF user model (com.webmethods.caf.faces.data.dir.UserModel): a principal named by its
// principal ID (its name in the directory), shown by its display name from the in-memory DirectoryStore.
package com.webmethods.caf.faces.data.dir;

import com.webmethods.portal.service.dir.impl.DirPrincipal;
import com.webmethods.portal.service.dir.impl.DirectoryStore;
import com.webmethods.portal.system.IURI;

public class UserModel implements IPrincipalProvider
{
    private String principalID;
    private IURI principalURI;

    public String getPrincipalID()
    {
        return principalID;
    }

    public void setPrincipalID(String principalID)
    {
        this.principalID = principalID;
        this.principalURI = null;
    }

    /** Takes the principal ID of the principal behind the URI (the URI text when it is no principal). */
    public void setPrincipalURI(IURI uri)
    {
        DirPrincipal p = DirectoryStore.getInstance().principal(uri);
        principalURI = uri;
        principalID = p != null ? p.getName() : uri == null ? null : uri.toString();
    }

    /** The display name of the principal (set by URI, else the user, group or role with the ID), else the ID itself. */
    public String getDisplayName()
    {
        DirectoryStore store = DirectoryStore.getInstance();
        DirPrincipal known = store.principal(principalURI);
        if (known != null)
        {
            return known.getDisplayName();
        }
        for (int type = DirectoryStore.USER; type <= DirectoryStore.ROLE && principalID != null; type++)
        {
            DirPrincipal p = store.find(principalID, type);
            if (p != null)
            {
                return p.getDisplayName();
            }
        }
        return principalID;
    }
}
