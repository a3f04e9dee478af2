/*
 * Bean that holds a photo as a string, together with its MIME type and a length. The class does
 * not check that the length matches the photo string.
 */
package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user's profile photo: the image data, its MIME type and its length.
 */
@XmlRootElement
public class ProfilePhoto
{
    private String photo;

    private String mimeType;

    /**
     * A long that reads 0 when it was never set.
     */
    private long len;

    public String getPhoto()
    {
        return photo;
    }

    public void setPhoto(String photo)
    {
        this.photo = photo;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public long getLen()
    {
        return len;
    }

    public void setLen(long len)
    {
        this.len = len;
    }

}
