/*
 * Holds one page of cases for JSON and XML binding: the cases, two record counts, and an ordered
 * map. The any-setter collects every other JSON property into that map, and the any-getter writes
 * those properties back at the top level.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zallador.sbpm.model.cases.MapAdapter;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 
 * POJO holding a page of cases with record counts, plus extra view data
 * (e.g. "selectedColumns") as additional properties
 * 
 */
@XmlRootElement
public class CaseList
{
    /**
     * Not initialised, so getCases returns null until it is set. Nothing here ties its size to
     * recordCount or totalRecords.
     */
    private Collection<Case> cases;

    /**
     * Both counts are plain ints that start at 0, so an unset count cannot be told from an empty
     * result.
     */
    private int totalRecords;

    private int recordCount;

    @JsonIgnore
    @XmlAnyElement
    @XmlJavaTypeAdapter(MapAdapter.class)
    private Map<String, Object> additionalProperties = new LinkedHashMap<>();

    public Collection<Case> getCases()
    {
        return cases;
    }

    public void setCases(Collection<Case> cases)
    {
        this.cases = cases;
    }

    public int getTotalRecords()
    {
        return totalRecords;
    }

    public void setTotalRecords(int totalRecords)
    {
        this.totalRecords = totalRecords;
    }

    public int getRecordCount()
    {
        return recordCount;
    }

    public void setRecordCount(int recordCount)
    {
        this.recordCount = recordCount;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties()
    {
        return additionalProperties;
    }

    /**
     * A repeated property name replaces the earlier value, and insertion order is kept for output.
     */
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value)
    {
        additionalProperties.put(name, value);
    }

}
