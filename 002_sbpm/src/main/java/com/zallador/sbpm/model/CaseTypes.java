package com.zallador.sbpm.model;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class holds a list of case types.
 *
 */
@XmlRootElement
public class CaseTypes {

  private Collection<CaseType> caseTypes;

  public Collection<CaseType> getCaseTypes() {
    return caseTypes;
  }

  public void setCaseTypes(Collection<CaseType> caseTypes) {
    this.caseTypes = caseTypes;
  }

}
