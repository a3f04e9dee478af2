/*
 * JAXB root element wrapping an array of GroupTaskExecutorResult values. Both constructors and the
 * setter copy the incoming array and turn null into a zero-length array, and the getter hands out
 * a copy, so the held array is never null and a caller's later writes to either array don't reach
 * it.
 */
package com.zallador.sbpm.model.groupTask;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class GroupTaskExecutorResultList {

  private GroupTaskExecutorResult[] groupTaskResultList;

  /**
   * Delegates with null, so a default-built instance starts with an empty array.
   */
  public GroupTaskExecutorResultList() {
      this(null);
  }

  public GroupTaskExecutorResultList(GroupTaskExecutorResult[] resultList) {
      if (resultList == null) {
          groupTaskResultList = new GroupTaskExecutorResult[0];
      } else {
          // Arrays.copyOf copies only the array; the result objects inside are shared with the
          // caller.
          groupTaskResultList = Arrays.copyOf(resultList, resultList.length);
      }
  }

  public GroupTaskExecutorResult[] getGroupTaskResultList() {
      return Arrays.copyOf(groupTaskResultList, groupTaskResultList.length);
  }

  public void setGroupTaskResultList(GroupTaskExecutorResult[] groupTaskResultList) {
      if (groupTaskResultList == null) {
          this.groupTaskResultList = new GroupTaskExecutorResult[0];
      } else {
          this.groupTaskResultList = Arrays.copyOf(groupTaskResultList, groupTaskResultList.length);
      }
  }
}
