/*
 * Mutable JAXB-root bean for a user's profile, with one field and one getter and setter pair per
 * attribute and no logic beyond storing values. Every attribute except the LDAP flag is a string,
 * including the phone parts, locale, time zone and formats, so none of them is parsed or checked
 * here. The picture is held three ways at once: its data as a string, its MIME type and a URI. The
 * class does not keep these in step.
 */
package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user's profile: name, contact data, regional formats and profile picture.
 */
@XmlRootElement
public class UserProfile
{
    /**
     * The identifying field of the profile; nothing here ensures it is set.
     */
    private String userID;

    private String firstName;

    private String middleName;

    private String lastName;

    /**
     * Kept apart from the first, middle and last name. No full name is composed here, so whoever
     * shows the user joins the parts.
     */
    private String nameSuffix;

    private String title;

    /**
     * Stored as given; its address format is not checked.
     */
    private String email;

    /**
     * The postal address is split into separate parts alongside customAddress. The class does not
     * build one from the other.
     */
    private String address1;

    private String address2;

    private String city;

    private String province;

    private String postalCode;

    /**
     * Stored as an id string; nothing here maps it to a region name.
     */
    private String regionId;

    private String customAddress;

    /**
     * The first phone number is split into country code, area code, number and extension. All are
     * strings, so leading zeros and plus signs survive.
     */
    private String phone1CountryCode;

    private String phone1AreaCode;

    private String phone1Number;

    private String phone1Extension;

    /**
     * Held as a string, not a java.util.Locale, so it is not checked against known locales.
     */
    private String locale;

    /**
     * The four default formats are held as strings and passed on as given; none is applied or
     * validated here.
     */
    private String defaultDateFormat;

    private String defaultTimeFormat;

    private String defaultNumberFormat;

    private String defaultCurrencyFormat;

    /**
     * Held as a string, not a TimeZone, so an unknown zone id is not rejected here.
     */
    private String defaultTimeZone;

    /**
     * The picture data is one string. Unlike ProfilePhoto, no length is stored with it.
     */
    private String profilePic;

    private String profilePicMimeType;

    private String profilePicURI;

    /**
     * Because the field is named isLdapUser, the accessors getIsLdapUser and setIsLdapUser give
     * the bean property the name isLdapUser. It defaults to false.
     */
    private boolean isLdapUser;

    public String getUserID()
    {
        return userID;
    }

    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public void setFirstName(String firstName)
    {
        this.firstName = firstName;
    }

    public String getMiddleName()
    {
        return middleName;
    }

    public void setMiddleName(String middleName)
    {
        this.middleName = middleName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public void setLastName(String lastName)
    {
        this.lastName = lastName;
    }

    public String getNameSuffix()
    {
        return nameSuffix;
    }

    public void setNameSuffix(String nameSuffix)
    {
        this.nameSuffix = nameSuffix;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getAddress1()
    {
        return address1;
    }

    public void setAddress1(String address1)
    {
        this.address1 = address1;
    }

    public String getAddress2()
    {
        return address2;
    }

    public void setAddress2(String address2)
    {
        this.address2 = address2;
    }

    public String getCity()
    {
        return city;
    }

    public void setCity(String city)
    {
        this.city = city;
    }

    public String getProvince()
    {
        return province;
    }

    public void setProvince(String province)
    {
        this.province = province;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public void setPostalCode(String postalCode)
    {
        this.postalCode = postalCode;
    }

    public String getRegionId()
    {
        return regionId;
    }

    public void setRegionId(String regionId)
    {
        this.regionId = regionId;
    }

    public String getCustomAddress()
    {
        return customAddress;
    }

    public void setCustomAddress(String customAddress)
    {
        this.customAddress = customAddress;
    }

    public String getPhone1CountryCode()
    {
        return phone1CountryCode;
    }

    public void setPhone1CountryCode(String phone1CountryCode)
    {
        this.phone1CountryCode = phone1CountryCode;
    }

    public String getPhone1AreaCode()
    {
        return phone1AreaCode;
    }

    public void setPhone1AreaCode(String phone1AreaCode)
    {
        this.phone1AreaCode = phone1AreaCode;
    }

    public String getPhone1Number()
    {
        return phone1Number;
    }

    public void setPhone1Number(String phone1Number)
    {
        this.phone1Number = phone1Number;
    }

    public String getPhone1Extension()
    {
        return phone1Extension;
    }

    public void setPhone1Extension(String phone1Extension)
    {
        this.phone1Extension = phone1Extension;
    }

    public String getLocale()
    {
        return locale;
    }

    public void setLocale(String locale)
    {
        this.locale = locale;
    }

    public String getDefaultDateFormat()
    {
        return defaultDateFormat;
    }

    public void setDefaultDateFormat(String defaultDateFormat)
    {
        this.defaultDateFormat = defaultDateFormat;
    }

    public String getDefaultTimeFormat()
    {
        return defaultTimeFormat;
    }

    public void setDefaultTimeFormat(String defaultTimeFormat)
    {
        this.defaultTimeFormat = defaultTimeFormat;
    }

    public String getDefaultNumberFormat()
    {
        return defaultNumberFormat;
    }

    public void setDefaultNumberFormat(String defaultNumberFormat)
    {
        this.defaultNumberFormat = defaultNumberFormat;
    }

    public String getDefaultCurrencyFormat()
    {
        return defaultCurrencyFormat;
    }

    public void setDefaultCurrencyFormat(String defaultCurrencyFormat)
    {
        this.defaultCurrencyFormat = defaultCurrencyFormat;
    }

    public String getDefaultTimeZone()
    {
        return defaultTimeZone;
    }

    public void setDefaultTimeZone(String defaultTimeZone)
    {
        this.defaultTimeZone = defaultTimeZone;
    }

    public String getProfilePic()
    {
        return profilePic;
    }

    public void setProfilePic(String profilePic)
    {
        this.profilePic = profilePic;
    }

    public String getProfilePicMimeType()
    {
        return profilePicMimeType;
    }

    public void setProfilePicMimeType(String profilePicMimeType)
    {
        this.profilePicMimeType = profilePicMimeType;
    }

    public String getProfilePicURI()
    {
        return profilePicURI;
    }

    public void setProfilePicURI(String profilePicURI)
    {
        this.profilePicURI = profilePicURI;
    }

    /**
     * A get prefix on a boolean is still a valid bean getter, so serializers pick it up. It
     * returns false for a profile that never set the flag.
     */
    public boolean getIsLdapUser()
    {
        return isLdapUser;
    }

    public void setIsLdapUser(boolean isLdapUser)
    {
        this.isLdapUser = isLdapUser;
    }

}
