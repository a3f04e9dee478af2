// Stand-in for My webMethods Server's directory system of the session API (returned by DirectorySystemFactory.getDirectorySystem()).
package com.webmethods.sc.directory;

public interface IDirectorySystem
{
    IDirectorySession createSession();
}
