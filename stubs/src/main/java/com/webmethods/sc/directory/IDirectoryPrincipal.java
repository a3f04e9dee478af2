// Stand-in for a principal of My webMethods Server's directory session API (com.webmethods.sc.directory.IDirectoryPrincipal).
package com.webmethods.sc.directory;

public interface IDirectoryPrincipal
{
}
