/*
 * Carries a dashboard title, a database id and a user alias as three independent strings. JAXB
 * marshals it as an XML root element through its public getter and setter pairs, with no
 * validation or defaults.
 */
package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * App Space Name , dbId and User Alias
 */
@XmlRootElement
public class AssignedAppSpaces
{
    private String dashboardTitle;

    /**
     * Stored as given; null stays null and no format is checked.
     */
    private String dbID;

    private String userAlias;

    public String getDashboardTitle()
    {
        return dashboardTitle;
    }

    public void setDashboardTitle(String dashboardTitle)
    {
        this.dashboardTitle = dashboardTitle;
    }

    public String getDbID()
    {
        return dbID;
    }

    public void setDbID(String dbID)
    {
        this.dbID = dbID;
    }

    public String getUserAlias()
    {
        return userAlias;
    }

    public void setUserAlias(String userAlias)
    {
        this.userAlias = userAlias;
    }

}
