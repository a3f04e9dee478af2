/*
 * JAXB root element wrapping a collection of KeyLink items; nothing initializes the collection, so
 * it stays null until setKeyLinks runs.
 */
package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class KeyLinks
{
    private Collection<KeyLink> keyLinks;

    public Collection<KeyLink> getKeyLinks()
    {
        return keyLinks;
    }

    public void setKeyLinks(Collection<KeyLink> keylinks)
    {
        this.keyLinks = keylinks;
    }
}
