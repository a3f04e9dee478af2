/*
 * Wraps the list of Element_Tag entries that an Element points to. Unknown JSON members are
 * ignored. The list stays null until set, so callers check for null before they iterate.
 */
package com.zallador.sbpm.model.ECP;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The tag assignments of an ECP activity.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagAssignments {
    private List<Element_Tag> elements;

    public List<Element_Tag> getElements() {
        return elements;
    }

    public void setElements(List<Element_Tag> elements) {
        this.elements = elements;
    }

}
