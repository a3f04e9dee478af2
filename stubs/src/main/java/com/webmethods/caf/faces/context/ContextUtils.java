// Stand-in for the CAF faces context helpers (com.webmethods.caf.faces.context.ContextUtils): with no JSF page
// to show it on, an error is logged.
package com.webmethods.caf.faces.context;

import com.webmethods.portal.PortalException;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ContextUtils
{
    private static final Logger LOG = Logger.getLogger(ContextUtils.class.getName());

    private ContextUtils()
    {
    }

    /** Reports the error (logged at SEVERE with its stack trace). */
    public static void error(PortalException error)
    {
        LOG.log(Level.SEVERE, String.valueOf(error.getMessage()), error);
    }
}
