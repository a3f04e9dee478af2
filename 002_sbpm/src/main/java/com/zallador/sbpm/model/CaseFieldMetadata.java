/*
 * Wraps the pick list items of a case field as a list of InnerCaseField, which Jackson binds to
 * the JSON key enumerationItems. JAXB uses the getter name instead.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * POJO holding the pick list items of a case field
 * 
 */
@XmlRootElement
public class CaseFieldMetadata
{
    @JsonProperty("enumerationItems")
    private List<InnerCaseField> fieldPickListItems;

    public List<InnerCaseField> getFieldPickListItems()
    {
        return fieldPickListItems;
    }

    public void setFieldPickListItems(List<InnerCaseField> fieldPickListItems)
    {
        this.fieldPickListItems = fieldPickListItems;
    }

}
