// Stand-in for My webMethods Server's directory system factory (com.webmethods.sc.directory.DirectorySystemFactory):
// sessions over the in-memory DirectoryStore.
package com.webmethods.sc.directory;

public class DirectorySystemFactory
{
    private DirectorySystemFactory()
    {
    }

    public static IDirectorySystem getDirectorySystem()
    {
        return DirectorySession::new;
    }
}
