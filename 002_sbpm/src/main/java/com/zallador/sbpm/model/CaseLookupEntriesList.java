/*
 * Holds lookup entries and two counts as a JAXB-bindable bean with no logic. The list starts null
 * and the counts start at 0.
 */
package com.zallador.sbpm.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 
 * POJO holding the entries of a case lookup with record counts
 * 
 */
@XmlRootElement
public class CaseLookupEntriesList
{
    private List<CaseLookupEntries> caseLookupEntries;

    /**
     * Plain ints start at 0, so an unset count cannot be told from an empty result. Neither count
     * is checked against the list's size.
     */
    private int recordCount;

    private int totalRecordCount;

    public List<CaseLookupEntries> getCaseLookupEntries()
    {
        return caseLookupEntries;
    }

    public void setCaseLookupEntries(List<CaseLookupEntries> caseLookupEntries)
    {
        this.caseLookupEntries = caseLookupEntries;
    }

    public int getRecordCount()
    {
        return recordCount;
    }

    public void setRecordCount(int recordCount)
    {
        this.recordCount = recordCount;
    }

    public int getTotalRecordCount()
    {
        return totalRecordCount;
    }

    public void setTotalRecordCount(int totalRecordCount)
    {
        this.totalRecordCount = totalRecordCount;
    }

}
