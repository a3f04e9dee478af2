package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.zallador.sbpm.model.cases.MapAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 
 * POJO for an AgileApps field value: a lookup or picklist value
 * ({"content": "123", "displayValue": "Case 123", "type": "cases"}), a field's metadata
 * (id, type, ...) or a saved search criterion. Members with no property here are kept in
 * the additional properties. A plain JSON string is read as the content.
 * 
 */
@XmlRootElement
@JsonInclude(JsonInclude.Include.NON_NULL)
public class InnerCaseField
{
    private String content;

    private String displayValue;

    private String id;

    private String type;

    private String typeAttribute;

    private String criteriaFunction;

    @JsonIgnore
    @XmlAnyElement
    @XmlJavaTypeAdapter(MapAdapter.class)
    private Map<String, Object> additionalProperties = new LinkedHashMap<>();

    public InnerCaseField()
    {
    }

    /**
     * AgileApps writes a field without attributes as a plain string.
     */
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static InnerCaseField fromContent(String content)
    {
        InnerCaseField field = new InnerCaseField();
        field.setContent(content);
        return field;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }

    public String getDisplayValue()
    {
        return displayValue;
    }

    public void setDisplayValue(String displayValue)
    {
        this.displayValue = displayValue;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    /**
     * @return the object type written as the "type" attribute of a lookup value in requests
     */
    public String getTypeAttribute()
    {
        return typeAttribute;
    }

    public void setTypeAttribute(String typeAttribute)
    {
        this.typeAttribute = typeAttribute;
    }

    public String getCriteriaFunction()
    {
        return criteriaFunction;
    }

    public void setCriteriaFunction(String criteriaFunction)
    {
        this.criteriaFunction = criteriaFunction;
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
