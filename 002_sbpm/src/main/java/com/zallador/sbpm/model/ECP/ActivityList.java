/*
 * Plain bean that Jackson or JAXB fills from a response. Unknown JSON members are dropped instead
 * of failing the read. Both the element list and the next link stay null until they are set.
 */
package com.zallador.sbpm.model.ECP;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A page of ECP activities and the link to the next page.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActivityList {
    private List<Element> elements;
    private Next next;

    public List<Element> getElements() {
        return elements;
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
    }

    /**
     * This is null unless a next link was set or read, so check it before asking for another page.
     */
    public Next getNext() {
        return next;
    }

    public void setNext(Next next) {
        this.next = next;
    }

}
