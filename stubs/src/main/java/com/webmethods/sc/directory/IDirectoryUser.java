// Stand-in for a user of My webMethods Server's directory session API (com.webmethods.sc.directory.IDirectoryUser).
package com.webmethods.sc.directory;

public interface IDirectoryUser extends IDirectoryPrincipal
{
    String getEmail();

    String getFirstName();

    String getFullName();

    String getLastName();
}
