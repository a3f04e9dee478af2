package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Encapsulates array of CaseAction into POJO for XML marshaling
 * 
 */
@XmlRootElement
public class CaseActionList
{
    private Collection<CaseAction> caseActions;

    public Collection<CaseAction> getCaseActions()
    {
        return caseActions;
    }

    public void setCaseActions(Collection<CaseAction> caseActions)
    {
        this.caseActions = caseActions;
    }
}
