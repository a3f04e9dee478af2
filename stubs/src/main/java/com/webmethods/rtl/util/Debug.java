// Stand-in for the webMethods runtime library's debug log (com.webmethods.rtl.util.Debug):
// writes through java.util.logging under the logger name "com.webmethods.rtl.util.Debug".
package com.webmethods.rtl.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Debug
{
    private static final Logger LOG = Logger.getLogger(Debug.class.getName());

    private Debug()
    {
    }

    public static boolean hasDebugPriority()
    {
        return LOG.isLoggable(Level.FINE);
    }

    public static void debug(Object message)
    {
        log(Level.FINE, null, message);
    }

    public static void info(Object message)
    {
        log(Level.INFO, null, message);
    }

    public static void warn(Object message)
    {
        log(Level.WARNING, null, message);
    }

    public static void warn(String message, Throwable error)
    {
        log(Level.WARNING, message, error);
    }

    public static void fatal(Object message)
    {
        log(Level.SEVERE, null, message);
    }

    public static void fatal(String message, Throwable error)
    {
        log(Level.SEVERE, message, error);
    }

    /** A Throwable is logged with its stack trace; anything else as its text. */
    private static void log(Level level, String text, Object message)
    {
        if (!LOG.isLoggable(level))
        {
            return;
        }
        if (message instanceof Throwable)
        {
            Throwable error = (Throwable) message;
            LOG.log(level, text != null ? text : String.valueOf(error.getMessage()), error);
        }
        else
        {
            LOG.log(level, text != null ? text + " " + message : String.valueOf(message));
        }
    }
}
