// Stand-in for My webMethods Server's content item (com.webmethods.portal.service.content.IContentStore).
package com.webmethods.portal.service.content;

import java.io.InputStream;

public interface IContentStore
{
    InputStream getInputStream(boolean decode);

    long getLength();

    String getMimeType();

    void setInputStream(InputStream in);

    void setInsoConvert(boolean convert);

    void setLength(int length);

    void setMimeType(String mimeType);
}
