/*
 * Holds one entry of a product listing as read from JSON. Unknown members are ignored, so extra
 * fields in the server's answer do not fail the read.
 */
package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An installed product: name, product code and version.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product
{
    private String name;

    private String code;

    /**
     * The version is kept as a string, so nothing here compares versions numerically.
     */
    private String version;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

}
