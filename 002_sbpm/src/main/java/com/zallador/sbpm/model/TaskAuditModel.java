package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An entry of a task's audit trail as shown to the user: the creation date is formatted
 * for the user and the operation is a localized text.
 */
@XmlRootElement
@edu.umd.cs.findbugs.annotations.SuppressWarnings({ "EI_EXPOSE_REP", "EI_EXPOSE_REP2" })
public class TaskAuditModel {
    private int id;
    private String createdDate;
    private String source;
    private String operationType;
    private String[] difference;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String[] getDifference() {
        return difference;
    }

    public void setDifference(String[] difference) {
        this.difference = difference;
    }

}
