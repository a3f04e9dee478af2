package com.zallador.sbpm.gadgets.global.environment;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Class wraps server details into defined structure for JSON marshaling.
 * A HashMap is used for flexible key and value naming.
 * 
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ServerDetails
{
    private Map<String, HostConfig> servers = new HashMap<String, HostConfig>();

    public Map<String, HostConfig> getAdditionalProperties()
    {
        return this.servers;
    }

    public void setAdditionalProperties(Map<String, HostConfig> additionalProperties)
    {
        this.servers = additionalProperties;
    }

}
