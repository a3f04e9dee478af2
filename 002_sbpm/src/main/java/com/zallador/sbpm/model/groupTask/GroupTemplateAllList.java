/*
 * JAXB root element wrapping a collection of GroupTaskTemplate objects, so the whole set can be
 * marshalled or unmarshalled as one XML document.
 */
package com.zallador.sbpm.model.groupTask;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class GroupTemplateAllList {
  private Collection<GroupTaskTemplate> GroupTaskTemplateAll;

  public Collection<GroupTaskTemplate> getGroupTemplateAll() {
    return GroupTaskTemplateAll;
  }

  public void setGroupTemplateAll(Collection<GroupTaskTemplate> allTemplateList) {
    this.GroupTaskTemplateAll = allTemplateList;
  }
}
