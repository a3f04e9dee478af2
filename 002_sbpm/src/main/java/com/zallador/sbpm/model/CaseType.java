/*
 * Maps one case type entry from JSON in which the name arrives as "displayValue", the identifier
 * as "content" and the application title as "application_title". Only the listed keys
 * application_Id, type and uri are discarded; this class does not ignore other unknown keys.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class holds a case type.
 *
 */
@XmlRootElement
@JsonIgnoreProperties({
    "application_Id",
    "type",
    "uri"
})
public class CaseType {

    @JsonProperty("displayValue")
    private String caseTypeName;

    @JsonProperty("content")
    private String caseTypeID;

    @JsonProperty("application_title")
    private String caseAppName;

    public String getCaseTypeName() {
        return caseTypeName;
    }

    public void setCaseTypeName(String caseTypeName) {
        this.caseTypeName = caseTypeName;
    }

    public String getCaseTypeID() {
        return caseTypeID;
    }

    public void setCaseTypeID(String caseTypeID) {
        this.caseTypeID = caseTypeID;
    }

    public String getCaseAppName() {
        return caseAppName;
    }

    public void setCaseAppName(String caseAppName) {
        this.caseAppName = caseAppName;
    }

}
