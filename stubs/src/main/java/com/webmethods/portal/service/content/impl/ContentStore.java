// Stand-in for My webMethods Server's content item: bytes (read in full from the stream given), mime type, length.
package com.webmethods.portal.service.content.impl;

import com.webmethods.portal.PortalException;
import com.webmethods.portal.service.content.IContentStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ContentStore implements IContentStore
{
    private byte[] bytes = new byte[0];
    private String mimeType;
    private int length = -1;
    private boolean insoConvert;

    public InputStream getInputStream(boolean decode)
    {
        return new ByteArrayInputStream(bytes);
    }

    /** The length set, or the number of bytes when none was set. */
    public long getLength()
    {
        return length >= 0 ? length : bytes.length;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setInputStream(InputStream in)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try
        {
            for (int n; (n = in.read(buffer)) > 0; )
            {
                out.write(buffer, 0, n);
            }
        }
        catch (IOException e)
        {
            throw new PortalException(e);
        }
        bytes = out.toByteArray();
    }

    public void setInsoConvert(boolean convert)
    {
        this.insoConvert = convert;
    }

    public boolean isInsoConvert()
    {
        return insoConvert;
    }

    public void setLength(int length)
    {
        this.length = length;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }
}
