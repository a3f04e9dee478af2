package com.zallador.sbpm.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A permission answer of the task engine: "true" or "false".
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class Permission
{
    private String permission;

    public String getPermission()
    {
        return permission;
    }

    public void setPermission(String permission)
    {
        this.permission = permission;
    }

}
