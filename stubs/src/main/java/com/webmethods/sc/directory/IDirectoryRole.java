// Stand-in for a role of My webMethods Server's directory session API (com.webmethods.sc.directory.IDirectoryRole).
package com.webmethods.sc.directory;

public interface IDirectoryRole extends IDirectoryPrincipal
{
    String getName();
}
