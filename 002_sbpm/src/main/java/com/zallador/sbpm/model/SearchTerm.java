package com.zallador.sbpm.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SearchTerm
{
    private String termName;

    /**
     * One search criterion: a name, an operator string and a list of values, so one term can carry
     * several values.
     */
    private List<String> termValue;

    /**
     * The operator is stored as free text, and nothing here checks it against the values.
     */
    private String operator;

    public String getTermName()
    {
        return termName;
    }

    public void setTermName(String termName)
    {
        this.termName = termName;
    }

    public List<String> getTermValue()
    {
        return termValue;
    }

    public void setTermValue(List<String> value)
    {
        this.termValue = value;
    }

    public String getOperator()
    {
        return operator;
    }

    public void setOperator(String operator)
    {
        this.operator = operator;
    }

}
