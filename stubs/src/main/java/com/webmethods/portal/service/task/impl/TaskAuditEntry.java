// Stand-in for My webMethods Server's task audit entry: one recorded change of a task of the in-memory engine.
package com.webmethods.portal.service.task.impl;

import com.webmethods.portal.service.task.ITaskAuditEntry;
import com.webmethods.portal.system.IURI;
import com.webmethods.rtl.util.obj.DifferenceMap;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public class TaskAuditEntry implements ITaskAuditEntry
{
    /** Operation codes. */
    public static final int CREATE = 1;
    public static final int UPDATE = 2;
    public static final int DELETE = 3;
    public static final int ACCEPT = 4;
    public static final int ASSIGN = 5;
    public static final int DELEGATE = 6;
    public static final int STATUS = 7;

    private final int id;
    private final int operation;
    private final Date created = new Date();
    private final IURI source;
    private final IURI task;
    private final int version;
    private final Map<String, Object> properties = new LinkedHashMap<String, Object>();

    TaskAuditEntry(int id, int operation, IURI source, IURI task, int version, DifferenceMap difference)
    {
        this.id = id;
        this.operation = operation;
        this.source = source;
        this.task = task;
        this.version = version;
        properties.put("difference", difference);
    }

    public Date getCreatedDate()
    {
        return created;
    }

    public int getID()
    {
        return id;
    }

    public int getOperation()
    {
        return operation;
    }

    public Map<String, Object> getProperties()
    {
        return properties;
    }

    public IURI getSourceURI()
    {
        return source;
    }

    public IURI getTaskURI()
    {
        return task;
    }

    public int getTaskVersionNumber()
    {
        return version;
    }
}
