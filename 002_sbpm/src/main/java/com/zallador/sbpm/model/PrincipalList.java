/*
 * JAXB root element that carries principals in two forms: a plain String array and a list of
 * PrincipalInfo entries. Each form has its own getter and setter, and neither is initialized, so
 * each reads as null until set.
 */
package com.zallador.sbpm.model;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@edu.umd.cs.findbugs.annotations.SuppressWarnings({ "EI_EXPOSE_REP", "EI_EXPOSE_REP2" })
public class PrincipalList
{
    private String[] principalList;

    private List<PrincipalInfo> principalListFullname;

    // Returns the held array reference itself, not a copy; the FindBugs suppression above covers
    // this exposure in both directions.
    public String[] getPrincipalList()
    {
        return principalList;
    }

    public void setPrincipalList(String[] principalList)
    {
        this.principalList = principalList;
    }

    /**
     * @return the principalListFullname
     */
    public List<PrincipalInfo> getPrincipalListFullname()
    {
        return principalListFullname;
    }

    /**
     * @param principalListFullname the principalListFullname to set
     */
    public void setPrincipalListFullname(List<PrincipalInfo> principalListFullname)
    {
        this.principalListFullname = principalListFullname;
    }

}
