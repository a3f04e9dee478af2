/*
 * JAXB root element describing a named group with a database id string, a global flag and a list
 * of TaskTemplateEntry items; every member is a plain getter or setter, with no copying or null
 * handling.
 */
package com.zallador.sbpm.model.groupTask;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class GroupTaskTemplate {

    private String groupName;
    private String groupdbID;
    /**
     * Starts as true, so if unmarshalling never calls setIsGlobal the template stays global.
     */
    private boolean isGlobal = true;
    List<TaskTemplateEntry> taskTemplateEntryList;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupdbID() {
        return groupdbID;
    }

    public void setGroupdbID(String groupdbID) {
        this.groupdbID = groupdbID;
    }

    public boolean getIsGlobal() {
        return isGlobal;
    }

    public void setIsGlobal(boolean isGlobal) {
        this.isGlobal = isGlobal;
    }

    /**
     * Returns the stored list itself, so edits through it change this template; the list stays
     * null until it is set.
     */
    @XmlElement
    public List<TaskTemplateEntry> getTaskTemplateEntryList() {
        return this.taskTemplateEntryList;
    }

    public void setTaskTemplateEntryList(List<TaskTemplateEntry> taskTemplateEntryList) {
        this.taskTemplateEntryList = taskTemplateEntryList;
    }
}
