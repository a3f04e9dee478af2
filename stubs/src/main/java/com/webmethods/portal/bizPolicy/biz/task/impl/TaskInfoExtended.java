// Stand-in for My webMethods Server's extended task info (com.webmethods.portal.bizPolicy.biz.task.impl.TaskInfoExtended):
// the info bean filled from a task snapshot, with principals as URI texts, the delegation and the version.
package com.webmethods.portal.bizPolicy.biz.task.impl;

import com.webmethods.caf.faces.data.task.ITaskExtendedInfo;
import com.webmethods.caf.faces.data.task.impl.TaskInfo;
import com.webmethods.portal.mech.task.impl.TaskHelper;
import com.webmethods.portal.service.task.ITask;
import com.webmethods.portal.system.IURI;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskInfoExtended extends TaskInfo implements ITaskExtendedInfo
{
    private final String[] delegatedFromList;
    private final int versionNumber;

    public TaskInfoExtended(ITask task)
    {
        acceptedByList = texts(task.getAcceptedByList());
        assignedToList = texts(task.getAssignedToList());
        delegatedToList = texts(task.getDelegatedToList());
        delegatedFromList = texts(task.getDelegatedFromList());
        collaborationProcessID = task.getCollaborationProcessID();
        customTaskID = task.getCustomTaskID();
        description = task.getDescription();
        expireDate = task.getExpireDate();
        taskScheduleDate = task.getTaskScheduleDate();
        isMandatory = task.getIsMandatory() == null ? 0 : task.getIsMandatory();
        name = task.getName();
        priority = TaskHelper.getStringPriority(task.getPriority());
        status = TaskHelper.getStringStatus(task.getStatus());
        versionNumber = task.getVersionNumber();
    }

    public String[] getDelegatedFromList()
    {
        return delegatedFromList;
    }

    /**
     * Delegator name -> delegate name (a new map each call): the principal ids that the caller compares with a
     * source user id and looks up again by id.
     */
    public Map<String, String> getDelegationMap()
    {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < delegatedFromList.length && i < delegatedToList.length; i++)
        {
            map.put(principalName(delegatedFromList[i]), principalName(delegatedToList[i]));
        }
        return map;
    }

    private static String principalName(String uri)
    {
        IURI principal = TaskHelper.getURI(uri);
        return principal == null ? uri : TaskHelper.principalName(principal);
    }

    public int getTaskVersionNumber()
    {
        return versionNumber;
    }

    private static String[] texts(List<IURI> principals)
    {
        String[] texts = new String[principals.size()];
        for (int i = 0; i < texts.length; i++)
        {
            texts[i] = principals.get(i).toString();
        }
        return texts;
    }
}
