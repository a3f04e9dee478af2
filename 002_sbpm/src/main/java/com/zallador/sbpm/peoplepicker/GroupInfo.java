/*
 * Carries a group's id, name and directory name as a plain bean for XML binding. All three start
 * null and are set only through the setters, and the implicit no-argument constructor lets JAXB
 * create it.
 */
package com.zallador.sbpm.peoplepicker;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A group found by the people picker.
 */
@XmlRootElement
public class GroupInfo {
    private String groupID;
    private String groupName;
    private String directoryName;

    public String getGroupID() {
        return groupID;
    }

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

}
