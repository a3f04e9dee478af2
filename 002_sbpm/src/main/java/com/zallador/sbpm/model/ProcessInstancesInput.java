/*
 * Input for a paged, filtered query over process instances, built as a JAXB root element. Its date
 * getters turn any stored value of zero or less into -1. toString relies on that and turns the set
 * filters into a URL query string. Only positive numbers and non-null strings become parameters.
 */
package com.zallador.sbpm.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ProcessInstancesInput
{
    private String processKey;

    /**
     * pageNumber and pageSize stay 0 when not set, and toString leaves out any value that is 0 or
     * negative.
     */
    private int pageNumber;

    private int pageSize;

    private String status;

    private String instanceId;

    private String customId;

    /**
     * The four epoch-style long filters default to 0, which their getters report as -1.
     */
    private long fromDate;

    private long toDate;

    private long startedTimeFrom;

    private long startedTimeTo;

    private boolean hasReferenceProcess;

    public String getProcessKey()
    {
        return this.processKey;
    }

    public void setProcessKey(String processKey)
    {
        this.processKey = processKey;
    }

    public int getPageNumber()
    {
        return this.pageNumber;
    }

    public void setPageNumber(int pageNumber)
    {
        this.pageNumber = pageNumber;
    }

    public int getPageSize()
    {
        return this.pageSize;
    }

    public void setPageSize(int pageSize)
    {
        this.pageSize = pageSize;
    }

    public String getStatus()
    {
        return this.status;
    }

    public void setStatus(String status)
    {
        this.status = status;
    }

    public String getInstanceId()
    {
        return this.instanceId;
    }

    public void setInstanceId(String instanceId)
    {
        this.instanceId = instanceId;
    }

    public String getCustomId()
    {
        return this.customId;
    }

    public void setCustomId(String customId)
    {
        this.customId = customId;
    }

    /**
     * Hard-coded to true; no field backs it, and no setter changes it.
     */
    public boolean isBusinessConsoleRequest()
    {
        return true;
    }

    /**
     * Any stored value of 0 or less comes back as -1. For example, a stored 0 or -5 both return
     * -1, and 1700 returns 1700.
     */
    public long getFromDate()
    {
        if (fromDate <= 0)
        {
            return -1;
        }
        return fromDate;
    }

    public void setFromDate(long fromDate)
    {
        this.fromDate = fromDate;
    }

    /**
     * Same normalization as getFromDate: values of 0 or less return -1.
     */
    public long getToDate()
    {
        if (toDate <= 0)
        {
            return -1;
        }
        return toDate;
    }

    public void setToDate(long toDate)
    {
        this.toDate = toDate;
    }

    /**
     * Normalized like the other date getters, so an unset value returns -1.
     */
    public long getStartedTimeFrom()
    {
        if (startedTimeFrom <= 0)
        {
            return -1;
        }
        return startedTimeFrom;
    }

    public void setStartedTimeFrom(long startedTimeFrom)
    {
        this.startedTimeFrom = startedTimeFrom;
    }

    /**
     * Normalized like the other date getters, so an unset value returns -1.
     */
    public long getStartedTimeTo()
    {
        if (startedTimeTo <= 0)
        {
            return -1;
        }
        return startedTimeTo;
    }

    public void setStartedTimeTo(long startedTimeTo)
    {
        this.startedTimeTo = startedTimeTo;
    }

    /**
     * Builds a query string starting with '?', in this fixed order: processKey, customId,
     * fromDate, instanceId, pageNumber, pageSize, startedTimeFrom, startedTimeTo, status, toDate.
     * Values are appended as they are. For example, processKey "P1", pageNumber 2 and pageSize 0
     * give "?processKey=P1&pageNumber=2". With nothing set, the result is just "?".
     * hasReferenceProcess and isBusinessConsoleRequest are never included.
     */
    @Override
    public String toString()
    {
        // first stays true until one parameter is written, so '&' goes only before the second and
        // later parameters.
        boolean first = true;
        StringBuilder URLParams = new StringBuilder("?");

        if (this.getProcessKey() != null)
        {
            if (!first)
            {
                URLParams.append('&');
            }
            first = false;
            URLParams.append("processKey").append('=').append(this.getProcessKey());
        }
        if (this.getCustomId() != null)
        {
            if (!first)
            {
                URLParams.append('&');
            }
            first = false;
            URLParams.append("customId").append('=').append(this.getCustomId());
        }
        // A date counts as set only if it is positive, because the getter has already turned 0 and
        // negative values into -1.
        if (this.getFromDate() > 0)
        {
            if (!first)
            {
                URLParams.append('&');
            }
            first = false;
            URLParams.append("fromDate").append('=').append(this.getFromDate());
        }
        if (this.getInstanceId() != null)
        {
            if (!first)
            {
                URLParams.append('&');
            }
            first = false;
            URLParams.append("instanceId").append('=').append(this.getInstanceId());
        }
        if (this.getPageNumber() > 0)
        {
            if (!first)
            {
                URLParams.append('&');
            }
            first = false;
            URLParams.append("pageNumber").append('=').append(this.getPageNumber());
        }
        if (this.getPageSize() > 0)
        {
            if (!first)
            {
                URLParams.append('&');
            }
            first = false;
            URLParams.append("pageSize").append('=').append(this.getPageSize());
        }
        if (this.getStartedTimeFrom() > 0)
        {
            if (!first)
            {
                URLParams.append('&');
            }
            first = false;
            URLParams.append("startedTimeFrom").append('=').append(this.getStartedTimeFrom());
        }
        if (this.getStartedTimeTo() > 0)
        {
            if (!first)
            {
                URLParams.append('&');
            }
            first = false;
            URLParams.append("startedTimeTo").append('=').append(this.getStartedTimeTo());
        }
        if (this.getStatus() != null)
        {
            if (!first)
            {
                URLParams.append('&');
            }
            first = false;
            URLParams.append("status").append('=').append(this.getStatus());
        }
        if (this.getToDate() > 0)
        {
            if (!first)
            {
                URLParams.append('&');
            }
            first = false;
            URLParams.append("toDate").append('=').append(this.getToDate());
        }
        return URLParams.toString();
    }

    /**
     * @return the hasReferenceProcess
     */
    public boolean isHasReferenceProcess()
    {
        return hasReferenceProcess;
    }

    /**
     * @param hasReferenceProcess the hasReferenceProcess to set
     */
    public void setHasReferenceProcess(boolean hasReferenceProcess)
    {
        this.hasReferenceProcess = hasReferenceProcess;
    }
}
