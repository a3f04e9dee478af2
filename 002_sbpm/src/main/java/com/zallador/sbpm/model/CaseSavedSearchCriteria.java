/*
 * Holds the saved filter and ownership settings of a saved search. Known keys bind to typed lists
 * and strings, while any other JSON key goes through the any-setter into additionalProperties and
 * is written back at the top level by the any-getter. For XML, that map goes through MapAdapter.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zallador.sbpm.model.cases.MapAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/***
 * Class CaseSavedSearchCriteria holds the Saved Criteria (i.e filters,sorting
 * criteria) of Saved Search
 *
 *
 */

@XmlRootElement
public class CaseSavedSearchCriteria {

  /**
   * The four lists start null, so a missing key yields null rather than an empty list, unlike
   * additionalProperties, which starts empty.
   */
  private List<InnerCaseField> dateCriteria;
  private List<InnerCaseField> filterCriteria;
  private List<InnerCaseField> recordOwnershipSpecificData;
  private List<InnerCaseField> availableFieldMetaData;
  private String recordOwnership;
  /**
   * With no annotation, the JSON key is "recordOwnerShipDisplayValue", with the capital S, exactly
   * as the property name.
   */
  private String recordOwnerShipDisplayValue;
  @JsonIgnore
  @XmlAnyElement
  @XmlJavaTypeAdapter(MapAdapter.class)
  private Map<String, Object> additionalProperties = new HashMap<>();

  public List<InnerCaseField> getDateCriteria() {
    return dateCriteria;
  }

  public void setDateCriteria(List<InnerCaseField> dateCriteria) {
    this.dateCriteria = dateCriteria;
  }

  public List<InnerCaseField> getFilterCriteria() {
    return filterCriteria;
  }

  public void setFilterCriteria(List<InnerCaseField> filterCriteria) {
    this.filterCriteria = filterCriteria;
  }

  public String getRecordOwnership() {
    return recordOwnership;
  }

  public void setRecordOwnership(String recordOwnership) {
    this.recordOwnership = recordOwnership;
  }

  @JsonAnyGetter
  public Map<String, Object> getAdditionalProperties() {
    return this.additionalProperties;
  }

  @JsonAnySetter
  public void setAdditionalProperty(String name, Object value) {
    // A repeated key replaces the earlier value; keys that match a typed field never reach this
    // map.
    this.additionalProperties.put(name, value);
  }

  public List<InnerCaseField> getRecordOwnershipSpecificData() {
    return recordOwnershipSpecificData;
  }

  public void setRecordOwnershipSpecificData(List<InnerCaseField> recordOwnershipSpecificData) {
    this.recordOwnershipSpecificData = recordOwnershipSpecificData;
  }

  public List<InnerCaseField> getAvailableFieldMetaData() {
    return availableFieldMetaData;
  }

  public void setAvailableFieldMetaData(List<InnerCaseField> availableFieldMetaData) {
    this.availableFieldMetaData = availableFieldMetaData;
  }

  public String getRecordOwnerShipDisplayValue() {
    return recordOwnerShipDisplayValue;
  }

  public void setRecordOwnerShipDisplayValue(String recordOwnerShipDisplayValue) {
    this.recordOwnerShipDisplayValue = recordOwnerShipDisplayValue;
  }

}
