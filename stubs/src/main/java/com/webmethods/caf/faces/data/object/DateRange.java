// Stand-in for the CAF date range (com.webmethods.caf.faces.data.object.DateRange): a fixed span in milliseconds
// back from now, or a relative range such as "THIS_DAY", "THIS_WEEK", "PREVIOUS_MONTH", "NEXT_YEAR".
package com.webmethods.caf.faces.data.object;

import java.io.Serializable;

public class DateRange implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long fixedRange;
    private String relativeRange = "";

    public long getFixedRange()
    {
        return fixedRange;
    }

    public void setFixedRange(long fixedRange)
    {
        this.fixedRange = fixedRange;
    }

    public String getRelativeRange()
    {
        return relativeRange;
    }

    public void setRelativeRange(String relativeRange)
    {
        this.relativeRange = relativeRange;
    }
}
