/*
 * Input carrying a preference name, type and array of values, bound as an XML root element. The
 * warning suppression covers the value array, which is stored and returned by reference.
 */
package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

/**
 *  Model class to get the information about the user preference details
 */
@XmlRootElement
@edu.umd.cs.findbugs.annotations.SuppressWarnings({"EI_EXPOSE_REP","EI_EXPOSE_REP2"})
public class UserPreferenceInput {

  // These fields have package access, so classes in the same package can read and write them
  // without the accessors.
  String preferenceName;
  String[] preferenceValue;
  String preferenceType;

  public String getPreferenceName() {
    return preferenceName;
  }

  public String[] getPreferenceValue() {
    return preferenceValue;
  }

  public void setPreferenceName(String preferenceName) {
    this.preferenceName = preferenceName;
  }

  // Keeps the caller's array itself, so later changes to that array show through
  // getPreferenceValue.
  public void setPreferenceValue(String[] preferenceValue) {
    this.preferenceValue = preferenceValue;
  }

  public String getPreferenceType() {
    return preferenceType;
  }

  public void setPreferenceType(String preferenceType) {
    this.preferenceType = preferenceType;
  }


}
