// Stand-in for My webMethods Server's meta-data exception (com.webmethods.portal.service.meta2.MetaException).
package com.webmethods.portal.service.meta2;

import com.webmethods.portal.PortalException;

public class MetaException extends PortalException
{
    private static final long serialVersionUID = 1L;

    public MetaException(String message)
    {
        super(message);
    }

    public MetaException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
