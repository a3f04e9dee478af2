// Stand-in for a My webMethods Server directory role (IDirRole, and IDirectoryRole of the sc.directory API).
package com.webmethods.portal.service.dir.impl;

import com.webmethods.portal.service.dir.IDirRole;
import com.webmethods.portal.service.meta2.thing.impl.Thing;
import com.webmethods.sc.directory.IDirectoryRole;

public class DirRole extends DirPrincipal implements IDirRole, IDirectoryRole
{
    public DirRole(Thing thing, DirService directory)
    {
        super(thing, DirectoryStore.ROLE, directory);
    }
}
