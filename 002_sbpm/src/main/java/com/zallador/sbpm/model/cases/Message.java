/*
 * Holds the code and description of an AgileApps response message as a plain bean. Unknown JSON
 * members are ignored on reading, so only these two fields are filled.
 */
package com.zallador.sbpm.model.cases;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The AgileApps message of a response: a code and its description.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class Message
{
    private String code;

    private String description;

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
