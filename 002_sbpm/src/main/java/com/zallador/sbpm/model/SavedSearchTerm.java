/*
 * One condition of a saved search: a term name and a term type as strings, plus a list of values,
 * so one term can carry several values.
 */
package com.zallador.sbpm.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A term of a saved search: a field, its type and its values.
 */
@XmlRootElement
public class SavedSearchTerm
{
    private String termName;

    private String termType;

    /**
     * A list rather than a single string, so multi-valued terms fit. It is null until set.
     */
    private List<String> termValue;

    public String getTermName()
    {
        return termName;
    }

    public void setTermName(String termName)
    {
        this.termName = termName;
    }

    public String getTermType()
    {
        return termType;
    }

    public void setTermType(String termType)
    {
        this.termType = termType;
    }

    public List<String> getTermValue()
    {
        return termValue;
    }

    public void setTermValue(List<String> termValue)
    {
        this.termValue = termValue;
    }

}
