// Stand-in for My webMethods Server's table of a task type's indexed business-data fields
// (com.webmethods.portal.service.meta2.dbo.DisplayIndexTable).
package com.webmethods.portal.service.meta2.dbo;

import java.util.ArrayList;
import java.util.List;

public class DisplayIndexTable
{
    private final List<DisplayField> fields = new ArrayList<DisplayField>();

    public DisplayIndexTable(List<DisplayField> fields)
    {
        if (fields != null)
        {
            this.fields.addAll(fields);
        }
    }

    public List<DisplayField> getFields()
    {
        return fields;
    }
}
