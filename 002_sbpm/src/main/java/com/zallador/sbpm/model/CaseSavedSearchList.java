/*
 * Wraps a collection of CaseSavedSearch entries with a record count.
 */
package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/***
 * Class holds a list of SavedSearch details
 *
 */

@XmlRootElement
public class CaseSavedSearchList {

  /**
   * Starts null until set, so callers must check before iterating.
   */
  private Collection<CaseSavedSearch> caseSavedSearches;
  /**
   * Set separately and never derived from the collection's size.
   */
  private int recordCount;

  public Collection<CaseSavedSearch> getCaseSavedSearches() {
    return caseSavedSearches;
  }

  public void setCaseSavedSearches(Collection<CaseSavedSearch> caseSavedSearches) {
    this.caseSavedSearches = caseSavedSearches;
  }

  public int getRecordCount() {
    return recordCount;
  }

  public void setRecordCount(int recordCount) {
    this.recordCount = recordCount;
  }

}
