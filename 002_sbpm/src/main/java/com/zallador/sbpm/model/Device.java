/*
 * Holds one device registration as a JAXB-bindable bean: the owning user, the token, the app name
 * and the platform. All four are plain strings with no checks or defaults.
 */
package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A mobile device registered for push notifications.
 */
@XmlRootElement
public class Device
{
    private String userId;

    /**
     * Stored as given, with no trimming or validation. Device does not override equals or
     * hashCode, so two instances with the same token are distinct in sets and maps.
     */
    private String deviceToken;

    private String mobileAppName;

    private String platform;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getDeviceToken()
    {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken)
    {
        this.deviceToken = deviceToken;
    }

    public String getMobileAppName()
    {
        return mobileAppName;
    }

    public void setMobileAppName(String mobileAppName)
    {
        this.mobileAppName = mobileAppName;
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

}
