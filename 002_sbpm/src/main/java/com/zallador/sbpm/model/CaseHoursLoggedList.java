/*
 * Wraps a collection of CaseHourLog entries together with a total record count for XML or JSON
 * transport.
 */
package com.zallador.sbpm.model;

import java.util.ArrayList;
import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class wraps a list of hours logged.
 *
 */
@XmlRootElement
public class CaseHoursLoggedList
{

  /**
   * Starts as an empty ArrayList, so a fresh list serializes with no entries rather than null; the
   * setter can replace it, including with null.
   */
  private Collection<CaseHourLog> hoursLogged = new ArrayList<>();
  /**
   * Set independently of the collection, so nothing keeps it equal to hoursLogged.size().
   */
  private int totalRecords;

  public Collection<CaseHourLog> getHoursLogged()
  {
    return hoursLogged;
  }

  public void setHoursLogged(Collection<CaseHourLog> hoursLogged)
  {
    this.hoursLogged = hoursLogged;
  }

  public int getTotalRecords()
  {
    return totalRecords;
  }

  public void setTotalRecords(int totalRecords)
  {
    this.totalRecords = totalRecords;
  }

}
