// Stand-in for My webMethods Server's task instance (com.webmethods.portal.service.task.ITask):
// a read-only snapshot of one task of the in-memory task engine.
package com.webmethods.portal.service.task;

import com.webmethods.portal.system.IURI;

import java.util.Date;
import java.util.List;

public interface ITask
{
    /** Principals (IURI) that accepted the task. */
    List<IURI> getAcceptedByList();

    /** Principals (IURI) the task is assigned to. */
    List<IURI> getAssignedToList();

    int getChildTaskCount();

    String getCollaborationProcessID();

    String getCollaborationStepID();

    /** Database ids of the users that changed the task. */
    List<Integer> getContributedByList();

    IURI getCreatedBy();

    Date getCreatedDate();

    String getCustomTaskID();

    /** Principals (IURI) that delegated the task, parallel to getDelegatedToList(). */
    List<IURI> getDelegatedFromList();

    /** Principals (IURI) the task is delegated to. */
    List<IURI> getDelegatedToList();

    String getDescription();

    Date getExpireDate();

    Integer getIsMandatory();

    IURI getLastAcceptedBy();

    Date getLastAcceptedDate();

    IURI getLastModifiedBy();

    Date getLastModifiedDate();

    String getName();

    /** Database id of the parent task; 0 when none. */
    int getParentTaskID();

    int getPriority();

    String getProcessInstanceID();

    int getProcessIteration();

    String getProcessModelID();

    String getProcessModelVersion();

    /** Status code; see TaskHelper.getStringStatus(int). */
    int getStatus();

    String getStepID();

    int getStepIteration();

    IURI getTaskDefinitionURI();

    Date getTaskScheduleDate();

    /** The task's thing id (a ThingID). */
    IURI getURI();

    int getVersionNumber();

    boolean hasChildTasks();
}
