/*
 * JAXB root element wrapping a list of ItemPrivileges; the list stays null until setPrivileges is
 * called.
 */
package com.zallador.sbpm.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PrivilegeList
{
    private List<ItemPrivileges> priviliges;

    public PrivilegeList()
    {
    }

    /**
     * JAXB takes the property name from this getter/setter pair, so the private field's spelling
     * does not reach the XML.
     */
    public List<ItemPrivileges> getPrivileges()
    {
        return priviliges;
    }

    public void setPrivileges(List<ItemPrivileges> privilege)
    {
        this.priviliges = privilege;
    }

}
