package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zallador.sbpm.model.cases.MapAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 
 * POJO for an AgileApps case task record ("tasks" object). Every record field is kept in the
 * additional properties, which are what is read from and sent back to AgileApps.
 * 
 */
@XmlRootElement
@JsonAutoDetect(fieldVisibility = Visibility.NONE, getterVisibility = Visibility.NONE,
    isGetterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE)
public class CaseTask
{
    @JsonIgnore
    @XmlAnyElement
    @XmlJavaTypeAdapter(MapAdapter.class)
    private Map<String, Object> additionalProperties = new LinkedHashMap<>();

    /**
     * @return the record the task is related to (AgileApps field "related_to"), or null
     */
    public Object getRelatedTo()
    {
        return additionalProperties.get("related_to");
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

}
