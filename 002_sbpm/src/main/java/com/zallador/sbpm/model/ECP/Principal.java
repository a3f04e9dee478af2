package com.zallador.sbpm.model.ECP;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An ECP principal (a person, or a tag named after a task id) and the link to it.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class Principal {
    private String name;
    private Next via;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Next getVia() {
        return via;
    }

    public void setVia(Next via) {
        this.via = via;
    }

}
