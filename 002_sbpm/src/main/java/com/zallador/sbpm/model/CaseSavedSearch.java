package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zallador.sbpm.model.cases.MapAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 
 * POJO for an AgileApps view (a case saved search), as read from the object configuration
 * and as sent when a view is created. All view fields are kept as they come.
 * 
 */
@XmlRootElement
public class CaseSavedSearch
{
    @JsonIgnore
    @XmlAnyElement
    @XmlJavaTypeAdapter(MapAdapter.class)
    private Map<String, Object> additionalProperties = new LinkedHashMap<>();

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
