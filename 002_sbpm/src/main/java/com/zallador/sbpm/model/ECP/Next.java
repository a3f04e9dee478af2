package com.zallador.sbpm.model.ECP;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A link of the ECP REST API, e.g. the next page of a list or the resource of a person.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class Next {
    private String href;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

}
