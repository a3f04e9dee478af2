package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The customized logo: the image data, its MIME type and the URI it is stored under.
 */
@XmlRootElement
public class Logo
{
    private String logoImage;

    private String mimeType;

    private String logoURI;

    public String getLogoImage()
    {
        return logoImage;
    }

    public void setLogoImage(String logoImage)
    {
        this.logoImage = logoImage;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getLogoURI()
    {
        return logoURI;
    }

    public void setLogoURI(String logoURI)
    {
        this.logoURI = logoURI;
    }

}
