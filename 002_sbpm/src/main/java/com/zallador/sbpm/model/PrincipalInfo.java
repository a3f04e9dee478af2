/*
 * Carries a principal's id and name as two independent strings. Neither is checked or derived from
 * the other, and both stay null until set.
 */
package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A principal: its id and its full name.
 */
@XmlRootElement
public class PrincipalInfo
{
    private String principalId;

    private String principalName;

    public String getPrincipalId()
    {
        return principalId;
    }

    public void setPrincipalId(String principalId)
    {
        this.principalId = principalId;
    }

    public String getPrincipalName()
    {
        return principalName;
    }

    public void setPrincipalName(String principalName)
    {
        this.principalName = principalName;
    }

}
