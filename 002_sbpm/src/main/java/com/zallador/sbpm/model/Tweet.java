/*
 * Holds one tweet's author handle, text, creation time, source, profile image URLs and profile
 * link as a bean with a getter and setter for each field. Each String field is stored and returned
 * as is, while the creation date is copied on the way in and on the way out, so no caller shares a
 * Date instance with the object.
 */
package com.zallador.sbpm.model;

import java.util.Date;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB can marshal an instance as a root XML element, and its properties map through these public
 * getter and setter pairs.
 */
@XmlRootElement
public class Tweet {
    private String userName;  //user's handle
    private String text;      //tweet text
    private Date createdAt;   //creation date
    private String source;
    //profile image URL
    private String userProfileImageURL;
    /**
     * These three fields and the plain field above give four sizes of the profile image URL,
     * repeated below in Https form; each of the eight is set on its own, with no check that they
     * agree.
     */
    private String userBiggerProfileImageURL;
    private String userMiniProfileImageURL;
    private String userOriginalProfileImageURL;
    private String userProfileImageURLHttps;
    private String userBiggerProfileImageURLHttps;
    private String userMiniProfileImageURLHttps;
    private String userOriginalProfileImageURLHttps;
    //url to twitter profile
    private String profileUrl;
    
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;
    }
    public Date getCreatedAt() {
        // Returns a new Date with the same millisecond value, so changing the returned object, for
        // example with setTime, leaves the stored time unchanged; a null date stays null.
        return createdAt == null ? null : new Date(createdAt.getTime());
    }
    public void setCreatedAt(Date createdAt) {
        // Copies the argument the same way, so a caller that later mutates its own Date does not
        // change this tweet; passing null clears the date.
        this.createdAt = createdAt == null ? null : new Date (createdAt.getTime());
    }
    public String getSource() {
        return source;
    }
    public void setSource(String source) {
        this.source = source;
    }
	public String getUserProfileImageURL() {
		return userProfileImageURL;
	}
	public void setUserProfileImageURL(String userProfileImageURL) {
		this.userProfileImageURL = userProfileImageURL;
	}
	public String getUserBiggerProfileImageURL() {
		return userBiggerProfileImageURL;
	}
	public void setUserBiggerProfileImageURL(String userBiggerProfileImageURL) {
		this.userBiggerProfileImageURL = userBiggerProfileImageURL;
	}
	public String getUserMiniProfileImageURL() {
		return userMiniProfileImageURL;
	}
	public void setUserMiniProfileImageURL(String userMiniProfileImageURL) {
		this.userMiniProfileImageURL = userMiniProfileImageURL;
	}
	public String getUserOriginalProfileImageURL() {
		return userOriginalProfileImageURL;
	}
	public void setUserOriginalProfileImageURL(String userOriginalProfileImageURL) {
		this.userOriginalProfileImageURL = userOriginalProfileImageURL;
	}
	public String getUserProfileImageURLHttps() {
		return userProfileImageURLHttps;
	}
	public void setUserProfileImageURLHttps(String userProfileImageURLHttps) {
		this.userProfileImageURLHttps = userProfileImageURLHttps;
	}
	public String getUserBiggerProfileImageURLHttps() {
		return userBiggerProfileImageURLHttps;
	}
	public void setUserBiggerProfileImageURLHttps(
			String userBiggerProfileImageURLHttps) {
		this.userBiggerProfileImageURLHttps = userBiggerProfileImageURLHttps;
	}
	public String getUserMiniProfileImageURLHttps() {
		return userMiniProfileImageURLHttps;
	}
	public void setUserMiniProfileImageURLHttps(String userMiniProfileImageURLHttps) {
		this.userMiniProfileImageURLHttps = userMiniProfileImageURLHttps;
	}
	public String getUserOriginalProfileImageURLHttps() {
		return userOriginalProfileImageURLHttps;
	}
	public void setUserOriginalProfileImageURLHttps(
			String userOriginalProfileImageURLHttps) {
		this.userOriginalProfileImageURLHttps = userOriginalProfileImageURLHttps;
	}
	public String getProfileUrl() {
		return profileUrl;
	}
	public void setProfileUrl(String profileUrl) {
		this.profileUrl = profileUrl;
	}
}
