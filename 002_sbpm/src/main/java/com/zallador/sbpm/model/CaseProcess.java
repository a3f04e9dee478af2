/*
 * Represents one process attached to a case, read from JSON whose keys often differ from the Java
 * names. The four date fields pass through CaseDateDeserializer when read, while setters store
 * strings unchanged. Unknown keys are ignored, and most fields are package-private, so classes in
 * the same package can reach them without the accessors.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.zallador.sbpm.adapters.CaseDateDeserializer;

import javax.xml.bind.annotation.XmlRootElement;

/***
 * Model object for a process for CAM
 * 
 *
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class CaseProcess {
	/**
	 * The JSON key "caseRecordId" fills caseInstanceId; the names do not match, so search by the
	 * JSON key when tracing a payload.
	 */
	@JsonProperty("caseRecordId")
	String caseInstanceId;

	/**
	 * CaseDateDeserializer runs only when Jackson reads JSON; values set through setDateModified
	 * or written back out are not converted.
	 */
	@JsonDeserialize(using = CaseDateDeserializer.class)
	@JsonProperty("date_modified")
	String dateModified;

	@JsonDeserialize(using = CaseDateDeserializer.class)
	@JsonProperty("due_date")
	String dueDate;

	/**
	 * The JSON "id" of the record is stored here as processStopInstanceId, not in a field named
	 * id.
	 */
	@JsonProperty("id")
	private String processStopInstanceId;

	@JsonProperty("modified_id")
	InnerCaseField modifiedId;

	String name;

	/**
	 * The camelCase key "objectId" fills caseTypeId, while the snake_case key "object_id" below
	 * fills objectTypeId; they are two separate keys and values.
	 */
	@JsonProperty("objectId")
	String caseTypeId;

	/**
	 * Kept as a string, so any flag value arrives as text and is not turned into a boolean.
	 */
	String required;

	String status;

	@JsonDeserialize(using = CaseDateDeserializer.class)
	@JsonProperty("date_started")
	String dateStarted;

	@JsonDeserialize(using = CaseDateDeserializer.class)
	@JsonProperty("date_completed")
	String dateCompleted;

	@JsonProperty("process_id")
	String processId;

	/**
	 * With no annotation, the JSON key is "processIntanceId" exactly as spelled, so renaming the
	 * field or its getter changes the key on the wire.
	 */
	private String processIntanceId;

	@JsonProperty("object_id")
	String objectTypeId;

	String subject;

	@JsonProperty("owner_id")
	InnerCaseField ownerId;

	public String getCaseInstanceId() {
		return caseInstanceId;
	}

	public void setCaseInstanceId(String caseInstanceId) {
		this.caseInstanceId = caseInstanceId;
	}

	public String getDateModified() {
		return dateModified;
	}

	public void setDateModified(String dateModified) {
		this.dateModified = dateModified;
	}

	public InnerCaseField getModifiedId() {
		return modifiedId;
	}

	public void setModifiedId(InnerCaseField modifiedId) {
		this.modifiedId = modifiedId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCaseTypeId() {
		return caseTypeId;
	}

	public void setCaseTypeId(String caseTypeId) {
		this.caseTypeId = caseTypeId;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDateStarted() {
		return dateStarted;
	}

	public void setDateStarted(String dateStarted) {
		this.dateStarted = dateStarted;
	}

	public String getProcessId() {
		return processId;
	}

	public void setProcessId(String processId) {
		this.processId = processId;
	}

	public String getProcessIntanceId() {
		return processIntanceId;
	}

	public void setProcessIntanceId(String processIntanceId) {
		this.processIntanceId = processIntanceId;
	}

	public String getProcessStopInstanceId() {
		return processStopInstanceId;
	}

	public void setProcessStopInstanceId(String processStopInstanceId) {
		this.processStopInstanceId = processStopInstanceId;
	}

	public String getObjectTypeId() {
		return objectTypeId;
	}

	public void setObjectTypeId(String objectTypeId) {
		this.objectTypeId = objectTypeId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public InnerCaseField getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(InnerCaseField ownerId) {
		this.ownerId = ownerId;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getDateCompleted() {
		return dateCompleted;
	}

	public void setDateCompleted(String dateCompleted) {
		this.dateCompleted = dateCompleted;
	}

}
