/*
 * A JAXB root element for one user the people picker found: an id, a name and a directory name.
 * Each is plain text that is stored and returned as given, and stays null until set.
 */
package com.zallador.sbpm.peoplepicker;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A user found by the people picker.
 */
@XmlRootElement
public class UserInfo {
    private String userID;
    private String userName;
    private String directoryName;

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

}
