// Stand-in for the webMethods runtime library's file helpers (com.webmethods.rtl.util.FileUtil).
// Locations like "deploy:/app.war" are resolved under the base directory: system property
// "mws.server.dir", else the working directory ("deploy:/app.war" -> <base>/deploy/app.war).
package com.webmethods.rtl.util;

import com.webmethods.portal.PortalException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FileUtil
{
    public static final String BASE_DIR_PROPERTY = "mws.server.dir";

    private FileUtil()
    {
    }

    /** The file system path of a location: "scheme:/rest" maps to base/scheme/rest, a relative path to base/path. */
    public static String getRealLocation(String location)
    {
        File base = new File(System.getProperty(BASE_DIR_PROPERTY, System.getProperty("user.dir")));
        String path = location;
        int colon = location.indexOf(':');
        if (colon > 1)
        {
            String rest = location.substring(colon + 1);
            while (rest.startsWith("/"))
            {
                rest = rest.substring(1);
            }
            path = location.substring(0, colon) + File.separator + rest;
        }
        File file = new File(path);
        return (file.isAbsolute() ? file : new File(base, path)).getAbsolutePath();
    }

    /** Creates a new empty temporary file with that extension and returns its path. */
    public static String getTempFile(String extension)
    {
        try
        {
            return File.createTempFile("mws", "." + extension).getAbsolutePath();
        }
        catch (IOException e)
        {
            throw new PortalException("Cannot create a temporary file", e);
        }
    }

    /** Writes the text to the file as UTF-8, replacing its content. */
    public static void writeString(String fileName, String text)
    {
        try
        {
            Files.write(new File(fileName).toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new PortalException("Cannot write " + fileName, e);
        }
    }
}
