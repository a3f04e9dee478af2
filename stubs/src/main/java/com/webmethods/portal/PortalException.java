// Stand-in for My webMethods Server's base exception (com.webmethods.portal.PortalException).
package com.webmethods.portal;

public class PortalException extends RuntimeException
{
    private static final long serialVersionUID = 1L;

    public PortalException()
    {
        super();
    }

    public PortalException(String message)
    {
        super(message);
    }

    public PortalException(Throwable cause)
    {
        super(cause == null ? null : cause.getMessage(), cause);
    }

    public PortalException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
