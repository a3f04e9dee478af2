/*
 * Mutable bean with a JAXB root annotation and no logic beyond storing values. Unlike the ECP
 * types, it has no Jackson ignore setting, so the mapper's own configuration decides what happens
 * to unknown members.
 */
package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user recommended as an expert for a task, with the rating of the endorsements.
 */
@XmlRootElement
public class Expert
{
    private String userId;

    private String displayName;

    private String location;

    /**
     * This is a primitive int, so an expert built without setRating reads as 0, not null.
     */
    private int rating;

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getLocation()
    {
        return location;
    }

    public void setLocation(String location)
    {
        this.location = location;
    }

    public int getRating()
    {
        return rating;
    }

    public void setRating(int rating)
    {
        this.rating = rating;
    }

}
