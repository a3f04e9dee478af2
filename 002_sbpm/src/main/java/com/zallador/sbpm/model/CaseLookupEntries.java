/*
 * Holds lookup fields with no fixed schema. Jackson routes every JSON key through the any-setter
 * into one map, and the any-getter writes each entry back out as a top-level property. For XML,
 * the map goes through MapAdapter.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zallador.sbpm.model.cases.MapAdapter;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement
public class CaseLookupEntries
{

  @JsonIgnore
  @XmlAnyElement
  @XmlJavaTypeAdapter(MapAdapter.class)
  private Map<String, Object> caseLookupFields = new HashMap<>();

  @JsonAnyGetter
  public Map<String, Object> getCaseLookupFields()
  {
    return caseLookupFields;
  }

  @JsonAnySetter
  public void setCaseLookupFields(String name, Object value)
  {
    // A repeated key overwrites the earlier value, so the last one read wins.
    caseLookupFields.put(name, value);
  }

}
