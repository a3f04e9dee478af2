package com.zallador.sbpm.model.ECP;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * An ECP tag assignment: the principal (tag) assigned to an activity.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class Element_Tag {
    private Principal principal;

    public Principal getPrincipal() {
        return principal;
    }

    public void setPrincipal(Principal principal) {
        this.principal = principal;
    }

}
