/*
 * Holds one case attachment's metadata and optional file content as flat fields. Jackson binds
 * them to JSON through the snake-case @JsonProperty keys, and JAXB binds them to XML through the
 * getters. Unknown JSON keys are ignored rather than causing a failure. The field set largely
 * mirrors CaseActivityComment, with the same InnerCaseField references, string dates and
 * underscore-wrapped email keys, plus file-specific fields. Values are stored exactly as given.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * POJO for a case attachment
 * 
 */

@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class CaseAttachment
{
    /**
     * name, title, description, id, category, tag and base64FileData are unannotated, so their
     * JSON keys equal the Java names.
     */
    private String name;

    @JsonProperty("object_id")
    private String objectId;

    /**
     * Maps the file_field key and is kept as an opaque string that this class never reads.
     */
    @JsonProperty("file_field")
    private String fileField;

    private String title;

    /**
     * Dates arrive and leave as raw strings; no parsing or format check is applied.
     */
    @JsonProperty("date_created")
    private String dateCreated;

    /**
     * The creator, modifier, owner team, owner and related-to references are InnerCaseField
     * objects, bound through that type rather than as plain strings.
     */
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

    private String description;

    private String id;

    private InnerCaseField category;

    /**
     * A string rather than a boolean, so the source's token is kept verbatim and callers must
     * interpret it.
     */
    @JsonProperty("visible_to_customer")
    private String visibleToCustomer;

    private String tag;

    /**
     * Held as a plain string id; nothing here checks that the folder exists.
     */
    @JsonProperty("repository_folder_id")
    private String repositoryFolderId;

    /**
     * _sendEmail_, _subject_ and _to_address_ are the underscore-wrapped keys Jackson reads and
     * writes for these three fields. Changing a key string changes the wire format.
     */
    @JsonProperty("_sendEmail_")
    private String sendEmail;

    @JsonProperty("_subject_")
    private String subject;

    @JsonProperty("_to_address_")
    private String toAddress;

    /**
     * File content travels inline as one string, with the Java name as its JSON key. The class
     * neither encodes nor decodes it, so this object and its JSON or XML form grow with the file.
     */
    private String base64FileData;

    /**
     * The getters and setters only read or assign their field. Jackson ties each one to its
     * annotated field by property name, so the JSON keys come from the field annotations.
     */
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

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public InnerCaseField getModifiedId()
    {
        return modifiedId;
    }

    public void setModifiedId(InnerCaseField modifiedId)
    {
        this.modifiedId = modifiedId;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getFileField()
    {
        return fileField;
    }

    public void setFileField(String fileField)
    {
        this.fileField = fileField;
    }

    public InnerCaseField getOwnerTeamId()
    {
        return ownerTeamId;
    }

    public void setOwnerTeamId(InnerCaseField ownerTeamId)
    {
        this.ownerTeamId = ownerTeamId;
    }

    public InnerCaseField getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(InnerCaseField ownerId)
    {
        this.ownerId = ownerId;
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

    public String getSearchString()
    {
        return searchString;
    }

    public void setSearchString(String searchString)
    {
        this.searchString = searchString;
    }

    public String getTag()
    {
        return tag;
    }

    public void setTag(String tag)
    {
        this.tag = tag;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getRepositoryFolderId()
    {
        return repositoryFolderId;
    }

    public void setRepositoryFolderId(String repositoryFolderId)
    {
        this.repositoryFolderId = repositoryFolderId;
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

    public String getVisibleToCustomer()
    {
        return visibleToCustomer;
    }

    public void setVisibleToCustomer(String visibleToCustomer)
    {
        this.visibleToCustomer = visibleToCustomer;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public InnerCaseField getCategory()
    {
        return category;
    }

    public void setCategory(InnerCaseField category)
    {
        this.category = category;
    }

    public String getBase64FileData()
    {
        return base64FileData;
    }

    public void setBase64FileData(String base64FileData)
    {
        this.base64FileData = base64FileData;
    }

}
