/*
 * JAXB root element that wraps a list of InnerCaseField entries, with a plain getter and setter
 * for the list.
 */
package com.zallador.sbpm.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class InnerCaseFieldList
{
    List<InnerCaseField> caseColumns;

    /**
     * Starts with an empty ArrayList, so the getter returns an empty list rather than null until
     * setCaseColumns replaces it.
     */
    public InnerCaseFieldList()
    {
        super();
        caseColumns = new ArrayList<InnerCaseField>();
    }

    public List<InnerCaseField> getCaseColumns()
    {
        return caseColumns;
    }

    public void setCaseColumns(List<InnerCaseField> caseColumns)
    {
        this.caseColumns = caseColumns;
    }

}
