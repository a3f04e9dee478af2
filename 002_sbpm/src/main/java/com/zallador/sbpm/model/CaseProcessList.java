/*
 * Wraps a page of CaseProcess records with two counts and a Message. It maps the JSON keys
 * totalRecordCount, record, message and recordCount onto differently named fields.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.zallador.sbpm.model.cases.Message;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/***
 * Model object of processes list for a case.
 *
 */
@XmlRootElement
public class CaseProcessList {

    /**
     * The two counts come from separate keys and are reconciled neither with each other nor with
     * the collection's size.
     */
    @JsonProperty("totalRecordCount")
    private int totalRecords;
    /**
     * Starts null, so a response without "record" leaves getCaseProcesses returning null; callers
     * must check before iterating.
     */
    @JsonProperty("record")
    private Collection<CaseProcess> caseProcesses;
    @JsonProperty("message")
    private Message message;
    @JsonProperty("recordCount")
    private int recordCount;

    public int getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords) {
        this.totalRecords = totalRecords;
    }

    public Collection<CaseProcess> getCaseProcesses() {
        return caseProcesses;
    }

    public void setCaseProcesses(Collection<CaseProcess> caseProcesses) {
        this.caseProcesses = caseProcesses;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }
}
