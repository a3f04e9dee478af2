/*
 * JAXB root element that pairs a task id string with an integer index. The empty constructor lets
 * JAXB create instances, and the two-argument constructor fills both fields at once.
 */
package com.zallador.sbpm.model.groupTask;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class GroupTaskExecutorResult {
    String createdTaskId;
    int index;

    public GroupTaskExecutorResult() {
    }

    public GroupTaskExecutorResult(String id, int index) {
        this.createdTaskId = id;
        this.index = index;
    }

    public String getCreatedTaskId() {
        return createdTaskId;
    }

    public void setCreatedTaskId(String createdTaskId) {
        this.createdTaskId = createdTaskId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}
