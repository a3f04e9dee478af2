/*
 * Holds one time entry logged against a case, as a mutable bean that Jackson fills from JSON with
 * snake_case keys and JAXB can write as an XML root element. Scalar values such as the entry date,
 * the hours and the timestamps are kept as plain strings with no parsing. The type, people,
 * related-record and ownership references are nested InnerCaseField objects. Unknown JSON keys are
 * dropped rather than failing the read, so extra server fields do not break deserialization.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class holds a hour entry for a case.
 *
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class CaseHourLog
{

  private String id;
  /**
   * The rename applies to JSON only; JAXB does not read Jackson annotations, so in XML this value
   * appears under the getter's property name objectId, and likewise for every other snake_case
   * field here.
   */
  @JsonProperty(value = "object_id")
  private String objectId;
  @JsonProperty(value = "activity_type")
  private InnerCaseField activityType;
  @JsonProperty(value = "activity_by")
  private InnerCaseField activityBy;
  @JsonProperty(value = "related_to")
  private InnerCaseField relatedTo;
  /**
   * Stored as the raw string from the payload; unlike the dates in CaseProcess, no date
   * deserializer is applied, so the format is whatever the server sent.
   */
  @JsonProperty(value = "activity_date")
  private String activityDate;
  /**
   * Hours stay text, so "1.5" is kept as "1.5" and nothing here sums or validates it; callers must
   * parse it before doing arithmetic.
   */
  private String hours;
  private String description;
  @JsonProperty(value = "created_id")
  private InnerCaseField createdId;
  @JsonProperty(value = "modified_id")
  private InnerCaseField modifiedId;
  @JsonProperty(value = "owner_id")
  private InnerCaseField ownerId;
  @JsonProperty(value = "owner_team_id")
  private InnerCaseField ownerTeamId;
  @JsonProperty(value = "record_locator")
  private String recordLocator;
  @JsonProperty(value = "search_string")
  private String searchString;
  @JsonProperty(value = "date_created")
  private String dateCreated;
  @JsonProperty(value = "date_modified")
  private String dateModified;
  private String name;

  public InnerCaseField getActivityBy()
  {
    return activityBy;
  }

  public void setActivityBy(InnerCaseField activityBy)
  {
    this.activityBy = activityBy;
  }

  public String getActivityDate()
  {
    return activityDate;
  }

  public void setActivityDate(String activityDate)
  {
    this.activityDate = activityDate;
  }

  public InnerCaseField getActivityType()
  {
    return activityType;
  }

  public void setActivityType(InnerCaseField activityType)
  {
    this.activityType = activityType;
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

  public String getHours()
  {
    return hours;
  }

  public void setHours(String hours)
  {
    this.hours = hours;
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

  public String getSearchString()
  {
    return searchString;
  }

  public void setSearchString(String searchString)
  {
    this.searchString = searchString;
  }

}
