/*
 * Holds one server's connection settings as a JAXB-bindable bean that is read and written only
 * through its getters and setters. No field is checked or defaulted, so any of them may be null.
 */
package com.zallador.sbpm.gadgets.global.environment;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A configured server: type, protocol, host and port, and for AE the credentials.
 */
@XmlRootElement
public class HostConfig
{
    private String serverType;

    private String protocol;

    private String host;

    /**
     * An Integer rather than an int, so an unset port is null instead of 0. Unboxing it into an
     * int throws NullPointerException when it is null.
     */
    private Integer port;

    private String userName;

    private String password;

    /**
     * JAXB needs this no-argument constructor to create the bean before calling the setters. It
     * leaves every field null.
     */
    public HostConfig()
    {
    }

    /**
     * The arguments come in the order serverType, host, port, protocol, not the field order, so
     * swapping host and protocol still compiles. userName and password stay null.
     */
    public HostConfig(String serverType, String host, Integer port, String protocol)
    {
        this.serverType = serverType;
        this.host = host;
        this.port = port;
        this.protocol = protocol;
    }

    public String getServerType()
    {
        return serverType;
    }

    public void setServerType(String serverType)
    {
        this.serverType = serverType;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public Integer getPort()
    {
        return port;
    }

    public void setPort(Integer port)
    {
        this.port = port;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

}
