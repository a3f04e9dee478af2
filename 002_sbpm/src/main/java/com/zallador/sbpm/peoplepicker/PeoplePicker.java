/*
 * A JAXB root element that carries one people-picker result as four lists: directories, users,
 * groups and roles. The getters and setters store and return the list references exactly as given,
 * with no copying and no null checks.
 */
package com.zallador.sbpm.peoplepicker;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Result of the people picker: directories, or the users, groups and roles found.
 */
@XmlRootElement
public class PeoplePicker {
    /**
     * Each list stays null until its setter is called. JAXB binds these fields through the public
     * getter and setter pairs.
     */
    private List<DirectoryInfo> directories;
    private List<UserInfo> users;
    private List<GroupInfo> groups;
    private List<RoleInfo> roles;

    public List<DirectoryInfo> getDirectories() {
        return directories;
    }

    public void setDirectories(List<DirectoryInfo> directories) {
        this.directories = directories;
    }

    public List<UserInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users;
    }

    public List<GroupInfo> getGroups() {
        return groups;
    }

    public void setGroups(List<GroupInfo> groups) {
        this.groups = groups;
    }

    public List<RoleInfo> getRoles() {
        return roles;
    }

    public void setRoles(List<RoleInfo> roles) {
        this.roles = roles;
    }

}
