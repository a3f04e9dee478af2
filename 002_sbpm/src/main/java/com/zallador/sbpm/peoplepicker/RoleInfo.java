/*
 * A JAXB root element for one role the people picker found: an id, a name and a directory name.
 * Each is plain text that is stored and returned as given, and stays null until set.
 */
package com.zallador.sbpm.peoplepicker;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A role found by the people picker.
 */
@XmlRootElement
public class RoleInfo {
    private String roleID;
    private String roleName;
    private String directoryName;

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getDirectoryName() {
        return directoryName;
    }

    public void setDirectoryName(String directoryName) {
        this.directoryName = directoryName;
    }

}
