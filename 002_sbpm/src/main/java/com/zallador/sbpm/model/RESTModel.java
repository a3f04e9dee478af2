/*
 * Describes one outgoing REST call as plain data; nothing here builds or sends the request, and no
 * field is validated. The target is given either by protocol, host and port or by the url field.
 * The class does not enforce which of these is set.
 */
package com.zallador.sbpm.model;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A REST call to pass through: the server type (IS, AA, MWS, AE or other), the HTTP method,
 * the target (protocol, host and port, or an absolute or server-relative URL), request headers and body.
 */
@XmlRootElement
public class RESTModel
{
    private String serverType;

    private String requestMethod;

    private String protocol;

    private String host;

    /**
     * The port is a string and is passed on as given, with no numeric range check here.
     */
    private String port;

    private String url;

    /**
     * The setter stores the caller's Map reference as is, including null.
     */
    private Map<String, String> requestHeaders;

    /**
     * The request body is held as one string; no encoding or content type is applied here.
     */
    private String data;

    public String getServerType()
    {
        return serverType;
    }

    public void setServerType(String serverType)
    {
        this.serverType = serverType;
    }

    public String getRequestMethod()
    {
        return requestMethod;
    }

    public void setRequestMethod(String requestMethod)
    {
        this.requestMethod = requestMethod;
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

    public String getPort()
    {
        return port;
    }

    public void setPort(String port)
    {
        this.port = port;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public Map<String, String> getRequestHeaders()
    {
        return requestHeaders;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders)
    {
        this.requestHeaders = requestHeaders;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String data)
    {
        this.data = data;
    }

}
