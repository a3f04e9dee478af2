/*
 * Holds an AgileApps case record for JSON and XML binding. caseTypeID is the only field Jackson
 * maps by name. Every other JSON property goes into one ordered map through the any-setter and is
 * written back through the any-getter. The id, name and subject getters read from that map.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.zallador.sbpm.model.cases.MapAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 
 * POJO for an AgileApps case record. Every record field (id, name, subject, ...) is kept
 * in the additional properties, which are what is sent back to AgileApps on add and update;
 * the case type is kept apart.
 * 
 */
@XmlRootElement
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
    isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class Case
{
    @JsonProperty("caseTypeID")
    private String caseTypeID;

    /**
     * A LinkedHashMap keeps properties in the order they were read, so they are written back in
     * that order. A repeated key replaces the earlier value.
     */
    @JsonIgnore
    @XmlAnyElement
    @XmlJavaTypeAdapter(MapAdapter.class)
    private Map<String, Object> additionalProperties = new LinkedHashMap<>();

    public Case()
    {
    }

    public String getCaseTypeID()
    {
        return caseTypeID;
    }

    public void setCaseTypeID(String caseTypeID)
    {
        this.caseTypeID = caseTypeID;
    }

    /**
     * Getter auto-detection is off, so getId, getName and getSubject are not written as extra JSON
     * properties. Their values go out once, through the map.
     */
    public String getId()
    {
        return getField("id");
    }

    public String getName()
    {
        return getField("name");
    }

    public String getSubject()
    {
        return getField("subject");
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties()
    {
        return additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value)
    {
        additionalProperties.put(name, value);
    }

    /**
     * Returns the value's toString(), so a numeric id 42 comes back as "42". An absent key and a
     * null value both give null.
     */
    private String getField(String name)
    {
        Object value = additionalProperties.get(name);
        return value != null ? value.toString() : null;
    }

}
