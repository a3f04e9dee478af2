package com.zallador.sbpm.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SavedSearch
{
    private String rootName;

    private String rootDisplayName;

    private Boolean isGlobal;

    private Boolean isUserModelRequired;

    private Integer dbID;

    private String name;

    private String displayName;

    private Boolean isSelected;

    private String keyLinkIcon;

    private List<SavedSearchTerm> searchTerms = null;

    /**
     * @return the rootName
     */
    public String getRootName()
    {
        return rootName;
    }

    /**
     * @param rootName the rootName to set
     */
    public void setRootName(String rootName)
    {
        this.rootName = rootName;
    }

    /**
     * @return the isGlobal
     */
    public Boolean getIsGlobal()
    {
        return isGlobal;
    }

    /**
     * @param isGlobal the isGlobal to set
     */
    public void setIsGlobal(Boolean isGlobal)
    {
        this.isGlobal = isGlobal;
    }

    /**
     * @return the isUserModelRequired
     */
    public Boolean getIsUserModelRequired()
    {
        return isUserModelRequired;
    }

    /**
     * @param isUserModelRequired the isUserModelRequired to set
     */
    public void setIsUserModelRequired(Boolean isUserModelRequired)
    {
        this.isUserModelRequired = isUserModelRequired;
    }

    /**
     * @return the dbID
     */
    public Integer getDbID()
    {
        return dbID;
    }

    /**
     * @param dbID the dbID to set
     */
    public void setDbID(Integer dbID)
    {
        this.dbID = dbID;
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @return the isSelected
     */
    public Boolean getIsSelected()
    {
        return isSelected;
    }

    /**
     * @param isSelected the isSelected to set
     */
    public void setIsSelected(Boolean isSelected)
    {
        this.isSelected = isSelected;
    }

    /**
     * @return the keyLinkIcon
     */
    public String getKeyLinkIcon()
    {
        return keyLinkIcon;
    }

    /**
     * @param keyLinkIcon the keyLinkIcon to set
     */
    public void setKeyLinkIcon(String keyLinkIcon)
    {
        this.keyLinkIcon = keyLinkIcon;
    }

    /**
     * @return the searchTerms
     */
    public List<SavedSearchTerm> getSearchTerms()
    {
        return searchTerms;
    }

    /**
     * @param searchTerms the searchTerms to set
     */
    public void setSearchTerms(List<SavedSearchTerm> searchTerms)
    {
        this.searchTerms = searchTerms;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * @param displayName the displayName to set
     */
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * @return the rootDisplayName
     */
    public String getRootDisplayName()
    {
        return rootDisplayName;
    }

    /**
     * @param rootDisplayName the rootDisplayName to set
     */
    public void setRootDisplayName(String rootDisplayName)
    {
        this.rootDisplayName = rootDisplayName;
    }

}
