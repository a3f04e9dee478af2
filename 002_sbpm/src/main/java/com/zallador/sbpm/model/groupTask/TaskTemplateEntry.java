/*
 * JAXB root element that adds a position index and a free-form task data map to the fields
 * inherited from TaskQueueDao.
 */
package com.zallador.sbpm.model.groupTask;

import com.zallador.sbpm.model.TaskQueueDao;

import java.util.Map;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TaskTemplateEntry extends TaskQueueDao {
  private int index;
  /**
   * Raw Map with no key or value types, so the class itself puts no limit on what entries it
   * holds.
   */
  private Map taskData;

  @XmlElement
  public Map getTaskData() {
      return taskData;
  }

  public void setTaskData(Map taskData) {
      this.taskData = taskData;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }
}
