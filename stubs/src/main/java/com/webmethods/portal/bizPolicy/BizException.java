// Stand-in for My webMethods Server's business-policy exception (com.webmethods.portal.bizPolicy.BizException).
package com.webmethods.portal.bizPolicy;

import com.webmethods.portal.PortalException;

public class BizException extends PortalException
{
    private static final long serialVersionUID = 1L;

    public BizException(Class<?> source, String key, Object[] params)
    {
        super(key + (params == null ? "" : " " + java.util.Arrays.toString(params)));
    }
}
