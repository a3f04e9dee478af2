// Stand-in for the CAF extended task info (com.webmethods.caf.faces.data.task.ITaskExtendedInfo).
package com.webmethods.caf.faces.data.task;

public interface ITaskExtendedInfo
{
    int getTaskVersionNumber();
}
