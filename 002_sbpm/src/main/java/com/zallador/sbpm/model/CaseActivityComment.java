/*
 * Holds one activity comment on a case as a flat set of fields, read from and written to JSON by
 * Jackson and exposed to JAXB as an XML root element. Jackson uses the snake-case keys from the
 * @JsonProperty annotations for annotated fields and the Java names for the rest. Because of
 * ignoreUnknown, extra keys in incoming JSON are dropped instead of failing. JAXB ignores the
 * Jackson annotations, so its XML element names follow the getter names. Every value is stored as
 * given, with no checks or defaults.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * POJO for a case activity comment
 * 
 */

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class CaseActivityComment
{
    /**
     * The annotation gives the key the same name as the field, so it changes nothing for Jackson;
     * removing it would keep the key name.
     */
    @JsonProperty("name")
    private String name;

    /**
     * description, attachments, category, id and resolved carry no annotation, so their JSON keys
     * are the Java names themselves.
     */
    private String description;

    /**
     * Held as a single string rather than a collection, so callers must handle any structure
     * inside it.
     */
    private String attachments;

    /**
     * Reference-valued fields such as this one use InnerCaseField, so Jackson binds them through
     * that type rather than as plain strings.
     */
    private InnerCaseField category;

    private String id;

    /**
     * Dates are kept as raw strings. Nothing here parses them or checks their format, so any text
     * the source sends is accepted.
     */
    @JsonProperty("date_created")
    private String dateCreated;

    @JsonProperty("created_id")
    private InnerCaseField createdId;

    @JsonProperty("date_modified")
    private String dateModified;

    @JsonProperty("modified_id")
    private InnerCaseField modifiedId;

    @JsonProperty("record_locator")
    private String recordLocator;

    @JsonProperty("search_string")
    private String searchString;

    @JsonProperty("owner_team_id")
    private InnerCaseField ownerTeamId;

    @JsonProperty("owner_id")
    private InnerCaseField ownerId;

    @JsonProperty("related_to")
    private InnerCaseField relatedTo;

    /**
     * A string, not a boolean, so whatever token the source uses is kept verbatim and callers must
     * interpret it.
     */
    private String resolved;

    /**
     * Also a string flag; the caller must parse it before comparing it with a boolean.
     */
    @JsonProperty("visible_to_customer")
    private String visibleToCustomer;

    /**
     * Numeric-looking values such as this one and the helpful and unhelpful counts are strings. A
     * value like 1.5 or an empty string passes through unchecked, and any arithmetic requires the
     * caller to parse it first.
     */
    @JsonProperty("hours_spent")
    private String hoursSpent;

    @JsonProperty("object_id")
    private String objectId;

    /**
     * Stored verbatim; this class neither parses nor trims the message text.
     */
    @JsonProperty("original_email_message")
    private String originalEmailMessage;

    @JsonProperty("from_user_id")
    private String fromUserId;

    @JsonProperty("from_name")
    private String fromName;

    @JsonProperty("helpful_count")
    private String helpfulCount;

    @JsonProperty("unhelpful_count")
    private String unhelpfulCount;

    @JsonProperty("enumerated_field_tracker")
    private String enumeratedFieldTracker;

    @JsonProperty("submitter_photo_id")
    private String submitterPhotoId;

    /**
     * Kept as one undivided string; this class does not split it into separate headers.
     */
    @JsonProperty("email_headers")
    private String emailHeaders;

    @JsonProperty("entity_id")
    private String entityId;

    /**
     * A separate InnerCaseField reference from created_id. Both are filled independently, and
     * nothing here compares them.
     */
    @JsonProperty("history_created_by")
    private InnerCaseField historyCreatedBy;

    /**
     * The three underscore-wrapped keys _sendEmail_, _to_address_ and _subject_ map to sendEmail,
     * toAddress and subject. Renaming a key here changes what Jackson reads and writes for that
     * field.
     */
    @JsonProperty("_sendEmail_")
    private String sendEmail;

    @JsonProperty("_to_address_")
    private String toAddress;

    @JsonProperty("_subject_")
    private String subject;

    /**
     * The getters and setters below only read or assign their field. Jackson pairs each one with
     * its annotated field by property name, so the JSON key comes from the field annotation.
     */
    public String getAttachments()
    {
        return attachments;
    }

    public void setAttachments(String attachments)
    {
        this.attachments = attachments;
    }

    public InnerCaseField getCategory()
    {
        return category;
    }

    public void setCategory(InnerCaseField category)
    {
        this.category = category;
    }

    public InnerCaseField getCreatedId()
    {
        return createdId;
    }

    public void setCreatedId(InnerCaseField createdId)
    {
        this.createdId = createdId;
    }

    public String getDateCreated()
    {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated)
    {
        this.dateCreated = dateCreated;
    }

    public String getDateModified()
    {
        return dateModified;
    }

    public void setDateModified(String dateModified)
    {
        this.dateModified = dateModified;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getSendEmail()
    {
        return sendEmail;
    }

    public void setSendEmail(String sendEmail)
    {
        this.sendEmail = sendEmail;
    }

    public String getToAddress()
    {
        return toAddress;
    }

    public void setToAddress(String toAddress)
    {
        this.toAddress = toAddress;
    }

    public String getEmailHeaders()
    {
        return emailHeaders;
    }

    public void setEmailHeaders(String emailHeaders)
    {
        this.emailHeaders = emailHeaders;
    }

    public String getEntityId()
    {
        return entityId;
    }

    public void setEntityId(String entityId)
    {
        this.entityId = entityId;
    }

    public String getEnumeratedFieldTracker()
    {
        return enumeratedFieldTracker;
    }

    public void setEnumeratedFieldTracker(String enumeratedFieldTracker)
    {
        this.enumeratedFieldTracker = enumeratedFieldTracker;
    }

    public String getFromName()
    {
        return fromName;
    }

    public void setFromName(String fromName)
    {
        this.fromName = fromName;
    }

    public String getFromUserId()
    {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId)
    {
        this.fromUserId = fromUserId;
    }

    public String getHelpfulCount()
    {
        return helpfulCount;
    }

    public void setHelpfulCount(String helpfulCount)
    {
        this.helpfulCount = helpfulCount;
    }

    public InnerCaseField getHistoryCreatedBy()
    {
        return historyCreatedBy;
    }

    public void setHistoryCreatedBy(InnerCaseField historyCreatedBy)
    {
        this.historyCreatedBy = historyCreatedBy;
    }

    public String getHoursSpent()
    {
        return hoursSpent;
    }

    public void setHoursSpent(String hoursSpent)
    {
        this.hoursSpent = hoursSpent;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public InnerCaseField getModifiedId()
    {
        return modifiedId;
    }

    public void setModifiedId(InnerCaseField modifiedId)
    {
        this.modifiedId = modifiedId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getObjectId()
    {
        return objectId;
    }

    public void setObjectId(String objectId)
    {
        this.objectId = objectId;
    }

    public String getOriginalEmailMessage()
    {
        return originalEmailMessage;
    }

    public void setOriginalEmailMessage(String originalEmailMessage)
    {
        this.originalEmailMessage = originalEmailMessage;
    }

    public InnerCaseField getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(InnerCaseField ownerId)
    {
        this.ownerId = ownerId;
    }

    public InnerCaseField getOwnerTeamId()
    {
        return ownerTeamId;
    }

    public void setOwnerTeamId(InnerCaseField ownerTeamId)
    {
        this.ownerTeamId = ownerTeamId;
    }

    public String getRecordLocator()
    {
        return recordLocator;
    }

    public void setRecordLocator(String recordLocator)
    {
        this.recordLocator = recordLocator;
    }

    public InnerCaseField getRelatedTo()
    {
        return relatedTo;
    }

    public void setRelatedTo(InnerCaseField relatedTo)
    {
        this.relatedTo = relatedTo;
    }

    public String getResolved()
    {
        return resolved;
    }

    public void setResolved(String resolved)
    {
        this.resolved = resolved;
    }

    public String getSearchString()
    {
        return searchString;
    }

    public void setSearchString(String searchString)
    {
        this.searchString = searchString;
    }

    public String getSubmitterPhotoId()
    {
        return submitterPhotoId;
    }

    public void setSubmitterPhotoId(String submitterPhotoId)
    {
        this.submitterPhotoId = submitterPhotoId;
    }

    public String getUnhelpfulCount()
    {
        return unhelpfulCount;
    }

    public void setUnhelpfulCount(String unhelpfulCount)
    {
        this.unhelpfulCount = unhelpfulCount;
    }

    public String getVisibleToCustomer()
    {
        return visibleToCustomer;
    }

    public void setVisibleToCustomer(String visibleToCustomer)
    {
        this.visibleToCustomer = visibleToCustomer;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

}
